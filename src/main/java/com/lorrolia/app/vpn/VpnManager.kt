/*
 * Runs a sing-box based VPN: it keeps the selected server, starts and stops SingBoxService, and
 * publishes connection state and traffic figures as StateFlows. connect() finds the underlying
 * network interface, starts a local ShadowsocksProxy for ws, tls and wss servers, builds a config
 * and passes it to the service in an intent. The service reports back through the static
 * serviceCallback installed in init, which moves the state to CONNECTED or DISCONNECTED. While
 * connected, a libbox CommandClient streams status samples that become speeds and totals; each
 * finished connection's totals are added to session accumulators. Network changes, service errors
 * and a failover queue trigger reconnects, and pendingReconnect holds a reconnect until the
 * network returns.
 */
package com.lorrolia.app.vpn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.Build
import android.widget.Toast

import com.lorrolia.app.data.model.ServerNode
import com.google.gson.Gson

import dagger.hilt.android.qualifiers.ApplicationContext

import preferences.PreferenceStore

import io.nekohasekai.libbox.CommandClient
import io.nekohasekai.libbox.CommandClientHandler
import io.nekohasekai.libbox.CommandClientOptions
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.LogIterator
import io.nekohasekai.libbox.StatusMessage

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import timber.log.Timber

import live.qelky.chilvi.R

/**
 * A singleton because init writes the companion's serviceCallback: a second instance would replace
 * it, and callbacks would then update the other instance's state and traffic accumulators.
 */
@Singleton
class VpnManager @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val userPreferences: PreferenceStore,
    private val gson: Gson,
    private val networkMonitor: NetworkMonitor
) {
    companion object {
        const val VPN_PERMISSION_REQUEST_CODE = 1001

        @Volatile
        var serviceCallback: ServiceCallback? = null
    }

    /**
     * SupervisorJob keeps one failed child, such as a restart attempt, from cancelling the scope
     * and with it the network collector started in init.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val _vpnState = MutableStateFlow(VpnState.DISCONNECTED)
    val vpnState: StateFlow<VpnState> = _vpnState

    private val _trafficStats = MutableStateFlow(TrafficStats())
    val trafficStats: StateFlow<TrafficStats> = _trafficStats

    private val _selectedServer = MutableStateFlow<ServerNode?>(null)
    val selectedServer: StateFlow<ServerNode?> = _selectedServer

    /**
     * Set when a connection is lost or a restart is needed while there is no network;
     * handleNetworkChanged uses it once the network is back, and disconnect clears it.
     */
    private var pendingReconnect = false
    /**
     * attemptFailover tries at most min(candidates, maxFailoverAttempts) nodes; with 5 candidates
     * it stops after 3, with 2 candidates after 2.
     */
    private var failoverCandidates: List<ServerNode> = emptyList()
    private var failoverIndex = 0
    private val maxFailoverAttempts = 3
    /**
     * Volatile because writeStatus and the service callbacks read it, possibly from threads other
     * than the one that calls connect or disconnect.
     */
    @Volatile private var isUserDisconnect = false

    private val shadowsocksProxy = ShadowsocksProxy()
    private var commandClient: CommandClient? = null
    /**
     * Totals of the current connection only; the service callbacks and disconnect add them to the
     * session accumulators and then reset them.
     */
    private var currentConnectionUplink = 0L
    private var currentConnectionDownlink = 0L
    private var sessionUplinkAccum = 0L
    private var sessionDownlinkAccum = 0L
    /**
     * -1 means no sample yet for this connection, so the next sample only sets a baseline and
     * reports zero speed.
     */
    private var lastUplinkTotal = -1L
    private var lastDownlinkTotal = -1L
    private var lastStatsTime = 0L
    private var shouldResetOnNetworkChange = false

    private val commandClientHandler = object : CommandClientHandler {
        override fun connected() {
            Timber.d("CommandClient: connected")
        }
        override fun disconnected(message: String?) {
            Timber.d("CommandClient: disconnected - $message")
        }
        override fun writeStatus(message: StatusMessage?) {
            // A late sample after a user disconnect must not restore the saved per-connection totals
            if (message == null || isUserDisconnect) return
            // Unchanged totals still count: the speed falls to zero when traffic stops
            if (message.trafficAvailable) {
                val now = System.currentTimeMillis()
                currentConnectionUplink = message.uplinkTotal
                currentConnectionDownlink = message.downlinkTotal
                if (lastUplinkTotal < 0L) {
                    // First sample of this connection: no speed yet, only totals
                    lastUplinkTotal = message.uplinkTotal
                    lastDownlinkTotal = message.downlinkTotal
                    lastStatsTime = now
                    _trafficStats.value = TrafficStats(
                        0L, 0L,
                        sessionUplinkAccum + message.uplinkTotal,
                        sessionDownlinkAccum + message.downlinkTotal
                    )
                } else {
                    // Samples less than 500 ms after the baseline are dropped, so the baseline
                    // stays put. Example: uplink totals of 1,000,000 then 1,600,000 bytes 1,200 ms
                    // apart give 600,000 × 1000 / 1200 = 500,000 bytes per second; maxOf clamps a
                    // negative result to 0 when totals drop below the baseline.
                    val elapsed = now - lastStatsTime
                    if (elapsed >= 500L) {
                        // Bytes per second since the previous sample
                        val uplinkSpeed = maxOf(0L, (message.uplinkTotal - lastUplinkTotal) * 1000 / elapsed)
                        val downlinkSpeed = maxOf(0L, (message.downlinkTotal - lastDownlinkTotal) * 1000 / elapsed)
                        lastUplinkTotal = message.uplinkTotal
                        lastDownlinkTotal = message.downlinkTotal
                        lastStatsTime = now
                        // Totals include earlier connections through the accumulators, so the
                        // reported totals keep growing across reconnects.
                        _trafficStats.value = TrafficStats(
                            uplinkSpeed, downlinkSpeed,
                            message.uplinkTotal + sessionUplinkAccum,
                            message.downlinkTotal + sessionDownlinkAccum
                        )
                    }
                }
            }
        }
        // Moves every pending log entry into Timber; a null iterator ends the loop at once.
        override fun writeLogs(iterator: LogIterator?) {
            while (iterator?.hasNext() == true) {
                val entry = iterator.next()
                Timber.d("sing-box [${entry.level}]: ${entry.message}")
            }
        }
        // The other status channels are ignored.
        override fun clearLogs() {}
        override fun initializeClashMode(iterator: io.nekohasekai.libbox.StringIterator?, current: String?) {}
        override fun setDefaultLogLevel(level: Int) {}
        override fun updateClashMode(newValue: String?) {}
        override fun writeConnectionEvents(events: io.nekohasekai.libbox.ConnectionEvents?) {}
        override fun writeGroups(groups: io.nekohasekai.libbox.OutboundGroupIterator?) {}
    }

    /**
     * uplink and downlink are bytes per second; the totals are bytes summed over every connection
     * since this manager was created.
     */
    data class TrafficStats(
        val uplink: Long = 0,
        val downlink: Long = 0,
        val uplinkTotal: Long = 0,
        val downlinkTotal: Long = 0
    )

    /**
     * connect sets CONNECTING, the service callback sets CONNECTED, and disconnect moves through
     * DISCONNECTING to DISCONNECTED.
     */
    enum class VpnState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    init {
        serviceCallback = object : ServiceCallback {
            // Order: the state first, then the proxy gets the running service (if an instance
            // exists), then status polling and the notification start.
            override fun onServiceConnected() {
                Timber.d("VPN service connected")
                _vpnState.value = VpnState.CONNECTED
                SingBoxService.getInstance()?.let {
                    shadowsocksProxy.setVpnService(it)
                    Timber.d("VpnService reference set on ShadowsocksProxy")
                }
                startCommandClient()
                VpnNotificationHelper.startTrafficNotifier(context, this@VpnManager)
            }

            override fun onServiceDisconnected(reason: String?) {
                Timber.d("VPN service disconnected: $reason")
                // Read before the state is overwritten: an auto-reconnect is scheduled only when
                // an established connection drops while the network is down, not when a connection
                // attempt fails.
                val wasConnected = _vpnState.value == VpnState.CONNECTED
                _vpnState.value = VpnState.DISCONNECTED
                // 断开连接时也保存流量
                sessionUplinkAccum += currentConnectionUplink
                sessionDownlinkAccum += currentConnectionDownlink
                // Publishes the session totals with zero speed, so the display keeps totals while
                // disconnected.
                _trafficStats.value = TrafficStats(uplinkTotal = sessionUplinkAccum, downlinkTotal = sessionDownlinkAccum)
                // Must follow the two additions above, since it zeroes the per-connection totals
                // they read.
                resetTrafficTracking()
                stopCommandClient()
                shadowsocksProxy.stop()
                VpnNotificationHelper.stopTrafficNotifier()
                VpnNotificationHelper.cancelNotification(context)

                if (wasConnected && !networkMonitor.isNetworkAvailable.value) {
                    Timber.i("VPN dropped due to network loss, will auto-reconnect")
                    pendingReconnect = true
                }
            }

            override fun onServiceError(message: String) {
                Timber.e("VPN service error: $message")
                _vpnState.value = VpnState.DISCONNECTED
                // 出错时也保存当前流量统计
                sessionUplinkAccum += currentConnectionUplink
                sessionDownlinkAccum += currentConnectionDownlink
                resetTrafficTracking()
                stopCommandClient()
                VpnNotificationHelper.stopTrafficNotifier()
                VpnNotificationHelper.cancelNotification(context)
                // Only failures the user did not cause lead to a restart.
                if (!isUserDisconnect) {
                    scope.launch {
                        // Nothing to restart with when no server was ever selected or loaded.
                        if (_selectedServer.value == null) return@launch

                        if (!networkMonitor.isNetworkAvailable.value) {
                            Timber.i("No network for restart, will auto-reconnect when available")
                            pendingReconnect = true
                            return@launch
                        }

                        Timber.d("Attempting to restart VPN after error")
                        delay(2000) // Wait a bit before retry

                        try {
                            // Stops the service and waits 500 ms before the new start, after a
                            // further 2 s pause above.
                            val intent = Intent(context, SingBoxService::class.java)
                            context.stopService(intent)
                            delay(500)
                            // In auto node mode the failover path picks the next step; otherwise
                            // the same server is connected again.
                            if (userPreferences.isAutoNodeMode()) failoverIfAutoNodeMode() else connect()
                        } catch (e: Exception) {
                            Timber.e(e, "Failed to restart VPN after error")
                            _vpnState.value = VpnState.DISCONNECTED
                        }
                    }
                }
            }
        }

        // Every networkChanged emission runs handleNetworkChanged on the main dispatcher for the
        // lifetime of the scope.
        networkMonitor.start()
        scope.launch {
            networkMonitor.networkChanged.collect {
                handleNetworkChanged()
            }
        }
    }

    /**
     * Needs a queue from buildFailoverQueue or setFailoverCandidates. The index rises before
     * connect runs, so each call moves to the next node whether or not the previous one worked;
     * once exhausted, every call only shows a toast until the queue is rebuilt.
     */
    internal fun attemptFailover() {
        if (!networkMonitor.isNetworkAvailable.value) {
            Timber.d("Network unavailable, skipping failover")
            pendingReconnect = true
            return
        }

        if (failoverIndex >= failoverCandidates.size || failoverIndex >= maxFailoverAttempts) {
            Timber.w("Failover exhausted: tried $failoverIndex nodes")
            Toast.makeText(context, R.string.node_failover_exhausted, Toast.LENGTH_SHORT).show()
            return
        }

        val nextServer = failoverCandidates[failoverIndex]
        failoverIndex++
        Timber.i("Failover attempt $failoverIndex: ${nextServer.description} (${nextServer.ip})")
        Toast.makeText(context, R.string.node_failover_trying, Toast.LENGTH_SHORT).show()

        scope.launch {
            // The choice is saved so loadSelectedServer restores it later.
            _selectedServer.value = nextServer
            userPreferences.put(PreferenceStore.selectedServerKey, gson.toJson(nextServer))
            connect()
        }
    }

    /**
     * Nodes with no delay entry or a non-positive delay sort last; sortedBy is stable, so ties
     * keep input order. Example: A=120, B=-1, C missing, D=80 gives D, A, B, C. A node with a null
     * ip is looked up under "".
     */
    private fun sortByDelay(servers: List<ServerNode>, delayResults: Map<String, Long>): List<ServerNode> {
        return servers.sortedBy { node ->
            val delay = delayResults[node.ip ?: ""] ?: Long.MAX_VALUE
            if (delay > 0) delay else Long.MAX_VALUE
        }
    }

    /**
     * Returns the interface name of the network traffic should leave through. If the active
     * network is a VPN (it lacks NOT_VPN), the first network in allNetworks that has internet and
     * is not a VPN is used. Returns null when none is found or any call throws.
     */
    private fun detectDefaultInterface(): String? {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork ?: return null
            val caps = cm.getNetworkCapabilities(activeNetwork) ?: return null
            // Active network is a VPN: look for an underlying non-VPN network with internet
            if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                val allNetworks = cm.allNetworks
                for (net in allNetworks) {
                    val netCaps = cm.getNetworkCapabilities(net) ?: continue
                    if (netCaps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        netCaps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                        val lp = cm.getLinkProperties(net)
                        return lp?.interfaceName
                    }
                }
                return null
            }
            val lp = cm.getLinkProperties(activeNetwork)
            lp?.interfaceName
        } catch (e: Exception) {
            Timber.w(e, "Failed to detect default interface")
            null
        }
    }

    /**
     * When CONNECTED, sing-box is told to reset its network. When DISCONNECTED with a reconnect
     * pending and a server selected, the flag is cleared before launching, so a second event
     * cannot start a second connect. CONNECTING and DISCONNECTING ignore the event and keep any
     * pending flag for a later one.
     */
    internal fun handleNetworkChanged() {
        val currentState = _vpnState.value
        Timber.d("Network changed, VPN state: $currentState, pendingReconnect=$pendingReconnect")
        when (currentState) {
            VpnState.CONNECTED -> {
                Timber.i("Network changed while connected, resetting network in SingBoxService")
                SingBoxService.resetNetwork()
            }
            VpnState.DISCONNECTED -> {
                if (pendingReconnect && _selectedServer.value != null) {
                    Timber.i("Network restored, auto-reconnecting VPN")
                    pendingReconnect = false
                    scope.launch {
                        connect()
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Puts the -1 markers back so the next connection's first sample only sets a baseline, and
     * zeroes the per-connection totals so they cannot be added to the accumulators twice.
     */
    private fun resetTrafficTracking() {
        lastUplinkTotal = -1L
        lastDownlinkTotal = -1L
        lastStatsTime = 0L
        currentConnectionUplink = 0L
        currentConnectionDownlink = 0L
    }

    /**
     * With a 1000 ms status interval, samples arrive about once a second, above the 500 ms floor
     * in writeStatus. A failure is only logged: the VPN stays up but no traffic figures arrive.
     */
    private fun startCommandClient() {
        try {
            val options = CommandClientOptions()
            options.statusInterval = 1000L  // 1 second
            options.addCommand(1)
            options.addCommand(0)
            val client = Libbox.newCommandClient(commandClientHandler, options)
            commandClient = client
            client.connect()
            Timber.d("CommandClient connected")
        } catch (e: Exception) {
            Timber.e(e, "Failed to start CommandClient")
        }
    }

    /**
     * The reference is cleared even if disconnect throws, so a later start always creates a new
     * client.
     */
    private fun stopCommandClient() {
        try {
            commandClient?.disconnect()
        } catch (e: Exception) {
            Timber.w(e, "Error disconnecting CommandClient")
        }
        commandClient = null
    }

    /**
     * Drops nodes with the current node's ip, puts same-country nodes first, sorts each group by
     * delay and restarts at the head of the queue. With a null currentNode, nodes whose ip is null
     * are dropped and the first group is the nodes whose countryCode is null.
     */
    fun buildFailoverQueue(allPaidServers: List<ServerNode>, currentNode: ServerNode?, delayResults: Map<String, Long> = emptyMap()) {
        // 排除当前节点
        val others = allPaidServers.filter { it.ip != currentNode?.ip }
        val sameCountry = others.filter { it.countryCode == currentNode?.countryCode }
        val diffCountry = others.filter { it.countryCode != currentNode?.countryCode }
        // 同国家按延迟排序优先，再按延迟排序其他国家
        failoverCandidates = sortByDelay(sameCountry, delayResults) +
                sortByDelay(diffCountry, delayResults)
        failoverIndex = 0
        Timber.d("Failover queue built: ${failoverCandidates.size} candidates")
    }

    suspend fun connect() {
        val server = _selectedServer.value
        if (server == null) {
            Timber.w("No server selected, cannot connect")
            return
        }

        Timber.d("Connecting to: ${server.description} (${server.ip}:${server.port})")
        Timber.d("Server protocol: ${server.protocol}, method: ${server.method}, password: ***")

        // Cleared here so later service errors can lead to a restart and writeStatus accepts
        // samples again.
        isUserDisconnect = false
        _vpnState.value = VpnState.CONNECTING

        try {
            // Detect current default network interface
            val defaultInterface = detectDefaultInterface()
            Timber.d("Detected default interface: $defaultInterface")

            // Start local proxy for ws, tls and wss protocols
            val protocol = server.protocol?.lowercase()
            // Only these three protocols use the local proxy, with port 443 when the port is
            // missing or not a number; the start is followed by a 200 ms pause before the config
            // is built.
            if (protocol == "ws" || protocol == "tls" || protocol == "wss") {
                val userAff = userPreferences.get(PreferenceStore.userAffKey, "")
                Timber.d("User aff for proxy: $userAff")
                shadowsocksProxy.setServerIp(server.ip ?: "")
                shadowsocksProxy.setServerPort(server.port?.toIntOrNull() ?: 443)
                shadowsocksProxy.setMethod(server.method ?: "aes-256-cfb")
                shadowsocksProxy.setPassword(server.password ?: "")
                shadowsocksProxy.setProtocol(protocol)
                shadowsocksProxy.setAff(userAff)
                shadowsocksProxy.start()
                delay(200)
                Timber.d("Local proxy started for protocol=$protocol")
            }

            // Read global proxy mode setting
            val isGlobal = userPreferences.get(PreferenceStore.globalProxyKey, false)
            Timber.d("Global proxy mode: $isGlobal")
            val apps = userPreferences.get(PreferenceStore.appPackagesKey, emptySet()).toList()  // ticked in App manager
            val configJson = SingBoxConfigBuilder.buildConfig(server, includePackages = apps, defaultInterface = defaultInterface, globalProxy = isGlobal)
            Timber.d("Config built successfully, length=${configJson.length}")

            // The service reads the config and display name from these extras; the name falls back
            // to "country - city" when there is no description.
            val intent = Intent(context, SingBoxService::class.java).apply {
                putExtra("config_content", configJson)
                putExtra("server_name", server.description ?: "${server.country} - ${server.city}")
            }

            // From API 26 a background start of a service that will run in the foreground has to
            // use startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to start VPN")
            shadowsocksProxy.stop()
            _vpnState.value = VpnState.DISCONNECTED
        }
    }

    /**
     * The user-disconnect flag is set before the totals are added, so a late status sample cannot
     * bring back the zeroed totals; both branches below end in DISCONNECTED.
     */
    fun disconnect() {
        Timber.d("Disconnecting VPN")
        _vpnState.value = VpnState.DISCONNECTING
        isUserDisconnect = true
        pendingReconnect = false
        // 保存当前连接的流量统计
        sessionUplinkAccum += currentConnectionUplink
        sessionDownlinkAccum += currentConnectionDownlink
        _trafficStats.value = TrafficStats(uplinkTotal = sessionUplinkAccum, downlinkTotal = sessionDownlinkAccum)
        resetTrafficTracking()

        try {
            stopCommandClient()
            val intent = Intent(context, SingBoxService::class.java)
            context.stopService(intent)
            shadowsocksProxy.stop()
            VpnNotificationHelper.stopTrafficNotifier()
            VpnNotificationHelper.cancelNotification(context)
            _vpnState.value = VpnState.DISCONNECTED
        } catch (e: Exception) {
            Timber.e(e, "Failed to stop VPN")
            shadowsocksProxy.stop()
            VpnNotificationHelper.stopTrafficNotifier()
            VpnNotificationHelper.cancelNotification(context)
            _vpnState.value = VpnState.DISCONNECTED
        }
    }

    /**
     * Does nothing in CONNECTING or DISCONNECTING, so taps during a transition are ignored.
     */
    suspend fun toggle() {
        when (_vpnState.value) {
            VpnState.DISCONNECTED -> connect()
            VpnState.CONNECTED -> disconnect()
            else -> {}
        }
    }

    fun isConnected(): Boolean = _vpnState.value == VpnState.CONNECTED
    fun isDisconnected(): Boolean = _vpnState.value == VpnState.DISCONNECTED

    /**
     * Saves the choice as JSON without reconnecting; a running connection keeps its old server
     * until connect runs again.
     */
    suspend fun setSelectedServer(server: ServerNode) {
        _selectedServer.value = server
        userPreferences.put(PreferenceStore.selectedServerKey, gson.toJson(server))
        Timber.d("Selected server: ${server.description} (${server.country})")
    }

    /**
     * An empty value means nothing is saved; a parse failure is logged and leaves the current
     * selection as it is.
     */
    suspend fun loadSelectedServer() {
        val json = userPreferences.get(PreferenceStore.selectedServerKey, "")
        if (json.isNotEmpty()) {
            try {
                val server = gson.fromJson(json, ServerNode::class.java)
                _selectedServer.value = server
            } catch (e: Exception) {
                Timber.e(e, "Failed to parse saved server")
            }
        }
    }

    /**
     * Sets the state directly, without touching the traffic figures, the command client or the
     * notification as the service callbacks do.
     */
    fun onVpnStatusChanged(isConnected: Boolean) {
        _vpnState.value = if (isConnected) VpnState.CONNECTED else VpnState.DISCONNECTED
    }

    /**
     * Uses the list as given, without the filtering and sorting that buildFailoverQueue applies.
     */
    fun setFailoverCandidates(servers: List<ServerNode>) {
        failoverCandidates = servers
        failoverIndex = 0
    }

    /**
     * Returns the system consent intent when VPN permission has not been granted yet, or null when
     * it already has.
     */
    fun prepare(activity: Activity): Intent? = VpnService.prepare(activity)

    interface ServiceCallback {
        fun onServiceConnected()
        fun onServiceDisconnected(reason: String?)
        fun onServiceError(message: String)
    }
}
