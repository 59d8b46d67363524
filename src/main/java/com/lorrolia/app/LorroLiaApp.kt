package com.lorrolia.app

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import app.di.InjectableApplication
import app.retrofit.NotificationChannels
import app.update.UpdateChannelFactory
import dagger.hilt.android.HiltAndroidApp
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.SetupOptions
import com.lorrolia.app.util.LocaleHelper
import java.io.File
import live.qelky.chilvi.R
import timber.log.Timber

/**
 * The [LorroLiaApp] class represents the application singleton instance.
 *
 * This class is the entry point of the app and is responsible for initializing various services, managing the application lifecycle, etc.
 */
@HiltAndroidApp
class LorroLiaApp : InjectableApplication() {
  companion object {
    private var instance: LorroLiaApp? = null

    const val VPN_CHANNEL_ID = "vpn_channel"
    const val UPDATE_CHANNEL_ID = "update_channel"
  }

  override fun onCreate() {
    super.onCreate()
    instance = this

    initTimber()
    initLibbox()
    createNotificationChannels()
  }

  public override fun attachBaseContext(base: Context) {
    // The application receives the base context only after LocaleHelper.wrap has wrapped it.
    super.attachBaseContext(
      LocaleHelper.wrap(
        base,
      )
    )
  }

  /**
   * Initialize sing-box Libbox.
   */
  private fun initLibbox() {
    val workingDir = File(filesDir, "sing-box")
    // The mkdirs result is ignored; if it fails, setup is still attempted and any error is logged
    // below.
    if (!workingDir.exists()) workingDir.mkdirs()

    val setupOptions = SetupOptions().apply {
      basePath = filesDir.absolutePath
      workingPath = workingDir.absolutePath
      tempPath = cacheDir.absolutePath

      fixAndroidStack = true
    }
    // A setup failure is logged and swallowed, so the app still starts without libbox.
    try {
      Libbox.setup(setupOptions)
      Timber.i("Libbox initialized, version: ${Libbox.version()}")
    } catch (e: Exception) {
      Timber.e(e, "Failed to initialize libbox")
    }
  }

  /**
   * Create notification channels for the app.
   */
  private fun createNotificationChannels() {
    // Notification channels exist only from API 26; older versions skip this block.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val notificationManager = getSystemService(NotificationManager::class.java)

      // VPN service channel
      NotificationChannels.ensureInitialized()
      val vpnChannel = NotificationChannels.createChannel(
        getString(R.string.channel_name)
      ).apply {
        description = getString(R.string.channel_description)
      }
      // Creating a channel whose id already exists only updates its name and description, so
      // running this on every start is harmless.
      notificationManager.createNotificationChannel(vpnChannel)

      // App update channel
      NotificationChannels.ensureInitialized()
      val updateChannel = UpdateChannelFactory.create()
      notificationManager.createNotificationChannel(updateChannel)
    }
  }

  private fun initTimber() {}
}
