// Stand-in for the sing-box engine library (libbox), which is not rebuilt here: only the members the app calls.
package io.nekohasekai.libbox;

public class SystemProxyStatus {
    private boolean available;
    private boolean enabled;

    public void setAvailable(boolean available) { this.available = available; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
