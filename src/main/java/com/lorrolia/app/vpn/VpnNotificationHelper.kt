/*
 * Builds the VPN's ongoing notification and keeps it updated with traffic figures.
 * createNotification makes a notification that opens MainActivity when tapped.
 * startTrafficNotifier collects VpnManager.trafficStats on the main thread and re-posts under the
 * same id with formatted rates and totals, which replaces the earlier notification rather than
 * adding one. trafficJob is the single shared collector: starting a new one cancels the previous
 * one, and stopTrafficNotifier ends it.
 */
package com.lorrolia.app.vpn

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.lorrolia.app.LorroLiaApp
import com.lorrolia.app.ui.main.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import live.qelky.chilvi.R
import util.formatBytes

/** The VPN's ongoing notification (id 1, the foreground one) and its traffic updates. */
object VpnNotificationHelper {
    private const val NOTIFICATION_ID = 1
    private var trafficJob: Job? = null

    fun createNotification(context: Context, serverName: String?, text: String? = null): Notification {
        // FLAG_UPDATE_CURRENT reuses the one PendingIntent for request code 0 and refreshes its
        // intent. Newer Android versions require a mutability flag, given here as FLAG_IMMUTABLE.
        val open = PendingIntent.getActivity(
            context, 0, Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        return NotificationCompat.Builder(context, LorroLiaApp.VPN_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_vpn_notification)
            .setContentTitle(serverName ?: context.getString(R.string.app_name))
            .setContentText(text ?: context.getString(R.string.vpn_connecting_status))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(open)
            .build()
    }

    /** Re-posts the notification with speeds and totals each time the traffic changes. */
    fun startTrafficNotifier(context: Context, vpnManager: VpnManager) {
        stopTrafficNotifier()
        val manager = context.getSystemService(NotificationManager::class.java)
        // The title is computed once at start, so selecting another server does not rename the
        // notification until the notifier restarts. Without a description the title is country -
        // city; with no selected server it is null, and the app name is shown.
        val serverName = vpnManager.selectedServer.value?.let { it.description ?: "${it.country} - ${it.city}" }
        trafficJob = CoroutineScope(Dispatchers.Main).launch {
            vpnManager.trafficStats.collect { s ->
                val text = context.getString(
                    R.string.vpn_traffic_notification, s.uplink.formatBytes(), s.downlink.formatBytes(),
                    s.uplinkTotal.formatBytes(), s.downlinkTotal.formatBytes()
                )
                manager.notify(NOTIFICATION_ID, createNotification(context, serverName, text))
            }
        }
    }

    fun stopTrafficNotifier() {
        trafficJob?.cancel()
        trafficJob = null
    }

    fun cancelNotification(context: Context) {
        context.getSystemService(NotificationManager::class.java).cancel(NOTIFICATION_ID)
    }
}
