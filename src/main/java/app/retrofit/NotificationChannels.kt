/*
 * The channel uses the app's VPN channel id, the caller's name and low importance;
 * ensureInitialized does nothing.
 */
package app.retrofit

import android.app.NotificationChannel
import android.app.NotificationManager
import com.lorrolia.app.LorroLiaApp

/** Builds the VPN service notification channel. */
object NotificationChannels {
    fun ensureInitialized() {}

    fun createChannel(name: String) =
        NotificationChannel(LorroLiaApp.VPN_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW)
}
