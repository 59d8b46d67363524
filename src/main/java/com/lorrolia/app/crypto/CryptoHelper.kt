package com.lorrolia.app.crypto

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the request `data` field and decrypts the response `data` field:
 * AES/CBC/PKCS5Padding with the app's fixed key and IV, Base64 (NO_WRAP) on the wire.
 */
object CryptoHelper {
    private val KEY = "lorrolia-api-k16".toByteArray(Charsets.UTF_8)
    private val IV = "lorrolia-api-iv6".toByteArray(Charsets.UTF_8)

    private fun cipher(mode: Int): Cipher =
        Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(mode, SecretKeySpec(KEY, "AES"), IvParameterSpec(IV)) }

    /** Returns null when encryption fails. */
    fun encrypt(plain: String): String? = try {
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    } catch (e: Exception) {
        null
    }

    /** Returns null when the input is not Base64 or does not decrypt with the app's key. */
    fun decrypt(cipherText: String): String? = try {
        String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }
}
