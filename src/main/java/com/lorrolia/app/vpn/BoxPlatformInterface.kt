/*
 * Implements the libbox platform hooks on top of an Android VPN service. openTun turns the core's
 * TunOptions into a VpnService.Builder configuration and hands the established descriptor's raw
 * number back to the core. autoDetectInterfaceControl protects the core's own sockets so their
 * traffic stays out of the tunnel. startDefaultInterfaceMonitor registers a ConnectivityManager
 * callback that feeds each change of the non-VPN internet network through updateDefaultInterface
 * into the core's listener, and closeDefaultInterfaceMonitor unregisters it through the stored
 * callback field. getInterfaces and findConnectionOwner answer the core's lookups from java.net
 * and ConnectivityManager and fall back to empty results on error, while the remaining overrides
 * return fixed answers.
 */
package com.lorrolia.app.vpn

import android.content.Context
import android.net.ConnectivityManager
import android.net.IpPrefix
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.ProxyInfo
import android.os.Build
import android.os.ParcelFileDescriptor

import io.nekohasekai.libbox.ConnectionOwner
import io.nekohasekai.libbox.InterfaceUpdateListener
import io.nekohasekai.libbox.LocalDNSTransport
import io.nekohasekai.libbox.NetworkInterfaceIterator
import io.nekohasekai.libbox.Notification
import io.nekohasekai.libbox.PlatformInterface
import io.nekohasekai.libbox.StringIterator
import io.nekohasekai.libbox.TunOptions
import io.nekohasekai.libbox.WIFIState

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface

import timber.log.Timber

/**
 * Implements libbox [PlatformInterface] to bridge sing-box's Go core
 * with Android's VpnService APIs.
 *
 * libbox calls these methods to:
 *   - open the TUN device
 *   - protect outbound sockets from being routed back into TUN
 *   - query default network interface changes
 *   - etc.
 */
class BoxPlatformInterface(
    private val service: SingBoxService,
) : PlatformInterface {

    /**
     * Keeps the ParcelFileDescriptor from the last successful openTun so closeTun can release it;
     * the raw fd number itself goes to the caller through detachFd.
     */
    private var tunFd: ParcelFileDescriptor? = null
    /**
     * Set by startDefaultInterfaceMonitor and cleared by closeDefaultInterfaceMonitor, which needs
     * this exact object to unregister it.
     */
    private var defaultInterfaceMonitorCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Receives a raw socket descriptor, and VpnService.protect makes that socket bypass the tunnel
     * so the core's outbound traffic does not loop back into it. This pairs with
     * usePlatformAutoDetectInterfaceControl returning true.
     */
    override fun autoDetectInterfaceControl(fd: Int) {
        // Protect outbound sockets from routing back into VPN interface
        service.protect(fd)
    }

    override fun openTun(options: TunOptions): Int {
        Timber.d("openTun called, mtu=${options.mtu}")

        val builder = service.Builder()
            .setMtu(options.mtu)
            .setSession("LorroLia")

        // Add IPv4 addresses
        val inet4Address = options.inet4Address
        while (inet4Address.hasNext()) {
            val prefix = inet4Address.next()
            builder.addAddress(prefix.address(), prefix.prefix())
        }

        // Add IPv6 addresses
        val inet6Address = options.inet6Address
        while (inet6Address.hasNext()) {
            val prefix = inet6Address.next()
            builder.addAddress(prefix.address(), prefix.prefix())
        }

        // Routes are installed only when the core asks for automatic routing; otherwise this
        // method gives the tunnel its addresses but no routes.
        if (options.autoRoute) {
            // Routes from Go core
            val inet4RouteAddress = options.inet4RouteAddress
            var hasRoutes4 = false
            while (inet4RouteAddress.hasNext()) {
                val prefix = inet4RouteAddress.next()
                builder.addRoute(prefix.address(), prefix.prefix())
                hasRoutes4 = true
            }
            if (!hasRoutes4) builder.addRoute("0.0.0.0", 0)

            val inet6RouteAddress = options.inet6RouteAddress
            var hasRoutes6 = false
            while (inet6RouteAddress.hasNext()) {
                val prefix = inet6RouteAddress.next()
                builder.addRoute(prefix.address(), prefix.prefix())
                hasRoutes6 = true
            }
            if (!hasRoutes6) builder.addRoute("::", 0)

            // Route excludes require API 33 (TIRAMISU)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Below API 33 these exclusions are not applied at all, so excluded prefixes still
                // go through the tunnel there. For an address literal, getByName parses it without
                // a DNS lookup.
                val inet4ExcludeAddress = options.inet4RouteExcludeAddress
                while (inet4ExcludeAddress.hasNext()) {
                    val prefix = inet4ExcludeAddress.next()
                    builder.excludeRoute(
                        IpPrefix(InetAddress.getByName(prefix.address()), prefix.prefix())
                    )
                }

                val inet6ExcludeAddress = options.inet6RouteExcludeAddress
                while (inet6ExcludeAddress.hasNext()) {
                    val prefix = inet6ExcludeAddress.next()
                    builder.excludeRoute(
                        IpPrefix(InetAddress.getByName(prefix.address()), prefix.prefix())
                    )
                }
            }
        }

        // DNS server
        try {
            // A failure here is only logged, and the tunnel is still established without a DNS
            // server.
            options.dnsServerAddress?.let { dnsPrefix ->
                builder.addDnsServer(dnsPrefix.value)
            }
        } catch (e: Exception) {
            Timber.w(e, "Failed to set DNS server")
        }

        // Per-app routing
        val includePackages = options.includePackage
        // Each package is tried on its own, so a name the Builder rejects, such as one that is not
        // installed, is logged and skipped while the rest are still added.
        while (includePackages.hasNext()) {
            try {
                builder.addAllowedApplication(includePackages.next())
            } catch (e: Exception) {
                Timber.w(e, "Failed to add allowed app")
            }
        }

        val excludePackages = options.excludePackage
        // The Builder rejects disallowed apps once an allowed app has been added, so when both
        // lists are filled, these calls fail and are only logged.
        while (excludePackages.hasNext()) {
            try {
                builder.addDisallowedApplication(excludePackages.next())
            } catch (e: Exception) {
                Timber.w(e, "Failed to add disallowed app")
            }
        }

        // HTTP proxy support (API 29+)
        if (options.isHTTPProxyEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Builds a proxy with no exclusion list from the core's host and port; below API 29
            // the proxy option is ignored.
            val proxyInfo = ProxyInfo.buildDirectProxy(
                options.httpProxyServer, options.httpProxyServerPort
            )
            builder.setHttpProxy(proxyInfo)
        }

        // Metered detection (API 29+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Declares the VPN network as unmetered, whatever the underlying networks are.
            builder.setMetered(false)
        }

        // establish returns null when the app is not prepared as a VPN or its permission was
        // revoked. Throwing passes that failure to the core instead of returning an invalid
        // descriptor.
        val pfd = builder.establish()
            ?: throw Exception("VpnService.Builder.establish() returned null")

        // The descriptor object is kept and its number is logged before detachFd, because after
        // that call ownership of the raw fd passes to the caller.
        tunFd = pfd
        Timber.d("TUN device established, fd=${pfd.fd}")
        return pfd.detachFd()
    }

    /**
     * Returns an empty ConnectionOwner when ConnectivityManager is missing, when the API level is
     * below 29, or when the lookup throws, which it does with SecurityException unless this app is
     * the active VPN.
     */
    override fun findConnectionOwner(
        ipProtocol: Int,
        sourceAddress: String,
        sourcePort: Int,
        destinationAddress: String,
        destinationPort: Int,
    ): ConnectionOwner {
        // getConnectionOwnerUid requires API 29+ in ConnectivityManager
        val cm = service.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return ConnectionOwner()

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // If no owner is found, the platform returns an invalid uid (-1). That value is
                // stored as it is, getPackagesForUid then yields nothing, and no package name is
                // set.
                val uid = cm.getConnectionOwnerUid(
                    ipProtocol,
                    InetSocketAddress(sourceAddress, sourcePort),
                    InetSocketAddress(destinationAddress, destinationPort),
                )
                val owner = ConnectionOwner()
                owner.userId = uid
                val packages = service.packageManager.getPackagesForUid(uid)
                if (!packages.isNullOrEmpty()) {
                    // A shared uid can map to several packages, and only the first one is
                    // reported.
                    owner.androidPackageName = packages[0]
                }
                owner
            } catch (e: Exception) {
                Timber.w(e, "findConnectionOwner failed")
                ConnectionOwner()
            }
        } else {
            ConnectionOwner()
        }
    }

    override fun useProcFS(): Boolean = false

    /**
     * Builds a snapshot of each interface, with its addresses written as address/prefix length. If
     * enumeration throws, the interfaces collected before the failure are still returned.
     */
    override fun getInterfaces(): NetworkInterfaceIterator {
        val interfaces = mutableListOf<io.nekohasekai.libbox.NetworkInterface>()
        try {
            for (iface in NetworkInterface.getNetworkInterfaces()) {
                val item = io.nekohasekai.libbox.NetworkInterface()
                item.name = iface.name
                item.index = iface.index
                item.mtu = iface.mtu

                val addrs = mutableListOf<String>()
                for (ifAddr in iface.interfaceAddresses) {
                    when (val addr = ifAddr.address) {
                        is Inet4Address -> addrs.add("${addr.hostAddress}/${ifAddr.networkPrefixLength}")
                        is Inet6Address -> {
                            // The IPv6 scope suffix is cut off; for example, fe80::1%wlan0 with
                            // prefix length 64 becomes fe80::1/64.
                            addr.hostAddress?.let { addrs.add("${it.split("%").first()}/${ifAddr.networkPrefixLength}") }
                        }
                    }
                }
                item.addresses = ListStringIterator(addrs)
                interfaces.add(item)
            }
        } catch (e: Exception) {
            Timber.w(e, "getInterfaces failed")
        }
        return ListNetworkInterfaceIterator(interfaces)
    }

    /**
     * Three callback events re-read the network through updateDefaultInterface. onLost reports an
     * empty name with index -1 to signal that there is no default interface.
     */
    override fun startDefaultInterfaceMonitor(listener: InterfaceUpdateListener) {
        val cm = service.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                updateDefaultInterface(cm, network, listener)
            }

            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                updateDefaultInterface(cm, network, listener)
            }

            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                updateDefaultInterface(cm, network, listener)
            }

            override fun onLost(network: Network) {
                listener.updateDefaultInterface("", -1, false, false)
            }
        }

        defaultInterfaceMonitorCallback = callback

        // Only networks that have internet access and are not VPNs match this request, so the
        // tunnel itself never satisfies it.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            .build()

        try {
            // Only the best matching network, the one the system uses, gets callbacks
            cm.requestNetwork(request, callback)
            Timber.d("Default interface monitor started (excluding VPN)")

            // Trigger initial detection
            for (network in cm.allNetworks) {
                // Reports the first non-VPN internet network found right away, without waiting for
                // a callback, and stops after that one.
                val caps = cm.getNetworkCapabilities(network) ?: continue
                if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                ) {
                    updateDefaultInterface(cm, network, listener)
                    break
                }
            }
        } catch (e: Exception) {
            // A failure in registration or initial detection is only logged, and the callback
            // stays stored, so closeDefaultInterfaceMonitor still tries to unregister it.
            Timber.e(e, "Failed to start default interface monitor")
        }
    }

    override fun closeDefaultInterfaceMonitor(listener: InterfaceUpdateListener) {
        // The field is cleared before unregistering, so a second call returns at once even if
        // unregistering throws.
        val cb = defaultInterfaceMonitorCallback ?: return
        defaultInterfaceMonitorCallback = null
        try {
            val cm = service.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.unregisterNetworkCallback(cb)
            Timber.d("Default interface monitor stopped")
        } catch (e: Exception) {
            Timber.w(e, "Failed to close default interface monitor")
        }
    }

    override fun usePlatformAutoDetectInterfaceControl(): Boolean = true

    override fun includeAllNetworks(): Boolean = false

    override fun localDNSTransport(): LocalDNSTransport? = null

    override fun systemCertificates(): StringIterator {
        return ListStringIterator(emptyList())
    }

    override fun clearDNSCache() {
        // No-op
    }

    override fun readWIFIState(): WIFIState = WIFIState("", "")

    override fun underNetworkExtension(): Boolean = false

    override fun sendNotification(notification: Notification) {
        // Notifications from the core are ignored
    }

    /**
     * Close errors are logged rather than thrown, and the field is reset either way, so a later
     * call does nothing.
     */
    fun closeTun() {
        try {
            tunFd?.close()
        } catch (e: Exception) {
            Timber.w(e, "Failed to close TUN fd")
        }
        tunFd = null
    }

    /**
     * Passes one network's state to the core listener. It returns without calling the listener
     * when the network is a VPN, has no link properties or interface name, or has a name starting
     * with tun.
     */
    private fun updateDefaultInterface(
        cm: ConnectivityManager,
        network: Network,
        listener: InterfaceUpdateListener,
    ) {
        // Null capabilities are not treated as a VPN; in that case the update goes ahead with
        // expensive and constrained both false.
        val capabilities = cm.getNetworkCapabilities(network)

        // Filter out VPN to avoid feedback loop
        if (capabilities != null &&
            !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        ) {
            Timber.d("Skipping VPN network interface")
            return
        }

        val linkProperties = cm.getLinkProperties(network)
        val interfaceName = linkProperties?.interfaceName ?: return

        // A second guard by name, for tunnel interfaces whose capabilities did not mark them as a
        // VPN.
        if (interfaceName.startsWith("tun")) {
            Timber.d("Skipping tun interface: %s", interfaceName)
            return
        }

        val interfaceIndex = try {
            // Falls back to -1 when java.net does not know the name or the lookup throws.
            NetworkInterface.getByName(interfaceName)?.index ?: -1
        } catch (_: Exception) {
            -1
        }

        // A network is expensive when it lacks NOT_METERED and constrained when it lacks
        // NOT_CONGESTED, so a network without NOT_METERED reports expensive=true.
        val isExpensive = capabilities?.let {
            !it.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        } ?: false

        val isConstrained = capabilities?.let {
            !it.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED)
        } ?: false

        Timber.d(
            "Default interface updated: %s (index=%d, expensive=%b, constrained=%b)",
            interfaceName, interfaceIndex, isExpensive, isConstrained
        )

        listener.updateDefaultInterface(interfaceName, interfaceIndex, isExpensive, isConstrained)
    }
}
