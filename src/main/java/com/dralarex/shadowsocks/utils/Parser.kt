/*
 * Wraps AES in ECB mode with PKCS5 padding. It turns strings and byte arrays into Base64 or raw
 * ciphertext, and turns Base64 back into text. One cipher per direction is set up once in the
 * constructor and reused by every call. Any failure is printed and returns an empty string.
 */
package com.dralarex.shadowsocks.utils

import com.dralarex.shadowsocks.FobSs
import com.dralarex.shadowsocks.log.CommonLog
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.apache.commons.codec.binary.Base64

class Parser(key: String){

    /**
     ** 加密用的Key
     ** 此处使用AES-128-ECB加密模式，key需要为16位。
     */
    companion object {
        val KEY = "AES_KEY_16_BYTES"
    }

    private val encryptCipher: Cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    private val decryptCipher: Cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")

    init {
        // The key's bytes must be 16, 24 or 32 long for AES. Otherwise init throws and the Parser
        // cannot be constructed.
        encryptCipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
        decryptCipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
    }

    fun decrypt(input: String): String {
        try {
            return String(decryptCipher.doFinal(Base64.decodeBase64(input.toByteArray())))
        } catch (e: Exception) {
            FobSs.commonLog.logEvent(CommonLog.DECRYPT) {
                param(CommonLog.DECRYPT_ERROR_INFO, "error: ${e.message} input: $input")
            }
            e.printStackTrace()
        }
        return ""
    }

    fun encrypt(input: String): String {
        try {
            // Padding rounds the ciphertext up to a multiple of 16 bytes, so 5 input bytes give 16
            // bytes and 24 Base64 chars.
            return String(Base64.encodeBase64(encryptCipher.doFinal(input.toByteArray())))
        }catch (e: Exception) {
            FobSs.commonLog.logEvent(CommonLog.ENCRYPT) {
                param(CommonLog.ENCRYPT_ERROR_INFO, "error: ${e.message}")
            }
            e.printStackTrace()
        }
        return ""
    }

    fun encrypt(input: ByteArray): String {
        try {
            return String(Base64.encodeBase64(encryptCipher.doFinal(input)))
        }catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun encryptRaw(input: ByteArray): String {
        try {
            // ISO-8859-1 maps each byte to exactly one char, so the string keeps the ciphertext's
            // length and byte values.
            return String(encryptCipher.doFinal(input), Charsets.ISO_8859_1)
        }catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
