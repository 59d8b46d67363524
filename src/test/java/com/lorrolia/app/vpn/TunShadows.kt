package com.lorrolia.app.vpn

import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowParcelFileDescriptor

/** Robolectric cannot parse numeric addresses or establish a TUN: accept them and open a temp file. */
@Implements(VpnService.Builder::class)
class ShadowTunBuilder {
    @RealObject private lateinit var real: VpnService.Builder
    @Implementation fun addAddress(address: String, prefixLength: Int): VpnService.Builder = real
    @Implementation fun addRoute(address: String, prefixLength: Int): VpnService.Builder = real
    @Implementation fun addDnsServer(address: String): VpnService.Builder = real
    @Implementation fun establish(): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
}

/** getFd/detachFd need JDK internals Robolectric cannot reach here: the TUN fd is a fixed number. */
@Implements(ParcelFileDescriptor::class)
class ShadowTunFd : ShadowParcelFileDescriptor() {
    @Implementation public override fun getFd(): Int = 42
    @Implementation fun detachFd(): Int = getFd()
}
