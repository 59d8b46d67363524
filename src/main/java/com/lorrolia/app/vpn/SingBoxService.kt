/*
 * Runs the sing-box engine inside an Android VPN service and reports its lifecycle to
 * VpnManager.serviceCallback. onStartCommand reads the config from the intent, goes foreground,
 * then calls startEngine, which creates the platform interface and libbox command server and loads
 * the config. The companion keeps the running instance and a running flag in volatile fields, so
 * resetNetwork and wake can reach the command server from anywhere, and do nothing when no engine
 * is up. Teardown always goes through stopEngine, reached from onDestroy or from startEngine
 * before a restart.
 */
package com.lorrolia.app.vpn

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.content.pm.ServiceInfo
import io.nekohasekai.libbox.CommandServer
import io.nekohasekai.libbox.CommandServerHandler
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.OverrideOptions
import io.nekohasekai.libbox.SystemProxyStatus
import timber.log.Timber

class SingBoxService : VpnService(), CommandServerHandler {

    private var platformInterface: BoxPlatformInterface? = null
    private var commandServer: CommandServer? = null

    companion object {
        const val EXTRA_CONFIG = "config_content"
        const val EXTRA_SERVER_NAME = "server_name"

        @Volatile
        private var instance: SingBoxService? = null

        @Volatile
        private var _isRunning: Boolean = false

        val isRunning: Boolean
            get() = _isRunning

        fun getInstance(): SingBoxService? = instance

        /**
         * Exceptions are logged and swallowed, so callers never see a failure.
         */
        fun resetNetwork() {
            getInstance()?.let { service ->
                try {
                    service.commandServer?.let { server ->
                        Timber.i("Resetting network in sing-box")
                        server.resetNetwork()
                    }
                } catch (e: Exception) {
                    Timber.w(e, "Failed to reset network")
                }
            }
        }

        fun wake() {
            getInstance()?.let { service ->
                try {
                    service.commandServer?.let { server ->
                        Timber.i("Waking sing-box command server")
                        server.wake()
                    }
                } catch (e: Exception) {
                    Timber.w(e, "Failed to wake command server")
                }
            }
        }
    }

    private fun startEngine(configContent: String) {
        // Tears down any earlier engine first, so a second start command replaces the old command
        // server and tun rather than leaking them.
        stopEngine()

        Timber.i("Starting sing-box engine...")

        val pi = BoxPlatformInterface(this)
        platformInterface = pi

        val server = Libbox.newCommandServer(this, pi)
        commandServer = server

        server.start()
        Timber.i("CommandServer started")

        val overrideOptions = OverrideOptions()
        server.startOrReloadService(configContent, overrideOptions)
        Timber.i("sing-box service started with config")

        // If any earlier step throws, instance and _isRunning stay unchanged; onStartCommand then
        // reports the error and calls stopSelf, and onDestroy's stopEngine releases whatever had
        // been assigned.
        _isRunning = true
        instance = this

        VpnManager.serviceCallback?.onServiceConnected()
    }

    private fun stopEngine() {
        try {
            commandServer?.let { server ->
                try {
                    server.closeService()
                } catch (e: Exception) {
                    Timber.w(e, "Error closing service")
                }
                try {
                    server.close()
                } catch (e: Exception) {
                    Timber.w(e, "Error closing command server")
                }
            }
            commandServer = null

            platformInterface?.closeTun()
            platformInterface = null
        } catch (e: Exception) {
            Timber.e(e, "Error stopping engine")
        }
    }

    /**
     * Invoked by the engine itself; after stopSelf, onDestroy runs stopEngine and calls
     * onServiceDisconnected again.
     */
    override fun serviceStop() {
        Timber.i("serviceStop called by sing-box")
        _isRunning = false
        VpnManager.serviceCallback?.onServiceDisconnected(null)
        stopSelf()
    }

    override fun serviceReload() {
        Timber.i("serviceReload called by sing-box")
    }

    /**
     * Always reports the system proxy as unavailable and disabled; setSystemProxyEnabled ignores
     * requests to change it.
     */
    override fun getSystemProxyStatus(): SystemProxyStatus {
        return SystemProxyStatus().apply {
            setAvailable(false)
            setEnabled(false)
        }
    }

    override fun setSystemProxyEnabled(enabled: Boolean) {}

    override fun writeDebugMessage(message: String) {
        Timber.i("sing-box debug: $message")
    }

    override fun onDestroy() {
        Timber.i("SingBoxService onDestroy")
        // The engine is stopped before instance is cleared, so until then companion calls can
        // still reach the command server being closed.
        stopEngine()
        _isRunning = false
        instance = null
        VpnManager.serviceCallback?.onServiceDisconnected(null)
        stopForeground(STOP_FOREGROUND_REMOVE)
        VpnNotificationHelper.cancelNotification(this)
        super.onDestroy()
    }

    override fun onRevoke() {
        Timber.i("SingBoxService onRevoke (VPN permission revoked)")
        _isRunning = false
        // This path passes a reason string, whereas serviceStop and onDestroy pass null.
        VpnManager.serviceCallback?.onServiceDisconnected("VPN permission revoked")
        stopSelf()
        super.onRevoke()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Android restarts a START_STICKY service with a null intent, and with no config to load,
        // such a restart just stops.
        if (intent == null) {
            stopSelf()
            return Service.START_NOT_STICKY
        }

        val configContent = intent.getStringExtra(EXTRA_CONFIG)
        if (configContent.isNullOrEmpty()) {
            Timber.w("No config content provided")
            stopSelf()
            return Service.START_NOT_STICKY
        }

        val serverName = intent.getStringExtra(EXTRA_SERVER_NAME)
        val notification = VpnNotificationHelper.createNotification(this, serverName)
        // On Android Q and later, the foreground type comes from the manifest; foreground starts
        // before the engine so the notification is up while the config loads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                1,
                notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST
            )
        } else {
            startForeground(1, notification)
        }

        try {
            startEngine(configContent)
        } catch (e: Exception) {
            Timber.e(e, "Failed to start sing-box engine")
            VpnManager.serviceCallback?.onServiceError(e.message ?: "Unknown error")
            stopSelf()
            return Service.START_NOT_STICKY
        }

        return Service.START_STICKY
    }
}
