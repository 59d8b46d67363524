/*
 * Suspend block that updates the fragment's failover queue from its view model's VpnManager, then
 * connects that same manager.
 */
package com.lorrolia.app.ui.main

import kotlinx.coroutines.CoroutineScope

class VpnPermissionCoroutine(private val fragment: AcceleratorFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.updateFailoverQueue(fragment.viewModel.vpnManager)
        fragment.viewModel.vpnManager.connect()
    }
}
