/*
 * Encrypts and decrypts strings with AES through two ciphers that are set up once from the key's
 * bytes. Each method catches any exception, prints it and returns an empty string. A Cipher keeps
 * state between calls, so one instance shouldn't be shared across threads without locking.
 */
package fast.free.vpn.unblock.speedvpn.utils

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class Parser(key: String) {
    private val encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    private val decryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding")

    init {
        // Init throws unless the key's bytes total 16, 24 or 32.
        encryptCipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
        decryptCipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(key.toByteArray(), "AES")
        )
    }

    companion object {
        val KEY = "YOUR_AES_KEY_16B"
    }

    fun decrypt(input: String): String {
        return try {
            val array = org.apache.commons.codec.binary.Base64.decodeBase64(input.toByteArray())
            String(decryptCipher.doFinal(array))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun encrypt(input: String): String {
        return try {
            // PKCS5 pads to whole 16-byte blocks, so 5 input bytes give 16 cipher bytes and 24
            // Base64 characters.
            String(
                org.apache.commons.codec.binary.Base64.encodeBase64(
                    encryptCipher.doFinal(input.toByteArray())
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun encrypt(input: ByteArray): String {
        return try {
            String(
                org.apache.commons.codec.binary.Base64.encodeBase64(
                    encryptCipher.doFinal(
                        input
                    )
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun encryptRaw(input: ByteArray): String {
        return try {
            // ISO-8859-1 maps each byte to one char, so the ciphertext bytes can be recovered
            // exactly.
            String(encryptCipher.doFinal(input), Charsets.ISO_8859_1)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
