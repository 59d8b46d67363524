package com.lorrolia.app.vpn

import java.net.Socket

/** Handles one accepted client connection. */
internal class ShadowsocksProxyStartClosure1x1(
    private val proxy: ShadowsocksProxy,
    private val client: Socket
) : () -> Unit {
    override fun invoke() {
        proxy.handleClient(client)
    }
}
