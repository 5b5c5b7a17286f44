/*
 * Both public methods first build an AES/GCM cipher from the key store key, then hand it to
 * authenticate. That method shows the biometric prompt and passes the unlocked cipher to a
 * callback that does the actual encryption or decryption. Any failure, before or after the prompt,
 * ends in the caller's onError rather than in an exception. The key is made on first use and
 * reused afterwards, so decryptPrompt works only on bytes stored by an earlier encryptPrompt with
 * the same key.
 */
package com.zentavo.ingo.android.manager

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.zentavo.ingo.android.R
import com.zentavo.ingo.android.persistent.IngoPrefs
import com.tordaria.ingosdk.android.util.Logger
import java.security.Key
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec

/**
 * Keeps the account password for biometric sign-in: encryptPrompt encrypts it with an AES/GCM key
 * that only a biometric authentication unlocks and stores the result through
 * IngoPrefs.storeEncryptedPassword; decryptPrompt unlocks it again. The stored bytes are the IV
 * length, the IV and the cipher text.
 */
class BiometricPromptManager(private val activity: FragmentActivity) {

    fun encryptPrompt(password: String, onError: () -> Unit, onSuccess: () -> Unit) {
        val cipher: Cipher
        try {
            cipher = Cipher.getInstance(TRANSFORMATION)
            // No IV is passed: the provider picks one, which is why it is read back from the
            // cipher after doFinal.
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        } catch (e: Exception) {
            logger.error("Could not prepare the cipher", e)
            onError()
            return
        }
        authenticate(cipher, SUBTITLE_ENCRYPT, onError) { unlocked ->
            val encrypted = unlocked.doFinal(password.toByteArray(Charsets.UTF_8))
            val iv = unlocked.iv
            // Example: a 12-byte IV and a 4-byte password (4 bytes of cipher text plus the 16-byte
            // tag) store 1 + 12 + 20 = 33 bytes.
            IngoPrefs.storeEncryptedPassword(byteArrayOf(iv.size.toByte()) + iv + encrypted)
            onSuccess()
        }
    }

    fun decryptPrompt(onError: () -> Unit, onSuccess: (ByteArray) -> Unit) {
        val cipher: Cipher
        val stored: ByteArray
        try {
            stored = IngoPrefs.getEncryptedPassword()
            // When nothing is stored the array is empty, so this index throws and the catch below
            // reports onError.
            val ivLength = stored[0].toInt()
            cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), GCMParameterSpec(TAG_LENGTH_BITS, stored, 1, ivLength))
        } catch (e: Exception) {
            logger.error("Could not prepare the cipher", e)
            onError()
            return
        }
        authenticate(cipher, SUBTITLE_DECRYPT, onError) { unlocked ->
            val ivLength = stored[0].toInt()
            // For the 33-byte example, decryption reads 20 bytes from offset 13, the GCM tag
            // included.
            onSuccess(unlocked.doFinal(stored, 1 + ivLength, stored.size - 1 - ivLength))
        }
    }

    private fun authenticate(cipher: Cipher, subtitle: String, onError: () -> Unit, onUnlocked: (Cipher) -> Unit) {
        // The callbacks run on the main thread, so onError and onSuccess are called there.
        val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity),
                object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        logger.debug("Biometric error $errorCode: $errString")
                        onError()
                    }

                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        try {
                            // Errors here, such as a failed GCM tag check, go to onError as well.
                            onUnlocked(result.cryptoObject!!.cipher!!)
                        } catch (e: Exception) {
                            logger.error("Biometric cipher failed", e)
                            onError()
                        }
                    }
                })
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(TITLE)
                .setSubtitle(subtitle)
                .setNegativeButtonText(activity.getString(R.string.cancel))
                .build()
        // Wrapping the cipher in a CryptoObject ties this use of the key to the authentication
        // just shown.
        prompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
    }

    /** The key lives in the AndroidKeyStore and needs a biometric authentication for each use. */
    private fun getOrCreateKey(): Key {
        // load(null) must run before the store can be read.
        val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }
        // Reusing the existing key keeps earlier stored bytes decryptable; a new key would make
        // them unreadable.
        keyStore.getKey(KEY_NAME, null)?.let { return it }
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE)
        generator.init(KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setUserAuthenticationRequired(true)
                .build())
        return generator.generateKey()
    }

    companion object {
        private val logger = Logger(BiometricPromptManager::class.java)

        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
        private const val KEY_NAME = "ingo_biometric_password_key"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val TAG_LENGTH_BITS = 128
        private const val TITLE = "Biometric login for Acme Wallet"
        private const val SUBTITLE_ENCRYPT = "Confirm your biometric credential to enable biometric sign in"
        private const val SUBTITLE_DECRYPT = "Log in using your biometric credential"
    }
}
