package com.lorrolia.app.crypto

import app.network.HexByteFormatter
import java.security.MessageDigest

/**
 * Signs a request: lowercase hex MD5 of the encrypted data, the timestamp and the app secret.
 */
object SignHelper {
    private const val SECRET = "lorrolia-sign-secret"

    fun sign(data: String, timestamp: String): String =
        MessageDigest.getInstance("MD5").digest((data + timestamp + SECRET).toByteArray(Charsets.UTF_8))
            .joinToString("", transform = HexByteFormatter.HEX_FORMATTER)
}
