// Stand-in for the sing-box engine library (libbox), which is not rebuilt here: only the members the app calls.
package io.nekohasekai.libbox;

public class LogEntry {
    private final int level;
    private final String message;

    LogEntry(int level, String message) {
        this.level = level;
        this.message = message;
    }

    public int getLevel() { return level; }
    public String getMessage() { return message; }
}
