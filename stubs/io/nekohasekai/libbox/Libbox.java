// Stand-in for the sing-box engine library (libbox), which is not rebuilt here: only the members the app calls.
package io.nekohasekai.libbox;

public final class Libbox {
    private static SetupOptions setupOptions;

    private Libbox() {}

    public static void setup(SetupOptions options) {
        setupOptions = options;
    }

    public static String version() {
        return "stand-in";
    }

    public static CommandServer newCommandServer(CommandServerHandler handler, PlatformInterface platform) {
        return new CommandServer(handler, platform);
    }

    public static CommandClient newCommandClient(CommandClientHandler handler, CommandClientOptions options) {
        return new CommandClient(handler, options);
    }
}
