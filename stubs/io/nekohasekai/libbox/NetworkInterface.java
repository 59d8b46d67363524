// Stand-in for the sing-box engine library (libbox), which is not rebuilt here: only the members the app calls.
package io.nekohasekai.libbox;

public class NetworkInterface {
    private String name;
    private int index;
    private int mtu;
    private StringIterator addresses;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public int getMTU() { return mtu; }
    public void setMTU(int mtu) { this.mtu = mtu; }
    public StringIterator getAddresses() { return addresses; }
    public void setAddresses(StringIterator addresses) { this.addresses = addresses; }
}
