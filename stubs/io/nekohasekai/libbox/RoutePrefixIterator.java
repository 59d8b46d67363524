// Stand-in for the sing-box engine library (libbox), which is not rebuilt here: only the members the app calls.
package io.nekohasekai.libbox;

public interface RoutePrefixIterator {
    boolean hasNext();
    RoutePrefix next();
}
