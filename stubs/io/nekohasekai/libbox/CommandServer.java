// Stand-in for the sing-box engine library (libbox), which is not rebuilt here: only the members the app calls.
package io.nekohasekai.libbox;

import android.os.ParcelFileDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads a config the way sing-box does as far as the platform sees it: watches the default interface
 * when route.auto_detect_interface is set and opens the TUN of the "tun" inbound through the platform.
 * No packets are routed; traffic totals are whatever is set in uplinkTotal/downlinkTotal.
 */
public class CommandServer {
    static volatile CommandServer current;

    private final CommandServerHandler handler;
    private final PlatformInterface platform;
    final List<CommandClient> clients = new CopyOnWriteArrayList<>();
    final List<LogEntry> logs = new CopyOnWriteArrayList<>();
    private InterfaceUpdateListener monitor;
    private int tunFd = -1;

    // Observable state for tests: traffic counters, network resets and the TUN options last opened.
    public volatile long uplinkTotal;
    public volatile long downlinkTotal;
    public volatile int resetNetworkCount;
    public volatile TunOptions tunOptions;

    CommandServer(CommandServerHandler handler, PlatformInterface platform) {
        this.handler = handler;
        this.platform = platform;
    }

    public static CommandServer current() {
        return current;
    }

    public void start() {
        current = this;
        log("command server started");
    }

    /**
     * Only route.auto_detect_interface and the inbounds of type tun are read; once the JSON
     * parses, any other content, valid or not, is ignored, while libbox decodes and checks the
     * whole config and refuses one it cannot use.
     */
    public void startOrReloadService(String configContent, OverrideOptions options) throws Exception {
        closeService();
        try {
            JSONObject config = new JSONObject(configContent);
            JSONObject route = config.optJSONObject("route");
            if (route != null && route.optBoolean("auto_detect_interface")) {
                monitor = (name, index, expensive, constrained) -> log("default interface: " + name + " (" + index + ")");
                platform.startDefaultInterfaceMonitor(monitor);
            }
            JSONArray inbounds = config.optJSONArray("inbounds");
            for (int i = 0; inbounds != null && i < inbounds.length(); i++) {
                JSONObject inbound = inbounds.getJSONObject(i);
                if (!"tun".equals(inbound.optString("type"))) continue;
                tunOptions = new ConfigTunOptions(inbound);
                tunFd = platform.openTun(tunOptions);
                if (tunFd < 0) throw new Exception("open tun: invalid fd " + tunFd);
                log("tun opened, fd=" + tunFd);
            }
            log("sing-box started");
        } catch (Throwable t) {
            // Errors from the platform come back as Go errors, i.e. as Exceptions.
            closeService();
            throw t instanceof Exception ? (Exception) t : new Exception(t.toString(), t);
        }
    }

    public void closeService() {
        if (monitor != null) {
            try {
                platform.closeDefaultInterfaceMonitor(monitor);
            } catch (Throwable ignored) {
            }
            monitor = null;
        }
        if (tunFd >= 0) {
            try {
                ParcelFileDescriptor.adoptFd(tunFd).close();
            } catch (Throwable ignored) {
            }
            tunFd = -1;
        }
    }

    public void close() {
        if (current == this) current = null;
        for (CommandClient client : clients) client.serverClosed();
        clients.clear();
    }

    /**
     * Only counts and logs the call and resets nothing, unlike libbox, which resets the running
     * service's network.
     */
    public void resetNetwork() {
        resetNetworkCount++;
        log("network reset");
    }

    public void wake() {
        log("wake");
    }

    private void log(String message) {
        logs.add(new LogEntry(2, message));
    }

    private static final class ConfigTunOptions implements TunOptions {
        private final JSONObject tun;

        ConfigTunOptions(JSONObject tun) {
            this.tun = tun;
        }

        public int getMTU() { return tun.optInt("mtu", 9000); }
        public RoutePrefixIterator getInet4Address() { return prefixes("address", false); }
        public RoutePrefixIterator getInet6Address() { return prefixes("address", true); }
        public boolean getAutoRoute() { return tun.optBoolean("auto_route"); }
        public RoutePrefixIterator getInet4RouteAddress() { return prefixes("route_address", false); }
        public RoutePrefixIterator getInet6RouteAddress() { return prefixes("route_address", true); }
        public RoutePrefixIterator getInet4RouteExcludeAddress() { return prefixes("route_exclude_address", false); }
        public RoutePrefixIterator getInet6RouteExcludeAddress() { return prefixes("route_exclude_address", true); }
        public StringIterator getIncludePackage() { return strings("include_package"); }
        public StringIterator getExcludePackage() { return strings("exclude_package"); }
        public boolean isHTTPProxyEnabled() { return httpProxy().optBoolean("enabled"); }
        public String getHTTPProxyServer() { return httpProxy().optString("server"); }
        public int getHTTPProxyServerPort() { return httpProxy().optInt("server_port"); }

        /** sing-box serves DNS on the address after the first IPv4 address of the TUN. */
        public StringBox getDNSServerAddress() throws Exception {
            RoutePrefixIterator v4 = getInet4Address();
            if (!v4.hasNext()) throw new Exception("missing IPv4 address on tun");
            String[] parts = v4.next().address().split("\\.");
            parts[3] = String.valueOf(Integer.parseInt(parts[3]) + 1);
            return new StringBox(String.join(".", parts));
        }

        private JSONObject httpProxy() {
            JSONObject platform = tun.optJSONObject("platform");
            JSONObject proxy = platform == null ? null : platform.optJSONObject("http_proxy");
            return proxy == null ? new JSONObject() : proxy;
        }

        private RoutePrefixIterator prefixes(String key, boolean v6) {
            List<RoutePrefix> list = new ArrayList<>();
            StringIterator it = strings(key);
            while (it.hasNext()) {
                String[] p = it.next().split("/");
                if (p[0].contains(":") == v6) list.add(new RoutePrefix(p[0], Integer.parseInt(p[1])));
            }
            return new RoutePrefixIterator() {
                private int index;
                public boolean hasNext() { return index < list.size(); }
                public RoutePrefix next() { return list.get(index++); }
            };
        }

        private StringIterator strings(String key) {
            JSONArray array = tun.optJSONArray(key);
            List<String> list = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) list.add(array.optString(i));
            return new StringIterator() {
                private int index;
                public boolean hasNext() { return index < list.size(); }
                public int len() { return list.size(); }
                public String next() { return list.get(index++); }
            };
        }
    }
}
