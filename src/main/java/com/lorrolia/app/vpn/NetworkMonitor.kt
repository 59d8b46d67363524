/*
 * Tracks whether the device has a default network and emits networkChanged when connectivity
 * returns after a loss or when the default network's transport switches. start seeds
 * isNetworkAvailable from the active network, then registers one default-network callback whose
 * onAvailable, onCapabilitiesChanged and onLost update the shared state. stop unregisters that
 * callback and clears the remembered transport. The callback object is created once and reused, so
 * start and stop must alternate, and the isMonitoring flag enforces this.
 */
package com.lorrolia.app.vpn

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

import timber.log.Timber

/**
 * Monitors network availability and type changes using ConnectivityManager.
 * Emits [networkChanged] events when:
 * - Network becomes available again after being unavailable
 * - Network type changes (e.g., WiFi -> Cellular)
 */
@Singleton
class NetworkMonitor @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val _isNetworkAvailable = MutableStateFlow(false)
    val isNetworkAvailable: StateFlow<Boolean> = _isNetworkAvailable

    // Emits Unit when a network change is detected (type switch or restore from loss)
    private val _networkChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * tryEmit never suspends. With no collector the event is lost, and if a collector has not yet
     * taken the one buffered event, a further emission returns false and is dropped.
     */
    val networkChanged: SharedFlow<Unit> = _networkChanged

    private var isMonitoring = false
    /**
     * Null means no transport has been seen since start or since the last loss, so the next
     * capabilities callback only records the type.
     */
    private var previousNetworkType: Int? = null

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            Timber.d("Network available: %s", network)
            // Emits only on a change from false to true. For example, if start found no validated
            // connection, the first onAvailable after registration emits; if start found one, it
            // does not.
            val wasUnavailable = !_isNetworkAvailable.value
            _isNetworkAvailable.value = true
            if (wasUnavailable) {
                Timber.i("Network restored, emitting networkChanged event")
                _networkChanged.tryEmit(Unit)
            }
        }

        override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
            // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transports counts
            // as Wi-Fi; any other transport maps to -1.
            val currentType = when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkCapabilities.TRANSPORT_WIFI
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkCapabilities.TRANSPORT_CELLULAR
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkCapabilities.TRANSPORT_ETHERNET
                else -> -1
            }

            // Emit event when network type changes (not on first callback)
            val previous = previousNetworkType
            // For example, a previous TRANSPORT_WIFI and a current TRANSPORT_CELLULAR emit once,
            // while a repeated capabilities update on the same transport does not emit.
            if (previous != null && previous != currentType) {
                val prevName = transportName(previous)
                val currName = transportName(currentType)
                Timber.i("Network type changed: %s -> %s", prevName, currName)
                _networkChanged.tryEmit(Unit)
            }
            previousNetworkType = currentType
        }

        override fun onLost(network: Network) {
            Timber.d("Network lost: %s", network)
            _isNetworkAvailable.value = false
            // Clearing the type means a switch made through loss and restore emits once, from
            // onAvailable, and not again in onCapabilitiesChanged.
            previousNetworkType = null
        }
    }

    fun start() {
        if (isMonitoring) {
            Timber.w("NetworkMonitor is already monitoring")
            return
        }
        Timber.d("Starting network monitoring")

        // Requires both INTERNET and VALIDATED, so a network that is connected but not validated
        // starts as unavailable.
        _isNetworkAvailable.value = isCurrentlyConnected()

        try {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
            // Set only after registration succeeds, so start can be called again after a
            // SecurityException.
            isMonitoring = true
            Timber.i("Network monitoring started")
        } catch (e: SecurityException) {
            Timber.e(e, "Failed to register network callback \u2014 missing permission?")
        }
    }

    fun stop() {
        if (!isMonitoring) {
            Timber.w("NetworkMonitor is not monitoring")
            return
        }
        Timber.d("Stopping network monitoring")

        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (e: IllegalArgumentException) {
            Timber.w(e, "Network callback was not registered")
        }

        isMonitoring = false
        // Reset so the first capabilities callback after a new start is not compared with a
        // transport from an earlier session.
        previousNetworkType = null
        Timber.i("Network monitoring stopped")
    }

    private fun isCurrentlyConnected(): Boolean {
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    private fun transportName(transportType: Int): String = when (transportType) {
        NetworkCapabilities.TRANSPORT_WIFI -> "WiFi"
        NetworkCapabilities.TRANSPORT_CELLULAR -> "Cellular"
        NetworkCapabilities.TRANSPORT_ETHERNET -> "Ethernet"
        else -> "Unknown($transportType)"
    }
}
