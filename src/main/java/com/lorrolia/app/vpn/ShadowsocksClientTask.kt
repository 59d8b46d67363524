/*
 * Wraps one accepted socket as a thread body that passes it to ShadowsocksProxy.handleClient.
 */
package com.lorrolia.app.vpn

import java.net.Socket

/** Handles one accepted client connection. */
internal class ShadowsocksClientTask(
    private val proxy: ShadowsocksProxy,
    private val client: Socket
) : () -> Unit {
    override fun invoke() {
        proxy.handleClient(client)
    }
}
