// Stand-in for the sing-box engine library (libbox), which is not rebuilt here: only the members the app calls.
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/** Connects to the in-process command server; reports logs once and status every statusInterval ms. */
public class CommandClient {
    private final CommandClientHandler handler;
    private final CommandClientOptions options;
    private volatile CommandServer server;
    private Timer timer;

    CommandClient(CommandClientHandler handler, CommandClientOptions options) {
        this.handler = handler;
        this.options = options;
    }

    public void connect() throws Exception {
        CommandServer s = CommandServer.current;
        if (s == null) throw new Exception("dial command server: no such file or directory");
        server = s;
        s.clients.add(this);
        handler.connected();
        // Sends a copy of the log list as it is at connect time, so entries logged later never
        // reach this client, whereas libbox keeps streaming new log lines to a connected client.
        if (options.commands.contains(0)) handler.writeLogs(new LogIterator(new ArrayList<>(s.logs)));
        if (options.commands.contains(1)) {
            pushStatus();
            long interval = Math.max(1L, options.getStatusInterval());
            timer = new Timer("libbox-status", true);
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override public void run() { pushStatus(); }
            }, interval, interval);
        }
    }

    public void disconnect() {
        if (timer != null) timer.cancel();
        timer = null;
        CommandServer s = server;
        if (s != null) s.clients.remove(this);
        server = null;
    }

    void pushStatus() {
        CommandServer s = server;
        if (s != null) handler.writeStatus(new StatusMessage(s.uplinkTotal, s.downlinkTotal));
    }

    void serverClosed() {
        disconnect();
        handler.disconnected("command server closed");
    }
}
