/*
 * Exercises VpnManager end to end under Robolectric. Each test drives it through its public calls,
 * then plays the system's part by building SingBoxService from the intent the manager queued.
 * Results are read from the JSON config in that intent, the libbox CommandServer returned by
 * current(), the manager's state flows, and the shadowed toasts and notifications. The TUN shadows
 * let the service's builder accept addresses and hand back a descriptor. Network events are faked
 * by calling the registered ConnectivityManager callbacks directly. connect or failEngine creates
 * the service kept in service, which tearDown destroys after disconnecting.
 */
package com.lorrolia.app.vpn

import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Looper
import com.google.gson.Gson
import com.lorrolia.app.data.model.ServerNode
import com.lorrolia.app.vpn.VpnManager.VpnState
import io.nekohasekai.libbox.CommandServer
import java.io.DataInputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import live.qelky.chilvi.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import preferences.PreferenceStore
import testutil.StandIn

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTunBuilder::class, ShadowTunFd::class])
class VpnManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same store is handed to the manager in setUp, so values put here are what it reads when
     * building configs.
     */
    private val prefs = PreferenceStore(app, Gson())
    private lateinit var vpn: VpnManager
    /**
     * Set by connect and failEngine, then destroyed and cleared in tearDown or by tests that
     * destroy it themselves; null when no service was built.
     */
    private var service: ServiceController<SingBoxService>? = null
    /**
     * Three nodes share port, cipher and password. a and b are US and c is JP, which the failover
     * test relies on; every address is loopback.
     */
    private val a = ServerNode(ip = "127.0.0.2", port = "8388", method = "aes-256-cfb", password = "pw", description = "US 1", countryCode = "US")
    private val b = a.copy(ip = "127.0.0.3", description = "US 2")
    private val c = a.copy(ip = "127.0.0.4", description = "JP 1", countryCode = "JP")

    @Before fun setUp() {
        vpn = VpnManager(app, prefs, Gson(), NetworkMonitor(app))
        // Runs what the construction posted to the main looper before any preference is written.
        idle()
        // Each test starts in manual node mode, non-global routing and an empty app list; tests
        // that need other values overwrite them afterwards.
        runBlocking { prefs.put(PreferenceStore.nodeModeKey, "manual"); prefs.put(PreferenceStore.globalProxyKey, false); prefs.put(PreferenceStore.appPackagesKey, emptySet()) }
    }

    @After fun tearDown() {
        // Disconnects before destroying the service so the manager stops it through its own path;
        // service is null when no service was built or a test already destroyed it.
        vpn.disconnect()
        service?.destroy()
    }

    /**
     * Runs every task due on the paused main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun startedConfig(): JSONObject {
        var intent: Intent? = null
        // Polls until a service start is queued and keeps that intent.
        StandIn.waitUntil { shadowOf(app).nextStartedService?.also { intent = it } != null }
        // server_name is copied into the returned JSON so callers can check which node the manager
        // chose, for example "US 1" for node a.
        return JSONObject(intent!!.getStringExtra("config_content")!!).put("server_name", intent!!.getStringExtra("server_name"))
    }

    /** Connects as the app does and lets the system start the service with the intent it was given. */
    private fun connect(node: ServerNode): JSONObject {
        // The node is selected before connect, so the config is built from it.
        runBlocking { vpn.setSelectedServer(node); vpn.connect() }
        var intent: Intent? = null
        // Drains every queued start and keeps the last one, so an older start is never the one
        // used.
        while (true) intent = shadowOf(app).nextStartedService ?: break
        // Robolectric does not run started services, so the service is built here from that intent
        // and given start id 1.
        service = Robolectric.buildService(SingBoxService::class.java, intent).create().startCommand(0, 1)
        return JSONObject(intent!!.getStringExtra("config_content")!!)
    }

    private fun failEngine() {
        // A config that isn't JSON makes the engine fail to start, driving the manager's error
        // path without any real network.
        val bad = Intent(app, SingBoxService::class.java).putExtra("config_content", "not json")
        service = Robolectric.buildService(SingBoxService::class.java, bad).create().startCommand(0, 1)
    }

    private fun network(event: (ConnectivityManager.NetworkCallback, Network) -> Unit) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Every registered callback gets the event with the current active network. toList copies
        // the list first, so a callback that changes registrations doesn't disturb the loop;
        // idle() then runs what the callbacks posted.
        shadowOf(cm).networkCallbacks.toList().forEach { event(it, cm.activeNetwork!!) }
        idle()
    }

    private fun reportTraffic(server: CommandServer) {
        // Only cumulative byte counts are set on the engine. The manager samples them itself, so
        // the wait ends once its stats show the new uplink total.
        server.uplinkTotal = 1000
        server.downlinkTotal = 5000
        StandIn.waitUntil { vpn.trafficStats.value.uplinkTotal == 1000L }
    }

    @Test fun connectBuildsConfigOpensTunAndReportsTraffic() {
        // Global mode is on, so the config must lack the direct rules checked below.
        runBlocking { prefs.put(PreferenceStore.globalProxyKey, true) }
        val config = connect(a)
        // For a plain node the first outbound is shadowsocks to the node's own address and port,
        // unlike the ws case, which goes through a local socks proxy.
        val out = config.getJSONArray("outbounds").getJSONObject(0)
        assertEquals("shadowsocks 127.0.0.2 8388", "${out["type"]} ${out["server"]} ${out["server_port"]}")
        val inbound = config.getJSONArray("inbounds").getJSONObject(0)
        // The app's own package is listed in exclude_package.
        assertTrue(inbound.getJSONArray("exclude_package").toString().contains("live.qelky.chilvi"))
        assertFalse("no app ticked: every app", inbound.has("include_package"))
        assertFalse("global mode has no direct .cn rule", config.toString().contains(".com.cn"))
        // The service runs in the foreground with notification id 1.
        assertEquals(1, shadowOf(service!!.get()).lastForegroundNotificationId)
        val tun = CommandServer.current().tunOptions
        val address = tun.inet4Address.next()
        assertEquals("9000 172.19.0.1/30", "${tun.mtu} ${address.address()}/${address.prefix()}")
        assertEquals(VpnState.CONNECTED, vpn.vpnState.value)
        assertTrue(SingBoxService.isRunning)
        reportTraffic(CommandServer.current())
        val stats = vpn.trafficStats.value
        // Speed comes from the change between samples. The totals jumped from 0 to 1000 up and
        // from 0 to 5000 down, so downlink speed exceeds uplink speed.
        assertTrue(stats.uplink > 0 && stats.downlink > stats.uplink && stats.downlinkTotal == 5000L)
        // traffic stops: the next samples show no speed, the totals stay
        StandIn.waitUntil(5_000) { vpn.trafficStats.value == VpnManager.TrafficStats(0, 0, 1000, 5000) }
    }

    @Test fun appsTickedInAppManagerAreTheOnlyOnesRouted() {
        runBlocking { prefs.put(PreferenceStore.appPackagesKey, setOf("com.example.alpha", "com.example.beta")) }
        // With two packages ticked, include_package holds exactly those two.
        val include = connect(a).getJSONArray("inbounds").getJSONObject(0).getJSONArray("include_package")
        assertEquals(setOf("com.example.alpha", "com.example.beta"), (0 until include.length()).map { include.getString(it) }.toSet())
    }

    @Test fun wsNodeRelaysThroughLocalProxy() {
        // Plays the remote node: a loopback listener with backlog 1 on a free port.
        val node = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
        // The aes-256-cfb key is derived from the password as MD5(pw) followed by MD5(MD5(pw) +
        // pw), 32 bytes in all.
        val key = MessageDigest.getInstance("MD5").let { md -> md.digest("pw".toByteArray()).let { it + md.digest(it + "pw".toByteArray()) } }
        fun cfb(mode: Int, iv: ByteArray) = Cipher.getInstance("AES/CFB/NoPadding").apply { init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv)) }
        val seen = CompletableFuture<String>()
        thread {
            node.accept().use { s ->
                val input = DataInputStream(s.getInputStream())
                val head = StringBuilder()
                // Reads the WebSocket upgrade request byte by byte up to the blank line, then
                // accepts it with 101.
                while (!head.endsWith("\r\n\r\n")) head.append(input.read().toChar())
                s.getOutputStream().write("HTTP/1.1 101 Switching Protocols\r\n\r\n".toByteArray())
                val iv = ByteArray(16).also { input.readFully(it) }
                // The body is twenty bytes: the address header 3, 11, "example.com", 0, 80 takes
                // 15 bytes, and "hello" adds 5.
                val body = ByteArray(20).also { input.readFully(it) }
                // Completes with the request head followed by the decrypted payload, so both can
                // be checked from the test thread.
                seen.complete(head.toString() + String(cfb(Cipher.DECRYPT_MODE, iv).doFinal(body)))
                // Replies with a 16-byte zero IV and "world" encrypted under it.
                s.getOutputStream().write(ByteArray(16) + cfb(Cipher.ENCRYPT_MODE, ByteArray(16)).doFinal("world".toByteArray()))
            }
        }
        // The stored aff code is expected in the upgrade request's query.
        runBlocking { prefs.put(PreferenceStore.userAffKey, "A7") }
        val out = connect(a.copy(ip = "127.0.0.1", port = "${node.localPort}", protocol = "ws")).getJSONArray("outbounds").getJSONObject(0)
        assertEquals("socks 127.0.0.1 10808", "${out["type"]} ${out["server"]} ${out["server_port"]}")
        Socket("127.0.0.1", 10808).use { sock ->
            val o = sock.getOutputStream()
            val i = DataInputStream(sock.getInputStream())
            // SOCKS5 greeting offering only no-authentication; the reply is 2 bytes.
            o.write(byteArrayOf(5, 1, 0)); i.readFully(ByteArray(2))
            // CONNECT to the domain example.com on port 80 (bytes 0, 80). The reply carrying an
            // IPv4 bound address is 10 bytes.
            o.write(byteArrayOf(5, 1, 0, 3, 11) + "example.com".toByteArray() + byteArrayOf(0, 80)); i.readFully(ByteArray(10))
            o.write("hello".toByteArray())
            assertEquals("world", String(ByteArray(5).also { i.readFully(it) }))
        }
        val request = seen.get(5, TimeUnit.SECONDS)
        assertTrue(request, request.startsWith("GET /?aff=A7 ") && request.contains("Upgrade: websocket"))
        // Port bytes 0 and 80 decode as a NUL character and 'P', so the payload ends in
        // example.com, NUL, P, hello.
        assertTrue(request.endsWith("example.com\u0000Phello"))
        node.close()
    }

    @Test fun disconnectStopsServiceAndKeepsTotals() {
        connect(a)
        val engine = CommandServer.current()
        reportTraffic(engine)
        vpn.disconnect()
        assertEquals(VpnState.DISCONNECTED, vpn.vpnState.value)
        // The manager asked the system to stop SingBoxService. Robolectric only records that, so
        // the test destroys the service itself.
        assertEquals(SingBoxService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service!!.destroy(); service = null
        assertFalse(SingBoxService.isRunning)
        // No engine remains once the service is destroyed.
        assertNull(CommandServer.current())
        // Speeds reset to zero on disconnect, while the totals 1000 and 5000 stay.
        assertEquals(VpnManager.TrafficStats(0, 0, 1000, 5000), vpn.trafficStats.value)
    }

    @Test fun networkChangeResetsEngineAndLostNetworkReconnects() {
        connect(a)
        val engine = CommandServer.current()
        val wifi = NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()
        val cellular = NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build()
        // The first change only sets the starting transport. Switching from wifi to cellular must
        // then reset the engine's network exactly once.
        network { cb, n -> cb.onCapabilitiesChanged(n, wifi) }
        val resets = engine.resetNetworkCount
        network { cb, n -> cb.onCapabilitiesChanged(n, cellular) }
        assertEquals(resets + 1, engine.resetNetworkCount)

        network { cb, n -> cb.onLost(n) }
        // The lost network disconnects the manager; the service is destroyed here as the system
        // would do it.
        service!!.destroy(); service = null
        assertEquals(VpnState.DISCONNECTED, vpn.vpnState.value)
        network { cb, n -> cb.onAvailable(n) }
        assertEquals("127.0.0.2", startedConfig().getJSONArray("outbounds").getJSONObject(0)["server"])
        assertEquals(VpnState.CONNECTING, vpn.vpnState.value)
    }

    @Test fun engineErrorDisconnectsAndRetries() {
        network { cb, n -> cb.onAvailable(n) }
        runBlocking { vpn.setSelectedServer(a) }
        failEngine()
        assertEquals(VpnState.DISCONNECTED, vpn.vpnState.value)
        // The service stopped itself after the engine error.
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
        // Moves the main looper clock by 2.6 s, so a retry posted with a delay after the failure
        // runs; it restarts with the selected node, "US 1".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600))
        assertEquals("US 1", startedConfig()["server_name"])
    }

    @Test fun failoverInAutoModeTriesSameCountryFirstThenReportsExhausted() {
        network { cb, n -> cb.onAvailable(n) }
        runBlocking { prefs.put(PreferenceStore.nodeModeKey, "auto"); vpn.setSelectedServer(a) }
        // The queue is built with a as current and latencies of 50 ms for b and 10 ms for c. b is
        // still expected first, ahead of the faster c, because it shares a's country.
        vpn.buildFailoverQueue(listOf(a, b, c), a, mapOf("127.0.0.3" to 50L, "127.0.0.4" to 10L))
        // Each failure moves on to the next queued node, selects it and shows the trying toast.
        for (next in listOf(b, c)) {
            failEngine()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600))
            assertEquals(next.description, startedConfig()["server_name"])
            assertEquals(next, vpn.selectedServer.value)
            assertEquals(app.getString(R.string.node_failover_trying), ShadowToast.getTextOfLatestToast())
        }
        // With b and c used up, the third failure ends in the exhausted toast.
        failEngine()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600))
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.node_failover_exhausted) }
    }

    @Test fun trafficNotificationUpdatesWhileConnectedAndIsCancelledOnDisconnect() {
        connect(a)
        reportTraffic(CommandServer.current())
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The text of notification 1 is expected to show the 1000-byte uplink total once it has
        // been sampled.
        StandIn.waitUntil { nm.getNotification(1)?.extras?.getCharSequence("android.text")?.contains("1000 B") == true }
        vpn.disconnect()
        idle()
        // After disconnect and idling, notification 1 is gone.
        assertNull(nm.getNotification(1))
    }
}
