/*
 * Exposes a fixed list of network interfaces through libbox's iterator interface, returning them
 * in list order, one per call to next.
 */
package com.lorrolia.app.vpn

import io.nekohasekai.libbox.NetworkInterface
import io.nekohasekai.libbox.NetworkInterfaceIterator

class ListNetworkInterfaceIterator(private val list: List<NetworkInterface>) : NetworkInterfaceIterator {
    private var index = 0
    override fun hasNext(): Boolean = index < list.size
    override fun next(): NetworkInterface = list[index++]
}
