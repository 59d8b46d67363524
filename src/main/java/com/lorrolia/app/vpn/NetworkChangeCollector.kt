/*
 * Forwards every emitted network-change signal to the VPN manager's handleNetworkChanged.
 */
package com.lorrolia.app.vpn

import kotlinx.coroutines.flow.FlowCollector

class NetworkChangeCollector(private val manager: VpnManager) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        manager.handleNetworkChanged()
    }
}
