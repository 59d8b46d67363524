/*
 * Each call returns a new channel under the update channel id, named "App update", at default
 * importance.
 */
package app.update

import android.app.NotificationChannel
import android.app.NotificationManager
import com.lorrolia.app.LorroLiaApp

/** Builds the app-update notification channel. */
object UpdateChannelFactory {
    fun create() =
        NotificationChannel(LorroLiaApp.UPDATE_CHANNEL_ID, "App update", NotificationManager.IMPORTANCE_DEFAULT)
}
