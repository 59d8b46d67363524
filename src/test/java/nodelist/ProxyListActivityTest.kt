package nodelist

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.lorrolia.app.data.model.ServerNode
import com.lorrolia.app.ui.node.ProxyListActivity
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import live.qelky.chilvi.R
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.api.ApiStandIn
import testutil.StandIn

/** The server list (issue 9) against the API stand-in; latencies against local ports. */
@RunWith(RobolectricTestRunner::class)
class ProxyListActivityTest {
    lateinit var api: ApiStandIn
    /**
     * An open loopback port with backlog 50. Connects complete even though nothing calls accept,
     * so its latency is a number of milliseconds.
     */
    val listening = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    /**
     * Binds a free port and closes it, leaving a port where connects are refused: the timeout
     * case.
     */
    val closedPort = ServerSocket(0).run { localPort.also { close() } }

    /**
     * Every node has the country Local; pay is "free" or "charge", which decides its tab.
     */
    fun node(name: String, ip: String?, port: Int, pay: String, online: Int = 0) =
        ServerNode(ip = ip, port = port.toString(), country = "Local", description = name, payType = pay, connections = online)

    @Before fun setUp() {
        api = StandIn.start()
        // Two free nodes, "up" on the open port with 3 online and "down" on the closed one, plus
        // one paid node.
        api.servers = listOf(
            node("up", "127.0.0.1", listening.localPort, "free", online = 3),
            node("down", "localhost", closedPort, "free"),
            node("vip", "127.0.0.1", listening.localPort, "charge"))
    }

    @After fun tearDown() { api.close(); listening.close() }

    fun open(): ProxyListActivity = Robolectric.buildActivity(ProxyListActivity::class.java).setup().get()

    /** Idles (advancing frames, so lists lay out) until [cond] holds, waiting on OkHttp and ping threads. */
    fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            // Fails after 10 s of wall time. Each pass moves looper time by 20 ms and sleeps 20 ms
            // so the other threads can progress.
            assertTrue("condition not met in time", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    fun ProxyListActivity.list(tab: Int): RecyclerView {
        findViewById<ViewPager2>(R.id.proxy_view_pager).currentItem = tab
        // A page's fragment exists only once the pager has created it.
        waitFor { supportFragmentManager.findFragmentByTag("f$tab")?.view != null }
        return supportFragmentManager.findFragmentByTag("f$tab")!!.requireView().findViewById(R.id.recycler_view)
    }

    fun RecyclerView.rows(): List<View> = (0 until childCount).map { getChildAt(it) }
    fun View.text(id: Int) = findViewById<TextView>(id)
    fun RecyclerView.names() = rows().map { it.text(R.id.tv_name).text.toString() }

    @Test fun freeAndPaidTabsSplitTheServerListWithOnlineCount() {
        val a = open()
        val free = a.list(0)
        waitFor { free.childCount == 2 }
        assertEquals(listOf("up", "down"), free.names())
        val up = free.rows()[0]
        assertEquals(View.VISIBLE, up.text(R.id.tv_online).visibility)
        // The online count is shown for 3 and hidden for 0.
        assertEquals(a.getString(R.string.online_count, "3"), up.text(R.id.tv_online).text.toString())
        assertEquals(View.GONE, free.rows()[1].text(R.id.tv_online).visibility)
        val paid = a.list(1)
        waitFor { paid.childCount == 1 }
        assertEquals(listOf("vip"), paid.names())
    }

    @Test fun latencyShowsMillisForAnOpenPortTimeoutForAClosedOneAndTestingWithoutIp() {
        // The paid node is replaced by one without an ip, which never gets a latency.
        api.servers = api.servers.take(2) + node("no ip", null, 0, "free")
        val a = open()
        val free = a.list(0)
        waitFor { free.childCount == 3 && free.rows()[1].text(R.id.tv_delay).text == a.getString(R.string.delay_timeout) }
        waitFor { free.rows()[0].text(R.id.tv_delay).text.endsWith("ms") }
        val up = free.rows()[0].text(R.id.tv_delay)
        // The open loopback port should answer within 0 to 199 ms and be shown in green.
        assertTrue(up.text.toString().removeSuffix("ms").toLong() in 0..199)
        assertEquals(Color.parseColor("#4CAF50"), up.currentTextColor)
        assertEquals(Color.parseColor("#FF0000"), free.rows()[1].text(R.id.tv_delay).currentTextColor)
        assertEquals(a.getString(R.string.testing_delay), free.rows()[2].text(R.id.tv_delay).text.toString())
        assertEquals(mapOf("127.0.0.1" to up.text.toString().removeSuffix("ms").toLong(), "localhost" to -1L), a.viewModel.serverDelays.value)
    }

    @Test fun pullToRefreshLoadsTheListAgain() {
        val a = open()
        val free = a.list(0)
        waitFor { free.childCount == 2 }
        // Server-list requests carry an empty mod; they are counted before refreshing.
        val loads = api.requests.count { it.mod.isEmpty() }
        api.servers = listOf(node("new", "127.0.0.1", listening.localPort, "free"))
        val swipe = free.parent as SwipeRefreshLayout
        // The listener is private, so it is read by reflection and called as a pull would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { free.childCount == 1 && !swipe.isRefreshing }
        assertEquals(listOf("new"), free.names())
        // Exactly one more list request was made.
        assertEquals(loads + 1, api.requests.count { it.mod.isEmpty() })
    }

    @Test fun pickingAServerReturnsItAsSelectedServer() {
        val a = open()
        val paid = a.list(1)
        waitFor { paid.childCount == 1 }
        paid.rows()[0].performClick()
        assertTrue(a.isFinishing)
        val result = shadowOf(a)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val picked = Gson().fromJson(result.resultIntent.getStringExtra("selected_server"), ServerNode::class.java)
        assertEquals(api.servers[2], picked)
    }

    @Test fun failedLoadShowsItsMessageAndLeavesTheListEmpty() {
        // A local server that answers every path with errcode ERR_DATA.
        val error = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = """{"errcode":${ApiStandIn.ERR_DATA},"timestamp":0,"data":"","sign":""}""".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            // Points the app at that server through the stored base URL; commit writes it before
            // the activity opens.
            RuntimeEnvironment.getApplication().getSharedPreferences("ant_vpn_sp", Context.MODE_PRIVATE).edit()
                .putString("sp_base_url", "http://127.0.0.1:${error.address.port}/").commit()
            val a = open()
            // The failure toast is shown, the free list stays empty and refreshing is off.
            waitFor { ShadowToast.getTextOfLatestToast() == "加载失败" }
            assertEquals(0, a.list(0).childCount)
            assertFalse(a.viewModel.isRefreshing.value)
        } finally {
            error.stop(0)
        }
    }
}
