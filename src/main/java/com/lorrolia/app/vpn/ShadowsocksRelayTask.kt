package com.lorrolia.app.vpn

import java.io.InputStream
import java.io.OutputStream

/**
 * Relays decrypted data from the remote stream to the client, first skipping
 * the WebSocket handshake response when the transport needs it.
 */
internal class ShadowsocksRelayTask(
    private val needsWs: Boolean, private val proxy: ShadowsocksProxy, private val rIn: InputStream, private val cOut: OutputStream, private val decState: ShadowsocksProxy.DecryptState
) : () -> Unit {
    override fun invoke() {
        if (needsWs) proxy.skipWebSocketResponse(rIn)
        proxy.relayDecrypt(rIn, cOut, decState)
    }
}
