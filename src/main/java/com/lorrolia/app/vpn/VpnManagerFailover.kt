/*
 * Calls attemptFailover only when auto node mode is enabled.
 */
package com.lorrolia.app.vpn

suspend fun VpnManager.failoverIfAutoNodeMode() {
    if (userPreferences.isAutoNodeMode()) {
        attemptFailover()
    }
}
