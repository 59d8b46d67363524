package home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.view.ViewGroup
import app.listeners.AlertAdFragment
import app.listeners.ContentFragment
import com.lorrolia.app.data.model.AlertAd
import com.lorrolia.app.data.model.Lantern
import com.lorrolia.app.ui.recharge.BuyFlowActivity
import com.lorrolia.app.ui.web.WebActivity
import com.lorrolia.app.vpn.ShadowTunBuilder
import com.lorrolia.app.vpn.ShadowTunFd
import com.lorrolia.app.vpn.VpnManager.VpnState
import io.nekohasekai.libbox.CommandServer
import live.qelky.chilvi.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import preferences.PreferenceStore
import util.CoroutineLauncher

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTunBuilder::class, ShadowTunFd::class])
class HomeScreenTest : HomeTestBase() {

    @Test fun chooseServerConnectTrafficSwitchServerAndModeThenDisconnect() {
        val (a, f) = open()
        val b = f.binding!!
        val vpn = f.viewModel.vpnManager
        assertEquals(str(R.string.frag_home_choose_line), b.tvLocation.t)
        assertEquals(str(R.string.vpn_disconnected_status), b.tvStatus.t)
        await { b.tvTraffic.t == CoroutineLauncher.formatBytes(10L shl 30) }

        b.ivStart.performClick()                       // no server yet: prompt and the server list
        assertEquals(str(R.string.v2_home_choose), toast())
        pick(a, 0)
        await { b.tvLocation.t == "Local free" }

        b.ivStart.performClick()
        await { b.tvStatus.t == str(R.string.vpn_connecting_status) }
        runService()
        await { b.tvStatus.t == str(R.string.vpn_connected_status) }
        assertTrue(b.ivStart.isSelected)
        CommandServer.current().uplinkTotal = 2048
        CommandServer.current().downlinkTotal = 3L shl 20
        await { b.tvUpload.t == "2.00 KB" && b.tvDownload.t == "3.00 MB" }

        b.llLocation.performClick()                    // another server while connected: reconnect
        pick(a, 1)
        await { vpn.vpnState.value == VpnState.CONNECTING }
        assertEquals("切换线路，正在重连...", toast())
        runService()
        await { vpn.vpnState.value == VpnState.CONNECTED }

        b.switchGlobalMode.performClick()              // global mode: kept where the VPN reads it, reconnect
        await { vpn.vpnState.value == VpnState.CONNECTING }
        assertEquals("切换为全局模式，正在重连...", toast())
        assertTrue(prefs { get(PreferenceStore.globalProxyKey, false) })
        runService()
        await { vpn.vpnState.value == VpnState.CONNECTED }

        b.ivStart.performClick()
        await { b.tvStatus.t == str(R.string.vpn_disconnected_status) }
        val reopened = open().second.binding!!.switchGlobalMode
        await { reopened.isChecked }                   // shown as kept on opening
        reopened.performClick()                        // while disconnected: kept, with its toast
        await { toast() == "已切换为智能模式" }
        assertFalse(prefs { get(PreferenceStore.globalProxyKey, true) })
    }

    @Test fun savedServerAutoConnectsOnceAfterConsent_deniedConsentToasts() {
        prefs { put(PreferenceStore.selectedServerKey, serverJson(0)) }
        ShadowVpnService.setPrepareResult(Intent("vpn.consent"))
        val (a, f) = open()
        val vpn = f.viewModel.vpnManager
        val consent = shadowOf(a).nextStartedActivityForResult    // auto-connect asks for consent
        assertEquals("vpn.consent", consent.intent.action)
        shadowOf(a).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        await { toast() == str(R.string.vpn_permission_denied) }

        f.binding!!.ivStart.performClick()
        val again = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(again.intent, Activity.RESULT_OK, null)
        await { vpn.vpnState.value == VpnState.CONNECTING }
        runService()
        await { vpn.vpnState.value == VpnState.CONNECTED }
        f.binding!!.ivStart.performClick()
        await { vpn.vpnState.value == VpnState.DISCONNECTED }
        assertNull(generateSequence { shadowOf(a).nextStartedActivityForResult }.firstOrNull { it.intent.action == "vpn.consent" })
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test fun refreshAndDailyCheckIn() {
        val (a, f) = open()
        val b = f.binding!!
        api.requests.clear()
        b.ivRefresh.performClick()
        await { api.requests.any { it.mod == "user" && it.code == "transfer" } }
        api.requests.clear()
        pull(b.swipeRefresh)
        await { api.requests.map { it.code }.containsAll(listOf("transfer", "home")) && !b.swipeRefresh.isRefreshing }

        assertEquals(View.VISIBLE, b.btnSignIn.visibility)
        b.btnSignIn.performClick()
        await { b.btnSignIn.visibility == View.GONE }
        assertEquals(1, api.signIns.size)
        assertEquals(1, prefs { get(PreferenceStore.isSignKey, 0) })
        b.btnSignIn.performClick()
        assertEquals(str(R.string.sign_in_done), toast())
        assertEquals(1, api.signIns.size)
    }

    @Test fun alertAdShowsItsImage_closeDismisses_tapReportsAndOpens() {
        api.alertAd = AlertAd(show = true, img = "android.resource://${app.packageName}/${R.drawable.ic_airplane}",
            url = api.page("ad"), id = "9")
        for (tap in listOf(false, true)) {
            val (a, f) = open()
            var dialog: AlertAdFragment? = null
            await { dialog = f.shown("AlertAdDialog") as AlertAdFragment?
                dialog?.view?.findViewById<ImageView>(R.id.iv_ad_image)?.drawable != null }
            dialog!!.requireView().findViewById<View>(if (tap) R.id.iv_ad_image else R.id.iv_close).performClick()
            await { f.shown("AlertAdDialog") == null }
            if (tap) {
                await { api.clicks.any { it.id == "9" && it.type == "alert" } }
                assertEquals(api.page("ad"), shadowOf(a).nextStartedActivity.dataString)
            } else assertTrue(api.clicks.isEmpty())
        }
    }

    @Test fun connectWithPopAdsShowsRecommendedApps() {
        api.popAdsWhenConnect = true
        api.ownApps = api.ownApps.map { it.copy(httpUrl = api.page("app")) }
        val (a, f) = open()
        await { f.viewModel.popAds }
        f.binding!!.llLocation.performClick()
        pick(a, 0)
        await { f.viewModel.vpnManager.selectedServer.value != null }
        f.binding!!.ivStart.performClick()
        var dialog: ContentFragment? = null
        await { dialog = f.shown("AppInfoDialog") as ContentFragment?
            dialog?.view?.findViewById<ViewGroup>(R.id.rv_apps)?.childCount == 1 }
        val list = dialog!!.requireView().findViewById<ViewGroup>(R.id.rv_apps)
        val item = row(list, "Local app")
        assertTrue(texts(item).contains(str(R.string.download_btn)))
        item.performClick()
        await { api.clicks.any { it.id == "11" && it.type == "app" } }
        assertEquals(api.page("app"), shadowOf(a).nextStartedActivity.dataString)
        dialog!!.requireView().findViewById<View>(R.id.iv_close).performClick()
        await { f.shown("AppInfoDialog") == null }
    }

    @Test fun googleBuyShareAndAnnouncement() {
        api.lanterns = listOf(Lantern("1", "Hello from the stand-in", api.page("news")))
        val (a, f) = open()
        val b = f.binding!!
        await { b.tvMarquee.t == "Hello from the stand-in" && b.tvMarquee.isSelected }
        b.tvMarquee.performClick()
        val web = shadowOf(a).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component?.className)
        assertTrue(web.extras.toString().contains(api.page("news")))
        b.tvGoogle.performClick()
        assertEquals("https://www.google.com.hk", shadowOf(a).nextStartedActivity.dataString)
        b.ivBuy.performClick()
        assertEquals(BuyFlowActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        b.llShare.performClick()
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(a.packageName))
    }
}
