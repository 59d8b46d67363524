// Stand-in for the sing-box engine library (libbox), which is not rebuilt here: only the members the app calls.
package io.nekohasekai.libbox;

public class StatusMessage {
    private final long uplinkTotal;
    private final long downlinkTotal;

    StatusMessage(long uplinkTotal, long downlinkTotal) {
        this.uplinkTotal = uplinkTotal;
        this.downlinkTotal = downlinkTotal;
    }

    public boolean getTrafficAvailable() { return true; }
    public long getUplinkTotal() { return uplinkTotal; }
    public long getDownlinkTotal() { return downlinkTotal; }
}
