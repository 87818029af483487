package com.dordanix.yuerduo.util

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

// DES/ECB/PKCS5Padding over UTF-8 text; the cipher text is upper-case hex so it can go into a URL
// query as it is. The server checks `token` params with the same key.
object DESUtil {
    const val key = "Yd7kQ2vR"

    private fun cipher(mode: Int, key: String): Cipher {
        val secret = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(key.toByteArray(Charsets.UTF_8)))
        return Cipher.getInstance("DES/ECB/PKCS5Padding").apply { init(mode, secret) }
    }

    fun encrypt(key: String, text: String): String =
        cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02X".format(it) }

    fun decrypt(key: String, hex: String): String {
        val bytes = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        return String(cipher(Cipher.DECRYPT_MODE, key).doFinal(bytes), Charsets.UTF_8)
    }
}
