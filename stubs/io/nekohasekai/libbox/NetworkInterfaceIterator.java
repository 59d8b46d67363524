// Stand-in for the sing-box engine library (libbox), which is not rebuilt here: only the members the app calls.
package io.nekohasekai.libbox;

public interface NetworkInterfaceIterator {
    boolean hasNext();
    NetworkInterface next();
}
