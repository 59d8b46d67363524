// Stand-in for the sing-box engine library (libbox), which is not rebuilt here: only the members the app calls.
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

public class CommandClientOptions {
    private long statusInterval;
    final List<Integer> commands = new ArrayList<>();

    public long getStatusInterval() { return statusInterval; }
    public void setStatusInterval(long statusInterval) { this.statusInterval = statusInterval; }
    public void addCommand(int command) { commands.add(command); }
}
