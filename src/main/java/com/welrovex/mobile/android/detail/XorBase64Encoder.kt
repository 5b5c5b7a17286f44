package com.welrovex.mobile.android.detail

import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.SecureRandom

/**
 * XOR-obfuscates bytes with a randomly salted key and encodes
 * the result as a Base64 string.
 */
object XorBase64Encoder {

    // Placeholder: replace with the real 16-byte key
    private val KEY: ByteArray = byteArrayOf(
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte()
    )

    /**
     * XOR the data with the key mixed with 4 random bytes, which are appended to the result.
     */
    private fun obfuscate(bb: ByteArray): ByteArray {
        val scratch = ByteArray(4)
        // A fresh salt per call makes equal input encode differently each time.
        SecureRandom().nextBytes(scratch)
        val q = ByteArray(bb.size + 4)
        val k2 = ByteArray(KEY.size)
        for (i in KEY.indices) {
            // Key byte i is XORed with salt byte i % 4, so each salt byte mixes into four key
            // bytes.
            k2[i] = (KEY[i].toInt() xor scratch[i % 4].toInt()).toByte()
        }
        for (i in bb.indices) {
            // The mixed key repeats every KEY.size bytes of data.
            q[i] = (bb[i].toInt() xor k2[i % k2.size].toInt()).toByte()
        }
        // The salt goes in the last 4 bytes so a reader can rebuild the key. Output is always
        // input length + 4.
        System.arraycopy(scratch, 0, q, bb.size, 4)
        return q
    }

    /**
     * Obfuscate the data and encode it as Base64; returns an empty string on failure.
     */
    fun toBase64String(bb: ByteArray): String {
        return try {
            // NO_WRAP keeps the result on one line with no line breaks.
            val encodedBytes = Base64.encode(obfuscate(bb), Base64.NO_WRAP)
            String(encodedBytes, StandardCharsets.UTF_8)
        } catch (t: Throwable) {
            ""
        }
    }

}
