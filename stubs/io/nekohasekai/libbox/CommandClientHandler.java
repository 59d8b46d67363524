// Stand-in for the sing-box engine library (libbox), which is not rebuilt here: only the members the app calls.
package io.nekohasekai.libbox;

public interface CommandClientHandler {
    void connected();
    void disconnected(String message);
    void writeStatus(StatusMessage message);
    void writeLogs(LogIterator iterator);
    void clearLogs();
    void initializeClashMode(StringIterator modeList, String currentMode);
    void setDefaultLogLevel(int level);
    void updateClashMode(String newMode);
    void writeConnectionEvents(ConnectionEvents events);
    void writeGroups(OutboundGroupIterator groups);
}
