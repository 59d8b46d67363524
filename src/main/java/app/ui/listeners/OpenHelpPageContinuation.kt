package app.ui.listeners

import com.lorrolia.app.ui.main.MainActivity
import com.lorrolia.app.ui.web.WebActivity
import live.qelky.chilvi.R

/**
 * Open Help page continuation (sidebar).
 * Nothing is opened while no URL is stored.
 */
class OpenHelpPageContinuation(private val activity: MainActivity) {

    suspend fun invokeSuspend() {
        val helpUrl = activity.userPreferences.get(preferences.PreferenceStore.questionUrlKey, "")
        if (helpUrl.isNotEmpty()) {
            WebActivity.open(activity, helpUrl, activity.getString(R.string.v2_left_9))
        }
    }
}
