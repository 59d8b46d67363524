/*
 * Drives the launcher screen from launch to MainActivity against the object from StandIn.start().
 * It covers loading and keeping the home page, failure with retry, going on with a kept home page,
 * the update dialog with download and install, and taking an invite code from the clipboard. setUp
 * resets the kept profile, line info, first-launch and upload-aff values before each test, so
 * earlier tests do not change the path taken. prefs opens a PreferenceStore and runs suspend calls
 * on it, and goesToMain waits for the screen to finish and checks what it started.
 */
package com.lorrolia.app.ui.splash

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import app.listeners.DownloadDialog
import com.google.gson.Gson
import com.lorrolia.app.LorroLiaApp
import com.lorrolia.app.data.model.ApkVersion
import com.lorrolia.app.data.model.FailHint
import com.lorrolia.app.ui.auth.StaticVal
import com.lorrolia.app.ui.main.MainActivity
import java.io.File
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import preferences.PreferenceStore
import stubs.api.ApiStandIn
import testutil.StandIn

/** The launcher screen against the API stand-in; the DataStore outlives each test, so its keys are reset. */
@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    lateinit var api: ApiStandIn
    /**
     * A getter returning the running application.
     */
    val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        api = StandIn.start()
        prefs { put(PreferenceStore.profileJsonKey, ""); put(PreferenceStore.lineInfoKey, "")
            put(PreferenceStore.isFirstLaunchKey, true); put(PreferenceStore.uploadAffKey, false) }
    }

    @After fun tearDown() = api.close()

    /**
     * Builds a new PreferenceStore on each call; runBlocking makes its suspend reads and writes
     * usable from plain test code.
     */
    fun <T> prefs(block: suspend PreferenceStore.() -> T): T = runBlocking { PreferenceStore(app, Gson()).block() }

    fun start(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    fun goesToMain(a: SplashActivity) {
        // Allows up to 30 seconds, since the splash can make several requests before it finishes.
        StandIn.waitUntil(30_000) { a.isFinishing }
        // The start is read from the application's shadow, where it is recorded.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test fun appStartsOnSplashLoadsAndKeepsHomePageThenOpensMain() {
        assertTrue(app is LorroLiaApp)
        val a = start()
        assertEquals("v2.8.0", a.binding.tvVersion.text.toString())
        assertEquals("加载配置...", a.binding.tvStatus.text.toString())
        goesToMain(a)
        // After a successful load, the home page JSON and the line info are kept and the
        // first-launch flag is cleared.
        assertTrue(prefs { get(PreferenceStore.profileJsonKey, "") }.contains("\"servers\""))
        assertTrue(prefs { get(PreferenceStore.lineInfoKey, "") }.startsWith("["))
        assertFalse(prefs { get(PreferenceStore.isFirstLaunchKey, true) })
        // A second launch with a kept profile still asks for homePage, so two such requests are
        // counted.
        goesToMain(start())
        assertEquals(2, api.requests.count { it.mod == "index" && it.code == "homePage" })
    }

    @Test fun unreachableServerShowsErrorAndRetryOrGoesOnWithKeptHomePage() {
        // Port 9 on the loopback address gives a failing connection, so the home page request
        // errors.
        app.getSharedPreferences("ant_vpn_sp", 0).edit().putString("sp_base_url", "http://127.0.0.1:9/").commit()
        val a = start()
        StandIn.waitUntil(30_000) { a.binding.btnRetry.visibility == View.VISIBLE }
        // The status text holds the error line followed by a URL on the next line.
        assertTrue(a.binding.tvStatus.text.matches(Regex("网络请求失败，请稍后重试\nhttps?://\\S+")))
        a.binding.btnRetry.performClick()
        // Retry hides itself at once and shows again only after the next failure.
        assertEquals(View.GONE, a.binding.btnRetry.visibility)
        StandIn.waitUntil(30_000) { a.binding.btnRetry.visibility == View.VISIBLE }
        // With a profile already kept, a fresh launch goes on to main even though the server still
        // fails.
        prefs { put(PreferenceStore.profileJsonKey, Gson().toJson(api.homePage(api.userFor("earlier")))) }
        goesToMain(start())
    }

    @Test fun offeredUpdateDownloadsAndKeepsApkOpensFailHintAndReportsFailure() {
        // An offered version with a download URL makes the splash show the update dialog.
        api.apkVersion = ApkVersion(version = "281", tips = "新版本说明", downloadUrl = api.baseUrl + "download/app.apk")
        api.upgradeFail = FailHint("升级失败", "查看帮助", api.page("upgrade"))
        val a = start()
        StandIn.waitUntil { ShadowDialog.getLatestDialog() is DownloadDialog }
        val d = ShadowDialog.getLatestDialog() as DownloadDialog
        assertEquals("新版本说明", d.findViewById<TextView>(R.id.tv_update_tips).text.toString())
        d.findViewById<View>(R.id.btn_update_download).performClick()
        val progress = d.findViewById<TextView>(R.id.tv_update_progress)
        // The APK is kept under filesDir/update and named after the version, so 281 gives
        // update_281.apk.
        val kept = File(app.filesDir, "update/update_281.apk")
        // The download is done once the progress text equals update_done formatted with the kept
        // file's path.
        StandIn.waitUntil { progress.text == app.getString(R.string.update_done, kept.absolutePath) }
        assertArrayEquals(api.apk, kept.readBytes())
        val install = shadowOf(app).nextStartedActivity             // handed to the system installer
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", install.action to install.type)
        // The APK is shared through the package's FileProvider URI, with read permission granted
        // to whatever handles it.
        assertEquals(FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", kept), install.data)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The fail hint opens the upgrade page given in upgradeFail.
        d.findViewById<View>(R.id.tv_update_fail_hint).performClick()
        assertEquals(api.page("upgrade"), shadowOf(app).nextStartedActivity.dataString)
        d.findViewById<View>(R.id.btn_update_cancel).performClick()
        goesToMain(a)

        // Points the download at a URL that fails; the new launch's dialog is told apart from d by
        // identity.
        api.apkVersion = api.apkVersion.copy(downloadUrl = api.baseUrl + "download/none.apk")
        start()
        StandIn.waitUntil { ShadowDialog.getLatestDialog() !== d }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_update_download).performClick()
        // A failed download shows a toast and leaves the download button enabled for another try.
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.str_apk_download_exception) }
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_update_download).isEnabled)   // try again
    }

    @Test fun inviteCodeOnClipboardIsKeptOnceForRegistration() {
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        val kept = app.getSharedPreferences("ant_vpn_prefs", 0)
        // The first launch keeps AFF1001 from the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", "AFF1001"))
        goesToMain(start())
        assertEquals("AFF1001", kept.getString(StaticVal.RCODE_IN, null))
        // A later code on the clipboard does not replace the kept one.
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", "AFF2002"))
        goesToMain(start())
        assertEquals("AFF1001", kept.getString(StaticVal.RCODE_IN, null))
    }
}
