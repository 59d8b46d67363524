/*
 * Checks the settings entries, the about page, the per-app choice kept in PreferenceStore, logout
 * and language choice under Robolectric. Screens are driven by clicks and judged by the next
 * started activity, toasts, dialogs, and what ends up in PreferenceStore or in the ant_vpn_sp
 * preferences. Saves and restarts complete asynchronously, so results are polled with
 * StandIn.waitUntil. The language test also starts StandIn to read the language carried by a later
 * request.
 */
package com.lorrolia.app.ui.settings

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lorrolia.app.ui.main.MainActivity
import com.lorrolia.app.ui.recharge.BuyFlowActivity
import kotlin.concurrent.thread
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import preferences.PreferenceStore
import testutil.StandIn

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the preferences anew rather than holding one instance.
     */
    private val sp get() = app.getSharedPreferences("ant_vpn_sp", Context.MODE_PRIVATE)

    /**
     * nextStartedActivity removes the intent it returns, so each call checks the activity started
     * by the click just before it.
     */
    private fun started(a: android.app.Activity) = shadowOf(a).nextStartedActivity.component!!.className

    @Test
    fun settingsEntries_about_appManagerKeepsChoice() {
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        s.binding.tvLanguage.performClick()
        assertEquals(LanguageActivity::class.java.name, started(s))
        s.binding.tvCheckUpdate.performClick()
        // Checking for updates here only shows a toast; no screen opens.
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())
        s.binding.tvAbout.performClick()
        assertEquals(AboutUsActivity::class.java.name, started(s))
        s.binding.tvAppManager.performClick()
        assertEquals(AppManagerActivity::class.java.name, started(s))
        s.binding.ivBack.performClick()
        assertTrue(s.isFinishing)

        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("Chilvi", about.binding.tvAppName.text.toString())
        assertTrue(about.binding.tvVersion.text.toString().contains("2.8.0"))

        // Three labelled packages give the app list known rows; each package name is the lowercase
        // label, for example Alpha becomes com.example.alpha.
        for (name in listOf("Alpha", "Beta", "Gamma")) shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.${name.lowercase()}"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.${name.lowercase()}"; nonLocalizedLabel = name }
        })
        // Lays the list out and maps each row's label to its CheckBox; it assumes every row view
        // is a CheckBox whose text is the app label.
        fun rows(a: AppManagerActivity): Map<String, CheckBox> {
            val rv = a.binding.rvAppList
            rv.measure(1080 or (1 shl 30), 1920 or (1 shl 30)); rv.layout(0, 0, 1080, 1920)
            return (0 until rv.childCount).map { rv.getChildAt(it) as CheckBox }.associateBy { it.text.toString() }
        }
        val apps = Robolectric.buildActivity(AppManagerActivity::class.java).setup()
        rows(apps.get()).getValue("Alpha").performClick()
        rows(apps.get()).getValue("Beta").performClick()
        // Rebinding every row shows that the ticks are held in the adapter's data, not only in the
        // row views.
        apps.get().binding.rvAppList.adapter!!.notifyDataSetChanged()
        assertEquals(listOf(true, true, false), listOf("Alpha", "Beta", "Gamma").map { rows(apps.get()).getValue(it).isChecked })
        // Reads the saved set of package names; runBlocking is needed because the store's get
        // suspends.
        fun kept() = runBlocking { apps.get().userPreferences.get(PreferenceStore.appPackagesKey, emptySet()) }
        apps.pause().stop().destroy()                     // left, then opened again: the same two ticked
        // The save can complete after destroy, so it is polled rather than read at once.
        StandIn.waitUntil { kept() == setOf("com.example.alpha", "com.example.beta") }
        val reopened = Robolectric.buildActivity(AppManagerActivity::class.java).setup()
        val again = rows(reopened.get())
        assertEquals(listOf(true, true, false), listOf("Alpha", "Beta", "Gamma").map { again.getValue(it).isChecked })

        // left while a main-thread save is still queued: leaving does not wait for it, and the ticks are kept
        again.getValue("Beta").performClick(); again.getValue("Gamma").performClick()
        // Queues another write to the same store from the main thread before the screen is left.
        MainScope().launch { reopened.get().userPreferences.put(PreferenceStore.transferEnableKey, 1L) }
        shadowOf(Looper.getMainLooper()).idle()
        val testThread = Thread.currentThread()
        // If destroy blocks the test thread for 10 seconds, the watchdog interrupts it so the test
        // fails instead of hanging; interrupting the watchdog afterwards ends its sleep, and the
        // caught exception lets it exit quietly.
        val watchdog = thread { try { Thread.sleep(10_000); testThread.interrupt() } catch (_: InterruptedException) {} }
        reopened.pause().stop().destroy()
        watchdog.interrupt()
        StandIn.waitUntil { kept() == setOf("com.example.alpha", "com.example.gamma") }
        val third = rows(Robolectric.buildActivity(AppManagerActivity::class.java).setup().get())
        assertEquals(listOf(true, false, true), listOf("Alpha", "Beta", "Gamma").map { third.getValue(it).isChecked })
    }

    @Test
    fun logout_cancelKeeps_okClearsUserDataAndRestarts() {
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Stores a username and a uuid so logout has something to clear.
        runBlocking { s.userPreferences.put(PreferenceStore.usernameKey, "alice") }
        sp.edit().putString("sp_uuid", "0123456789abcdef0123456789abcdef").commit()
        // Each call opens a fresh confirmation dialog and checks its message before returning it.
        fun dialog(): AlertDialog {
            s.binding.tvLogout.performClick()
            return (ShadowDialog.getLatestDialog() as AlertDialog).also {
                assertEquals("确定要退出登录吗？", it.findViewById<TextView>(android.R.id.message)!!.text.toString())
            }
        }
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Cancelling leaves the username untouched.
        assertEquals("alice", runBlocking { s.userPreferences.get(PreferenceStore.usernameKey, "") })

        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StandIn.waitUntil { shadowOf(s).peekNextStartedActivity() != null }
        val restart = shadowOf(s).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // The restart clears the task, so nothing from before logout stays on the back stack.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // With x as the default, an absent key would fail here; the check passes only when the
        // username reads back as an empty string.
        assertEquals("", runBlocking { s.userPreferences.get(PreferenceStore.usernameKey, "x") })
        // The uuid entry is removed from the plain preferences as well.
        assertEquals(null, sp.getString("sp_uuid", null))
    }

    @Test
    fun chooseLanguage_keptRestartsIntoMainInThatLanguage_requestsCarryIt() {
        val standIn = StandIn.start()
        val l = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        val rv = l.binding.rvLanguages
        // Lays the list out so its rows exist and the English row can be found by its text.
        rv.measure(1080 or (1 shl 30), 1920 or (1 shl 30)); rv.layout(0, 0, 1080, 1920)
        (0 until rv.childCount).map { rv.getChildAt(it) as TextView }.single { it.text == "English" }.performClick()
        StandIn.waitUntil { shadowOf(l).peekNextStartedActivity() != null }
        val restart = shadowOf(l).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // The choice is written to both language keys of ant_vpn_sp and, as checked below, to
        // PreferenceStore.
        assertEquals("en" to "en", sp.getString("app_language", null) to sp.getString("sp_language", null))
        assertEquals("en", runBlocking { l.userPreferences.get(PreferenceStore.languageKey, "") })

        // Building MainActivity from the restart intent shows its menu text in the chosen
        // language.
        val main = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        assertEquals("Language", main.binding.tvMenuLanguage.text.toString())
        // A plan screen built afterwards sends getPriceList, whose JSON must carry the chosen
        // language.
        Robolectric.buildActivity(BuyFlowActivity::class.java).setup()
        StandIn.waitUntil { standIn.requests.any { it.code == "getPriceList" } }
        assertEquals("en", standIn.requests.first { it.code == "getPriceList" }.json.get("language").asString)
        standIn.close()
    }
}
