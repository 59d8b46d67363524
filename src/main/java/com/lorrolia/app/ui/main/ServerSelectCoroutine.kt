/*
 * Parses a server chosen on another screen from JSON and makes it the VpnManager's selected
 * server. If a connection is up, it disconnects and then connects again through the fragment. Any
 * exception is caught inside invoke and ends it quietly.
 */
package com.lorrolia.app.ui.main

import android.widget.Toast

import com.lorrolia.app.data.model.ServerNode
import com.lorrolia.app.vpn.VpnManager.VpnState
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

class ServerSelectCoroutine(
    val serverJson: String,
    val fragment: AcceleratorFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val gson = Gson()
            val server = gson.fromJson(serverJson, ServerNode::class.java)
            val vpnManager = fragment.viewModel.vpnManager
            vpnManager.setSelectedServer(server!!)
            // An active connection is restarted on the newly selected server
            if (vpnManager.vpnState.value == VpnState.CONNECTED) {
                Toast.makeText(fragment.requireContext(), "切换线路，正在重连...", Toast.LENGTH_SHORT).show()
                vpnManager.disconnect()
                // Suspends until the state actually reaches DISCONNECTED, then pauses 300 ms
                // before reconnecting.
                vpnManager.vpnState.first { it == VpnState.DISCONNECTED }
                delay(300)
                fragment.connectVpn()
            }
        } catch (e: Exception) {
        }
    }
}
