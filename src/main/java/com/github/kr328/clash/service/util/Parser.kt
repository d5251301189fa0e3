/*
 * Wraps AES in ECB mode with PKCS5 padding, keyed from a string. It turns strings or bytes into
 * Base64 or Latin-1 ciphertext, and Base64 ciphertext back into text. Both ciphers are set up once
 * in init and reused by every call. Each method logs any exception and returns "".
 */
package com.github.kr328.clash.service.util

import org.apache.commons.codec.binary.Base64

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class Parser(key: String) {
    private val encryptCipher: Cipher
    private val decryptCipher: Cipher

    init {
        encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        decryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding")

        // The key string's default-charset bytes are the raw AES key, so they must be 16, 24 or 32
        // bytes long or init throws.
        encryptCipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
        decryptCipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
    }

    fun decrypt(s: String): String {
        return try {
            // Base64 is decoded before decrypting, and the plaintext bytes become a string in the
            // default charset.
            String(decryptCipher.doFinal(Base64.decodeBase64(s.toByteArray())))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun encrypt(s: String): String {
        return try {
            String(Base64.encodeBase64(encryptCipher.doFinal(s.toByteArray())))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun encrypt(bytes: ByteArray): String {
        return try {
            String(Base64.encodeBase64(encryptCipher.doFinal(bytes)))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun encryptRaw(bytes: ByteArray): String {
        return try {
            // ISO_8859_1 maps each ciphertext byte to one char, so the exact bytes can be
            // recovered from the string.
            String(encryptCipher.doFinal(bytes), Charsets.ISO_8859_1)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    companion object {
        // 声明一个常量字符串用于后续数据解密
        val KEY = "REPLACE_WITH_KEY"
    }
}
