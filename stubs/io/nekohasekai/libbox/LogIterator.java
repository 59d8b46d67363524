// Stand-in for the sing-box engine library (libbox), which is not rebuilt here: only the members the app calls.
package io.nekohasekai.libbox;

import java.util.List;

public class LogIterator {
    private final List<LogEntry> entries;
    private int index;

    LogIterator(List<LogEntry> entries) { this.entries = entries; }

    public boolean hasNext() { return index < entries.size(); }
    public LogEntry next() { return entries.get(index++); }
}
