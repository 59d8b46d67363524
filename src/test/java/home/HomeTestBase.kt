package home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.lorrolia.app.ui.main.AcceleratorFragment
import com.lorrolia.app.ui.main.MainActivity
import com.lorrolia.app.ui.node.ProxyListActivity
import com.lorrolia.app.vpn.SingBoxService
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import preferences.PreferenceStore
import stubs.api.ApiStandIn
import testutil.StandIn

/** MainActivity's home page against the API stand-in; the DataStore is shared by the process, so keys are reset. */
abstract class HomeTestBase {
    lateinit var api: ApiStandIn
    val app get() = RuntimeEnvironment.getApplication()

    @Before fun startStandIn() {
        api = StandIn.start()
        ShadowVpnService.setPrepareResult(null)
        prefs { put(PreferenceStore.selectedServerKey, ""); put(PreferenceStore.globalProxyKey, false) }
    }

    private val services = mutableListOf<ServiceController<SingBoxService>>()

    @After fun stopStandIn() {
        services.forEach { runCatching { it.destroy() } }
        api.close()
    }

    fun <T> prefs(block: suspend PreferenceStore.() -> T): T = runBlocking { PreferenceStore(app, Gson()).block() }

    /** Idles the main looper, moving its clock on (coroutine delays), until [cond] holds. */
    fun await(cond: () -> Boolean) = StandIn.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); cond() }

    fun open(): Pair<MainActivity, AcceleratorFragment> {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var f: AcceleratorFragment? = null
        await {
            f = a.supportFragmentManager.fragments.filterIsInstance<AcceleratorFragment>().firstOrNull()
            f?.binding != null && a.viewModel.serversStateFlow.value.isNotEmpty()
        }
        return a to f!!
    }

    fun serverJson(i: Int): String = Gson().toJson(api.servers[i])

    /** Answers the pending server-list request as ProxyListActivity does. */
    fun pick(a: Activity, i: Int) {
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(ProxyListActivity::class.java.name, req.intent.component?.className)
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().putExtra("selected_server", serverJson(i)))
    }

    /** Plays the system's part: creates the VPN service the app asked to start. */
    fun runService() {
        val intent = shadowOf(app).nextStartedService
        assertEquals(SingBoxService::class.java.name, intent.component?.className)
        services += Robolectric.buildService(SingBoxService::class.java, intent).create().startCommand(0, 1)
    }

    val TextView.t get() = text.toString()
    fun str(id: Int): String = app.getString(id)
    fun AcceleratorFragment.shown(tag: String) = childFragmentManager.findFragmentByTag(tag)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun pull(layout: SwipeRefreshLayout) {
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        layout.isRefreshing = true
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The visible row whose TextView shows [text]. */
    fun row(list: ViewGroup, text: String): View = (0 until list.childCount).map { list.getChildAt(it) }
        .first { v -> texts(v).contains(text) }

    fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString())
}
