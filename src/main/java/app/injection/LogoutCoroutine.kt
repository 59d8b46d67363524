package app.injection

import android.content.Intent
import com.lorrolia.app.ui.main.MainActivity
import com.lorrolia.app.ui.settings.SettingsActivity
import kotlinx.coroutines.CoroutineScope
import preferences.PreferenceStore

/**
 * Logs out (LogoutConfirmListener): there is no logout request, so the kept user data is cleared and the device id
 * dropped (the next request makes a new one), then the app restarts into MainActivity.
 */
class LogoutCoroutine(private val activity: SettingsActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.apiRepository.saveUuid(null)
        val prefs = activity.userPreferences
        listOf(
            PreferenceStore.userIdKey, PreferenceStore.successTokenKey, PreferenceStore.userAffKey,
            PreferenceStore.affCodeKey, PreferenceStore.subAffKey, PreferenceStore.roleIdKey,
            PreferenceStore.usernameKey, PreferenceStore.isMobileKey, PreferenceStore.invitedByKey,
            PreferenceStore.vipDayKey, PreferenceStore.expireDescKey
        ).forEach { prefs.put(it, "") }
        prefs.put(PreferenceStore.expiredAtKey, 0L)
        activity.startActivity(Intent(activity, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
    }
}
