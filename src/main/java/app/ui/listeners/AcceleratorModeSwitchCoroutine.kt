/*
 * Saves the chosen mode, then restarts the VPN if it is currently connected, or only shows a
 * confirming toast if it is not. As a suspend (CoroutineScope) -> Unit, it can be passed straight
 * to a coroutine launch.
 */
package app.ui.listeners

import android.widget.Toast
import preferences.PreferenceStore
import com.lorrolia.app.ui.main.AcceleratorFragment
import com.lorrolia.app.vpn.VpnManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

internal class AcceleratorModeSwitchCoroutine internal constructor(private val fragment: AcceleratorFragment, private val enableGlobalMode: Boolean) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()
    suspend fun run() {
        // The preference is written before any disconnect, so the stored value has already changed
        // by the time connectVpn runs.
        fragment.viewModel.userPreferences.put(PreferenceStore.globalProxyKey, enableGlobalMode)
        val modeName = if (enableGlobalMode) "\u5168\u5c40\u6a21\u5f0f" else "\u667a\u80fd\u6a21\u5f0f"

        val connectedVpn = fragment.viewModel.vpnManager
        if (connectedVpn.vpnState.value == VpnManager.VpnState.CONNECTED) {
            Toast.makeText(fragment.requireContext(), "\u5207\u6362\u4e3a" + modeName + "\uff0c\u6b63\u5728\u91cd\u8fde...", Toast.LENGTH_SHORT).show()
            connectedVpn.disconnect()
            val vpnState = connectedVpn.vpnState
            // Suspends until the state flow emits DISCONNECTED. A fixed 300 ms pause follows
            // before connecting again.
            vpnState.first { state -> state == VpnManager.VpnState.DISCONNECTED }
            delay(300L)
            fragment.connectVpn()
        } else {
            Toast.makeText(fragment.requireContext(), "\u5df2\u5207\u6362\u4e3a" + modeName, Toast.LENGTH_SHORT).show()
        }
    }
}
