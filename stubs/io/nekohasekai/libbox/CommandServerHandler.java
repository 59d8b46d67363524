// Stand-in for the sing-box engine library (libbox), which is not rebuilt here: only the members the app calls.
package io.nekohasekai.libbox;

public interface CommandServerHandler {
    void serviceStop();
    void serviceReload();
    SystemProxyStatus getSystemProxyStatus();
    void setSystemProxyEnabled(boolean enabled) throws Exception;
    void writeDebugMessage(String message);
}
