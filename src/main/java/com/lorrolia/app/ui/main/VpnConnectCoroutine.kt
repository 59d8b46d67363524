/*
 * Packages a VpnManager connect call as a suspend function of CoroutineScope, ignoring the scope
 * argument.
 */
package com.lorrolia.app.ui.main

import com.lorrolia.app.vpn.VpnManager
import kotlinx.coroutines.CoroutineScope

class VpnConnectCoroutine(private val manager: VpnManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager.connect()
    }
}
