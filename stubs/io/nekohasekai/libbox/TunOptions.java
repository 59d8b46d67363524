// Stand-in for the sing-box engine library (libbox), which is not rebuilt here: only the members the app calls.
package io.nekohasekai.libbox;

public interface TunOptions {
    int getMTU();
    RoutePrefixIterator getInet4Address();
    RoutePrefixIterator getInet6Address();
    boolean getAutoRoute();
    RoutePrefixIterator getInet4RouteAddress();
    RoutePrefixIterator getInet6RouteAddress();
    RoutePrefixIterator getInet4RouteExcludeAddress();
    RoutePrefixIterator getInet6RouteExcludeAddress();
    StringBox getDNSServerAddress() throws Exception;
    StringIterator getIncludePackage();
    StringIterator getExcludePackage();
    boolean isHTTPProxyEnabled();
    String getHTTPProxyServer();
    int getHTTPProxyServerPort();
}
