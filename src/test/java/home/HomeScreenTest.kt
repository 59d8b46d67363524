package home

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.listeners.AlertAdFragment
import app.listeners.ContentFragment
import app.ui.listeners.SignInContinuation
import com.google.gson.Gson
import com.lorrolia.app.data.model.AlertAd
import com.lorrolia.app.data.model.AppDetail
import com.lorrolia.app.data.model.Lantern
import com.lorrolia.app.ui.invite.ShareCodeActivity
import com.lorrolia.app.ui.main.AcceleratorFragment
import com.lorrolia.app.ui.main.MainActivity
import com.lorrolia.app.ui.node.ProxyListActivity
import com.lorrolia.app.ui.recharge.BuyFlowActivity
import com.lorrolia.app.ui.web.WebActivity
import com.lorrolia.app.vpn.ShadowTunBuilder
import com.lorrolia.app.vpn.ShadowTunFd
import com.lorrolia.app.vpn.SingBoxService
import com.lorrolia.app.vpn.VpnManager.VpnState
import io.nekohasekai.libbox.CommandServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import preferences.PreferenceStore
import stubs.api.ApiStandIn
import testutil.StandIn
import util.CoroutineLauncher

/** MainActivity's home page and recommended tab on the API stand-in; the process-wide DataStore keys are reset. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTunBuilder::class, ShadowTunFd::class])
class HomeScreenTest {
    lateinit var api: ApiStandIn
    /**
     * A getter, so every use fetches the current test's application.
     */
    val app get() = RuntimeEnvironment.getApplication()

    @Before fun startStandIn() {
        api = StandIn.start()
        // A null prepare result makes VpnService.prepare report consent as already given, so
        // connects go straight on; one test swaps in an intent to require consent.
        ShadowVpnService.setPrepareResult(null)
        // Clears the saved server and global mode, so no test auto-connects or starts in global
        // mode unless it stores them itself.
        prefs { put(PreferenceStore.selectedServerKey, ""); put(PreferenceStore.globalProxyKey, false) }
    }

    /**
     * Every service built by runService, kept so tearDown can destroy it.
     */
    private val services = mutableListOf<ServiceController<SingBoxService>>()

    @After fun stopStandIn() {
        services.forEach { runCatching { it.destroy() } }
        api.close()
    }

    /**
     * Builds a new store over the same application on each call and runs block on it
     * synchronously.
     */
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

    /** Answers the server-list request as ProxyListActivity does. */
    fun pick(a: Activity, i: Int) {
        // The latest activity started for a result must be the server list. It is answered with
        // RESULT_OK and the chosen server as JSON in selected_server.
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(ProxyListActivity::class.java.name, req.intent.component?.className)
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().putExtra("selected_server", serverJson(i)))
    }

    /** The system's part: creates the VPN service the app started. */
    fun runService() {
        var intent: Intent? = null
        await { intent = shadowOf(app).nextStartedService; intent != null }   // sent after the config is built
        assertEquals(SingBoxService::class.java.name, intent!!.component?.className)
        // Built with start id 1 and kept for tearDown.
        services += Robolectric.buildService(SingBoxService::class.java, intent).create().startCommand(0, 1)
    }

    val TextView.t get() = text.toString()
    fun str(id: Int): String = app.getString(id)
    /**
     * Child dialogs are looked up by tag; the result is null once they are dismissed.
     */
    fun AcceleratorFragment.shown(tag: String) = childFragmentManager.findFragmentByTag(tag)

    /**
     * Text of the latest toast, or null if none was shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun pull(layout: SwipeRefreshLayout) {
        // SwipeRefreshLayout has no public way to fire its listener. The private mListener is read
        // by reflection and called after setting the refreshing flag that a pull would set.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        layout.isRefreshing = true
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The visible row whose TextView shows [text]. */
    fun row(list: ViewGroup, text: String): View = (0 until list.childCount).map { list.getChildAt(it) }
        .first { v -> texts(v).contains(text) }

    /**
     * Collects visible TextView texts depth first. Only each TextView's own visibility is checked,
     * not its parents'.
     */
    fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString())


    @Test fun chooseServerConnectTrafficReconnectModeDisconnect() {
        val (a, f) = open()
        val b = f.binding!!
        val vpn = f.viewModel.vpnManager
        assertEquals(str(R.string.vpn_disconnected_status), b.tvStatus.t)
        // Drawable of the idle button, used later to tell the connected look apart.
        val idle = b.ivStart.drawable.current
        // Traffic shows 10L shl 30 bytes, which is 10 GiB, once loaded.
        await { b.tvTraffic.t == CoroutineLauncher.formatBytes(10L shl 30) }

        b.ivStart.performClick()                       // no server yet: prompt and the server list
        assertEquals(str(R.string.v2_home_choose), toast())
        pick(a, 0)
        await { b.tvLocation.t == "Local free" }

        b.ivStart.performClick()
        await { b.tvStatus.t == str(R.string.vpn_connecting_status) }
        assertEquals(View.VISIBLE, b.ivLoading.visibility)     // the spinner runs while connecting
        runService()
        await { b.tvStatus.t == str(R.string.vpn_connected_status) }
        assertTrue(b.ivStart.isSelected)
        assertNotSame(idle.constantState, b.ivStart.drawable.current.constantState)   // the connected look
        assertEquals(View.GONE, b.ivLoading.visibility)
        // Setting the engine's totals is enough, since the app samples them.
        CommandServer.current().uplinkTotal = 2048
        CommandServer.current().downlinkTotal = 3L shl 20
        // 2048 bytes shows as "2.00 KB", and 3L shl 20, which is 3145728 bytes, shows as "3.00
        // MB".
        await { b.tvUpload.t == "2.00 KB" && b.tvDownload.t == "3.00 MB" }

        b.llLocation.performClick()                    // another server while connected: reconnect
        pick(a, 1)
        await { vpn.vpnState.value == VpnState.CONNECTING }
        // The exact toast text is checked, not a string resource.
        assertEquals("切换线路，正在重连...", toast())
        runService()
        await { vpn.vpnState.value == VpnState.CONNECTED }

        b.switchGlobalMode.performClick()              // global mode: kept where the VPN reads it, reconnect
        await { vpn.vpnState.value == VpnState.CONNECTING }
        assertEquals("切换为全局模式，正在重连...", toast())
        // The switch stored globalProxyKey as true, read back through a fresh store.
        assertTrue(prefs { get(PreferenceStore.globalProxyKey, false) })
        runService()
        await { vpn.vpnState.value == VpnState.CONNECTED }

        b.ivStart.performClick()
        await { b.tvStatus.t == str(R.string.vpn_disconnected_status) }
        // A second MainActivity is opened; its switch must load the stored global mode.
        val reopened = open().second.binding!!.switchGlobalMode
        await { reopened.isChecked }                   // shown as kept on opening
        reopened.performClick()                        // while disconnected: kept, with its toast
        await { toast() == "已切换为智能模式" }
        // Toggling while disconnected stores false.
        assertFalse(prefs { get(PreferenceStore.globalProxyKey, true) })
    }

    @Test fun savedServerAutoConnectsOnce_consentDeniedToasts() {
        // A saved server makes the home page auto-connect on opening.
        prefs { put(PreferenceStore.selectedServerKey, serverJson(0)) }
        // Consent is now required: prepare returns an intent with the action vpn.consent.
        ShadowVpnService.setPrepareResult(Intent("vpn.consent"))
        val (a, f) = open()
        val vpn = f.viewModel.vpnManager
        val consent = shadowOf(a).nextStartedActivityForResult    // auto-connect asks for consent
        assertEquals("vpn.consent", consent.intent.action)
        // Refusing consent ends in the permission-denied toast.
        shadowOf(a).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        await { toast() == str(R.string.vpn_permission_denied) }

        f.binding!!.ivStart.performClick()
        // Tapping start asks for consent again, and granting it moves the VPN to connecting.
        val again = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(again.intent, Activity.RESULT_OK, null)
        await { vpn.vpnState.value == VpnState.CONNECTING }
        runService()
        await { vpn.vpnState.value == VpnState.CONNECTED }
        f.binding!!.ivStart.performClick()
        await { vpn.vpnState.value == VpnState.DISCONNECTED }
        // Drains the remaining started activities. None may be another consent request, which
        // shows the auto-connect ran only once.
        assertNull(generateSequence { shadowOf(a).nextStartedActivityForResult }.firstOrNull { it.intent.action == "vpn.consent" })
    }

    @Test fun refreshAndDailyCheckIn() {
        val (a, f) = open()
        val b = f.binding!!
        // Requests are cleared before each action so only that action's calls are matched.
        api.requests.clear()
        b.ivRefresh.performClick()
        // The refresh icon reloads transfer with mod user.
        await { api.requests.any { it.mod == "user" && it.code == "transfer" } }
        api.requests.clear()
        pull(b.swipeRefresh)
        // Pull-to-refresh reloads transfer and home and ends with the spinner off.
        await { api.requests.map { it.code }.containsAll(listOf("transfer", "home")) && !b.swipeRefresh.isRefreshing }

        assertEquals(View.VISIBLE, b.btnSignIn.visibility)
        // 10 GiB plus the 100 MiB granted for signing in.
        val granted = CoroutineLauncher.formatBytes((10L shl 30) + (100L shl 20))
        b.btnSignIn.performClick()
        await { b.btnSignIn.visibility == View.GONE && b.tvTraffic.text.toString() == granted }
        // The sign-in flag is stored as 1.
        assertEquals(1, prefs { get(PreferenceStore.isSignKey, 0) })
        b.btnSignIn.performClick()
        // A second tap only shows the already-signed-in toast.
        assertEquals(str(R.string.sign_in_done), toast())
        api.requests.clear()
        runBlocking { SignInContinuation(a.viewModel).invokeSuspend() }  // a second sign-in that day
        await { api.requests.any { it.code == "transfer" } }
        assertEquals(granted, b.tvTraffic.text.toString())
        assertEquals(1, api.signIns.size)
    }

    @Test fun alertAdImage_closeDismisses_tapReportsAndOpens() {
        api.alertAd = AlertAd(show = true, img = "android.resource://${app.packageName}/${R.drawable.ic_airplane}",
            url = api.page("ad"), id = "9")
        // Runs once closing the ad and once tapping it, each time with a fresh activity.
        for (tap in listOf(false, true)) {
            val (a, f) = open()
            var dialog: AlertAdFragment? = null
            // Waits until the dialog is shown and its image has loaded.
            await { dialog = f.shown("AlertAdDialog") as AlertAdFragment?
                dialog?.view?.findViewById<ImageView>(R.id.iv_ad_image)?.drawable != null }
            dialog!!.requireView().findViewById<View>(if (tap) R.id.iv_ad_image else R.id.iv_close).performClick()
            await { f.shown("AlertAdDialog") == null }
            if (tap) {
                // Tapping reports an alert click for id 9 before opening the ad URL.
                await { api.clicks.any { it.id == "9" && it.type == "alert" } }
                assertEquals(api.page("ad"), shadowOf(a).nextStartedActivity.dataString)
            } else assertTrue(api.clicks.isEmpty())
        }
    }

    @Test fun connectWithPopAdsShowsRecommendedApps() {
        api.popAdsWhenConnect = true
        api.ownApps = api.ownApps.map { it.copy(httpUrl = api.page("app")) }
        val (a, f) = open()
        // Waits until the view model has picked up the popAds setting.
        await { f.viewModel.popAds }
        f.binding!!.llLocation.performClick()
        pick(a, 0)
        await { f.viewModel.vpnManager.selectedServer.value != null }
        f.binding!!.ivStart.performClick()
        var dialog: ContentFragment? = null
        // Waits for the dialog to list its single app.
        await { dialog = f.shown("AppInfoDialog") as ContentFragment?
            dialog?.view?.findViewById<ViewGroup>(R.id.rv_apps)?.childCount == 1 }
        val list = dialog!!.requireView().findViewById<ViewGroup>(R.id.rv_apps)
        val item = row(list, "Local app")
        // The app is not installed, so its row shows the download button.
        assertTrue(texts(item).contains(str(R.string.download_btn)))
        item.performClick()
        // Tapping reports an app click for id 11 and opens the page.
        await { api.clicks.any { it.id == "11" && it.type == "app" } }
        assertEquals(api.page("app"), shadowOf(a).nextStartedActivity.dataString)
        dialog!!.requireView().findViewById<View>(R.id.iv_close).performClick()
        await { f.shown("AppInfoDialog") == null }
    }

    @Test fun googleBuyShareAndAnnouncement() {
        api.lanterns = listOf(Lantern("1", "Hello from the stand-in", api.page("news")))
        val (a, f) = open()
        val b = f.binding!!
        // The announcement shows its text and is selected, which a TextView needs before its
        // marquee runs.
        await { b.tvMarquee.t == "Hello from the stand-in" && b.tvMarquee.isSelected }
        b.tvMarquee.performClick()
        val web = shadowOf(a).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component?.className)
        // The announcement URL travels in the WebActivity intent's extras.
        assertTrue(web.extras.toString().contains(api.page("news")))
        b.tvGoogle.performClick()
        assertEquals("https://www.google.com.hk", shadowOf(a).nextStartedActivity.dataString)
        b.ivBuy.performClick()
        assertEquals(BuyFlowActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        b.tvInvite.performClick()
        assertEquals(ShareCodeActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        b.llShare.performClick()
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Sharing goes through a chooser that wraps a send intent whose text contains the package
        // name.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(a.packageName))
    }

    @Test fun recommendedTabListsGroups_tapReportsThenLaunchesOrOpens() {
        val pkg = "com.example.local"
        // Installs a package with a launcher activity, so the app finds it installed and can
        // launch it.
        shadowOf(app.packageManager).apply {
            installPackage(PackageInfo().apply { packageName = pkg })
            val main = ComponentName(pkg, "$pkg.Main")
            addActivityIfNotPresent(main)
            addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        api.getApp = true
        // "Own installed" lists an absent package before the installed one and is still expected
        // to count as installed.
        api.ownApps = listOf(AppDetail("21", "Own installed", androidPackage = listOf("x.absent", pkg)),
            AppDetail("22", "Own web", httpUrl = api.page("old"), httpUrlNew = api.page("new")))
        api.publicApps = listOf(AppDetail("23", "Public web", httpUrl = api.page("old")))
        val (a, _) = open()
        await { a.binding.viewPager.adapter?.itemCount == 2 }
        // Recommended is the second page of the pager.
        a.binding.viewPager.currentItem = 1
        var list: ViewGroup? = null
        // ViewPager2 tags page fragments with "f" plus the item id, so "f1" is that page. Its five
        // rows are two group headers and three apps.
        await { list = a.supportFragmentManager.findFragmentByTag("f1")?.view?.findViewById(R.id.recycler_view)
            list?.childCount == 5 }
        val l = list!!
        row(l, str(R.string.app_group_1)); row(l, str(R.string.app_group_2))
        assertTrue(texts(row(l, "Own installed")).contains(str(R.string.open_btn)))
        assertTrue(texts(row(l, "Own web")).contains(str(R.string.download_btn)))

        // An installed app is launched after its click is reported.
        row(l, "Own installed").performClick()
        await { api.clicks.any { it.id == "21" && it.type == "app" } }
        assertEquals(pkg, shadowOf(a).nextStartedActivity.component?.packageName)
        // The button of a web app opens httpUrlNew, page("new"), when that is set.
        row(l, "Own web").findViewById<android.view.View>(R.id.tv_btn).performClick()
        assertEquals(api.page("new"), shadowOf(a).nextStartedActivity.dataString)
        // "Public web" has only httpUrl, so it opens page("old").
        row(l, "Public web").performClick()
        assertEquals(api.page("old"), shadowOf(a).nextStartedActivity.dataString)
        await { api.clicks.map { it.id }.containsAll(listOf("22", "23")) }

        // With checkActivities on, starting an activity that nothing resolves throws, and the app
        // reports that with its failure toast.
        shadowOf(app).checkActivities(true)            // no browser: the failure toast
        row(l, "Own web").performClick()
        assertEquals("无法打开链接", toast())

        // Pulling the recommended page must load getAdApp again.
        val loads = api.requests.count { it.code == "getAdApp" }
        pull(a.supportFragmentManager.findFragmentByTag("f1")!!.requireView() as SwipeRefreshLayout)
        await { api.requests.count { it.code == "getAdApp" } > loads }
    }
}
