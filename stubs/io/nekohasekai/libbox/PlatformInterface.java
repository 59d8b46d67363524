// Stand-in for the sing-box engine library (libbox), which is not rebuilt here: only the members the app calls.
package io.nekohasekai.libbox;

/**
 * Bare method signatures only, with no default bodies, so every implementer must define all
 * fifteen.
 */
public interface PlatformInterface {
    void autoDetectInterfaceControl(int fd) throws Exception;
    int openTun(TunOptions options) throws Exception;
    ConnectionOwner findConnectionOwner(int ipProtocol, String sourceAddress, int sourcePort, String destinationAddress, int destinationPort) throws Exception;
    boolean useProcFS();
    NetworkInterfaceIterator getInterfaces() throws Exception;
    void startDefaultInterfaceMonitor(InterfaceUpdateListener listener) throws Exception;
    void closeDefaultInterfaceMonitor(InterfaceUpdateListener listener) throws Exception;
    boolean usePlatformAutoDetectInterfaceControl();
    boolean includeAllNetworks();
    LocalDNSTransport localDNSTransport();
    StringIterator systemCertificates();
    void clearDNSCache();
    WIFIState readWIFIState();
    boolean underNetworkExtension();
    void sendNotification(Notification notification) throws Exception;
}
