/*
 * Robolectric tests of MainActivity's drawer entries, back handling, tabs, update check,
 * announcement and notification permission, each against a fresh api. Setup resets the node mode,
 * getApp flag and selected server in PreferenceStore, whose stored keys outlast a test. start
 * builds the activity, waits for a device user and an expiry text, and drains the intents startup
 * fired. resume cycles the lifecycle so the screen asks the server again. started clicks and polls
 * the looper until an intent shows up.
 */
package com.lorrolia.app.ui.main

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import app.listeners.DownloadDialog
import com.google.android.material.tabs.TabLayout
import com.lorrolia.app.data.model.ApkVersion
import com.lorrolia.app.ui.auth.LoginActivity
import com.lorrolia.app.ui.feedback.CustomerServiceActivity
import com.lorrolia.app.ui.invite.GiftCodeActivity
import com.lorrolia.app.ui.invite.ShareCodeActivity
import com.lorrolia.app.ui.message.MessageActivity
import com.lorrolia.app.ui.recharge.BuyFlowActivity
import com.lorrolia.app.ui.session.SessionActivity
import com.lorrolia.app.ui.settings.AboutUsActivity
import com.lorrolia.app.ui.settings.LanguageActivity
import com.lorrolia.app.ui.settings.SettingsActivity
import com.lorrolia.app.ui.web.WebActivity
import live.qelky.chilvi.R
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import preferences.PreferenceStore
import stubs.api.ApiStandIn
import testutil.StandIn

/** MainActivity's drawer, tabs and notices against the API stand-in (the DataStore outlives a test: keys are reset). */
@RunWith(RobolectricTestRunner::class)
class MainDrawerTest {
    lateinit var api: ApiStandIn
    /**
     * Kept so resume can drive pause, stop, start and resume on the same activity.
     */
    lateinit var c: ActivityController<MainActivity>
    val app get() = RuntimeEnvironment.getApplication()
    val a get() = c.get()
    val b get() = a.binding

    @Before fun startStandIn() {
        api = StandIn.start()
        prefs { put(PreferenceStore.nodeModeKey, "manual"); put(PreferenceStore.getAppKey, false); put(PreferenceStore.selectedServerKey, "") }
    }

    @After fun stopStandIn() = api.close()

    /**
     * Opens a new PreferenceStore each call and blocks on the suspend block, reading and writing
     * the same keys the activity uses.
     */
    fun <T> prefs(block: suspend PreferenceStore.() -> T): T = runBlocking { PreferenceStore(app, Gson()).block() }

    /** Idles the main looper, moving its clock on (coroutine delays, the drawer's close delay), until [cond] holds. */
    fun await(cond: () -> Boolean) = StandIn.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); cond() }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun start(intent: Intent? = null): MainActivity {
        c = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // Startup counts as done once api has created the device user and the view model has an
        // expiry text.
        await { api.users.isNotEmpty() && a.viewModel.userDisplayStateFlow.value.expireDesc.isNotEmpty() }
        // Empties the started-activity queue so started later sees only intents from its own
        // click.
        while (shadowOf(a).nextStartedActivity != null) Unit
        return a
    }

    fun resume() { c.pause().stop().start().resume() }

    /** Clicks [v] and returns the intent it starts (after the drawer's close delay and any coroutine). */
    fun started(v: View): Intent {
        v.performClick()
        var i: Intent? = null
        // Each poll moves the looper clock 100 ms, enough for the drawer's close delay before an
        // entry launches.
        await { i = shadowOf(a).nextStartedActivity; i != null }
        return i!!
    }

    /**
     * Only a dialog still showing counts; a dismissed latest dialog gives null.
     */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    fun message(d: Dialog) = d.findViewById<TextView>(android.R.id.message).text.toString()

    @Test fun menuOpensDrawer_backClosesIt_thenBackTwiceLeaves() {
        start()
        b.ivMenu.performClick()
        // The drawer moves only as computeScroll runs, so each poll calls it before checking the
        // open state.
        await { b.drawerLayout.computeScroll(); b.drawerLayout.isDrawerOpen(GravityCompat.START) }   // frames move it
        // With the drawer open, back only closes it and does not count toward leaving.
        a.onBackPressed()
        await { b.drawerLayout.computeScroll(); !b.drawerLayout.isDrawerOpen(GravityCompat.START) }
        assertFalse(a.isFinishing)
        repeat(2) {                                       // a second back after 2 s only warns again
            a.lastBackPressTime -= 2500                   // (the check reads the wall clock)
            ShadowToast.reset()
            a.onBackPressed()
            assertEquals("再按一次退出应用", toast())
            assertFalse(a.isFinishing)
        }
        // This back comes within the window after the last warning, so the activity finishes.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test fun drawerOffersLoginToANewAccount_showsThePhoneAfterLogin_andLoginAgainAfterLogout() {
        start()
        // A fresh device account reads Free, shows the no-inviter text and offers login in the
        // account line.
        assertEquals("Free", b.expireText.text.toString())
        assertEquals(a.getString(R.string.v2_left_acc_4), b.affText.text.toString())
        assertEquals(a.getString(R.string.left_login_hint), b.accountText.text.toString())
        // Tapping the username while logged out opens LoginActivity, which the test builds from
        // that intent and completes.
        val login = Robolectric.buildActivity(LoginActivity::class.java, started(b.tvDrawerUsername)).setup().get()
        login.binding.etUsername.setText("13812341234")
        login.binding.btnGetCode.performClick()
        await { api.smsCodes.containsKey("13812341234") }
        login.binding.etVerifyCode.setText(api.smsCodes.getValue("13812341234"))
        login.binding.btnLogin.performClick()
        await { login.isFinishing }
        // The inviter is set in api after login, so the drawer can show it only after resume asks
        // again.
        api.userByMobile("13812341234")!!.invitedBy = "1001"
        resume()
        // The phone is masked to its first three and last four digits.
        await { b.accountText.text.toString() == "138****1234" }
        assertEquals(a.getString(R.string.left_aff, "1001"), b.affText.text.toString())
        b.tvDrawerUsername.performClick()                 // logged in: nothing to open
        // A single 100 ms idle lets any click work run before checking that nothing started.
        await { true }
        assertNull(shadowOf(a).nextStartedActivity)

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.binding.tvLogout.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { shadowOf(settings).peekNextStartedActivity() != null }
        start(shadowOf(settings).nextStartedActivity)
        assertEquals(3, api.users.size)                   // a new device account
        assertEquals(a.getString(R.string.left_login_hint), b.accountText.text.toString())
        assertEquals(LoginActivity::class.java.name, started(b.tvDrawerUsername).component?.className)
    }

    @Test fun eachDrawerEntryReachesItsJob() {
        start()
        // The group entry reads its link from preferences, so the test waits until the server's
        // value is stored.
        await { prefs { get(PreferenceStore.groupUrlKey, "") } == api.groupUrl }
        val screens = listOf(b.tvMenuBuy to BuyFlowActivity::class.java, b.tvMenuShare to ShareCodeActivity::class.java,
            b.tvMenuGift to GiftCodeActivity::class.java, b.tvMenuCs to CustomerServiceActivity::class.java,
            b.tvMenuMsg to MessageActivity::class.java, b.tvMenuSession to SessionActivity::class.java,
            b.tvMenuLanguage to LanguageActivity::class.java, b.tvMenuAbout to AboutUsActivity::class.java,
            b.ivSettings to SettingsActivity::class.java)
        // Each entry must open its own screen; started takes one intent per click.
        for ((v, cls) in screens) assertEquals(cls.name, started(v).component?.className)
        // The gift entry opens GiftCodeActivity without extra_type, while the invite-code entry
        // passes extra_type 2.
        assertFalse(started(b.tvMenuGift).hasExtra("extra_type"))         // gift code
        val invite = started(b.tvInputCode)                                // enter an invite code
        assertEquals(GiftCodeActivity::class.java.name, invite.component?.className)
        assertEquals(2, invite.getIntExtra("extra_type", 0))
        val group = started(b.tvMenuGroup)
        // The group entry opens the stored link with ACTION_VIEW rather than a screen of the app.
        assertEquals(Intent.ACTION_VIEW, group.action)
        assertEquals(api.groupUrl, group.dataString)
        val faq = started(b.tvMenuFaq)
        assertEquals(WebActivity::class.java.name, faq.component?.className)
        // The FAQ opens WebActivity with the stored question URL among its extras, under whatever
        // key.
        assertTrue(faq.extras!!.keySet().any { faq.extras!!.get(it) == prefs { get(PreferenceStore.questionUrlKey, "") } })

        assertEquals(View.GONE, b.moreContainer.visibility)
        // llMenuMore toggles moreContainer between GONE and VISIBLE.
        b.llMenuMore.performClick()
        assertEquals(View.VISIBLE, b.moreContainer.visibility)
        b.llMenuMore.performClick()
        assertEquals(View.GONE, b.moreContainer.visibility)

        api.groupUrl = ""                                                  // no group link: the entry opens nothing
        resume()
        // The default "x" lets the wait pass only once the key holds empty text rather than being
        // absent.
        await { prefs { get(PreferenceStore.groupUrlKey, "x") }.isEmpty() }
        b.tvMenuGroup.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))   // the drawer's close delay, then the read
        // Thread.sleep gives real time to work not driven by the looper clock, and the idle then
        // runs whatever it posted.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test fun nodeMode_freeUserIsOfferedBuying_paidUserSwitches() {
        start()
        b.tvMenuNodeMode.performClick()
        await { dialog() != null }
        val offer = dialog() as AlertDialog
        // A free user gets an offer dialog. Its positive button opens BuyFlowActivity, and the
        // mode stays manual.
        assertEquals(a.getString(R.string.node_mode_free_hint), message(offer))
        assertEquals(BuyFlowActivity::class.java.name, started(offer.getButton(DialogInterface.BUTTON_POSITIVE)).component?.className)
        assertEquals("manual", prefs { get(PreferenceStore.nodeModeKey, "") })

        api.users.values.forEach { it.expiredAt = System.currentTimeMillis() / 1000 + 86400 }   // test code only
        resume()
        // An expiry one day ahead makes the user paid after resume; the wait reads isUserPaid from
        // preferences.
        await { prefs { isUserPaid() } }
        b.tvMenuNodeMode.performClick()
        // For a paid user each tap toggles the mode directly, auto then manual, with a matching
        // label, toast and stored flag.
        await { b.nodeModeLabel.text.toString() == a.getString(R.string.node_mode_auto_label) }
        assertEquals(a.getString(R.string.node_mode_switched_auto), toast())
        assertTrue(prefs { isAutoNodeMode() })
        b.tvMenuNodeMode.performClick()
        await { b.nodeModeLabel.text.toString() == a.getString(R.string.node_mode_manual_label) }
        assertEquals(a.getString(R.string.node_mode_switched_manual), toast())
        assertFalse(prefs { isAutoNodeMode() })
    }

    @Test fun checkForUpdate_upToDate_newVersionDialog_failure() {
        start()
        // The update entry quotes version 2.8.0.
        assertEquals(a.getString(R.string.v2_left_8, "2.8.0"), b.tvMenuUpdate.text.toString())
        b.tvMenuUpdate.performClick()
        // With api's default version, the check reports the app as up to date.
        await { toast() == "已是最新版本" }

        // Version 290 with isUpdate 1 makes the check open a DownloadDialog that carries that
        // version.
        api.apkVersion = ApkVersion(version = "290", isUpdate = 1, mstatus = "0", tips = "New", downloadUrl = api.baseUrl + "apk")
        b.tvMenuUpdate.performClick()
        await { dialog() is DownloadDialog }
        assertEquals("290", (dialog() as DownloadDialog).updateInfo.version)
        dialog()!!.dismiss()

        // With api closed, the check fails and a failure toast appears.
        api.close()
        b.tvMenuUpdate.performClick()
        await { toast() == "检查更新失败" }
    }

    @Test fun recommendedTabOnlyWhenServerSetsGetApp() {
        start()
        await { api.requests.any { it.code == "homePage" } }
        // Without getApp, the pager holds one page, the tabs are hidden and swiping is off.
        assertEquals(1, b.viewPager.adapter!!.itemCount)
        assertEquals(View.GONE, b.tabLayout.visibility)
        assertFalse(b.viewPager.isUserInputEnabled)

        // Setting getApp and resuming adds the recommended-app page, shows both tabs and turns
        // swiping on.
        api.getApp = true
        resume()
        await { b.viewPager.adapter!!.itemCount == 2 }
        assertEquals(View.VISIBLE, b.tabLayout.visibility)
        val tabs = (0 until b.tabLayout.tabCount).map { b.tabLayout.getTabAt(it)!!.text.toString() }
        assertEquals(listOf(a.getString(R.string.home_title), a.getString(R.string.recommend_app)), tabs)
        val selected = intArrayOf(android.R.attr.state_selected)       // readable on the blue toolbar
        // Selected tab text must be white, while the unselected colour must differ from it.
        assertEquals(Color.WHITE, b.tabLayout.tabTextColors!!.getColorForState(selected, 0))
        assertNotEquals(Color.WHITE, b.tabLayout.tabTextColors!!.defaultColor)
        assertTrue(b.viewPager.isUserInputEnabled)
    }

    @Test fun announcementFromApkVersionShowsOnce() {
        // mstatus "1" with a message makes startup show it as an announcement, with the # turned
        // into a line break.
        api.apkVersion = ApkVersion(version = "280", mstatus = "1", message = "Maintenance#Tonight")
        start()
        await { dialog() != null }
        assertEquals("Maintenance\nTonight", message(dialog()!!))
        dialog()!!.dismiss()
        resume()
        // After resume, a second home request has run, yet no dialog is showing and only one was
        // ever shown.
        await { api.requests.count { it.code == "home" } >= 2 }
        assertNull(dialog())
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test fun notificationPermissionAskedOnlyWhenNotGranted() {
        start()
        // The first start requests POST_NOTIFICATIONS; once it is granted, a new MainActivity
        // requests nothing.
        assertTrue(shadowOf(a).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(again).lastRequestedPermission)
    }
}
