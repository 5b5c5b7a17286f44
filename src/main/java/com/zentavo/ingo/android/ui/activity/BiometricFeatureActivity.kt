/*
 * Offers biometric sign-in once, after the user has signed in with an email and password. On
 * create it asks BiometricManager whether biometrics can be used; the three error results store
 * biometrics as off and go straight on to navigation, and only success wires the enable button.
 * Enabling runs a chain of callbacks: a password dialog, BiometricPromptManager.encryptPrompt with
 * that password, a location permission check through Dexter, and then authenticateCustomer with
 * the email from the launching intent. When that call succeeds, biometrics is stored as on, the
 * returned customer email is saved, and navigation starts. Declining or pressing back also ends at
 * navigation.
 */
package com.zentavo.ingo.android.ui.activity

import android.Manifest
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.zentavo.ingo.android.R
import com.zentavo.ingo.android.constants.IntentExtras
import com.zentavo.ingo.android.manager.BiometricPromptManager
import com.zentavo.ingo.android.persistent.IngoPrefs
import com.tordaria.ingosdk.android.http.asynctask.callback.LocationRequiredApiCallAsyncTaskCallback
import com.tordaria.ingosdk.android.listener.ConfigurablePermissionListener
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity
import com.tordaria.ingosdk.android.ui.view.IngoButton
import com.tordaria.ingosdk.android.http.json.response.CustomerResponse
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse
import com.karumi.dexter.Dexter
import java.util.concurrent.Executor

class BiometricFeatureActivity : AbstractIngoActivity() {

    private var promptInfo: BiometricPrompt.PromptInfo? = null

    /**
     * Set in the dialog callback and read later by checkLocationPermission, so it must be filled
     * before the permission step runs; it is null until the user confirms.
     */
    private var password: String? = null

    /**
     * Nullable until gatherViews assigns them, so the listeners below are attached with safe
     * calls.
     */
    internal var enable: IngoButton? = null
    internal var notNow: IngoButton? = null

    private var executor: Executor? = null
    private var biometricPrompt: BiometricPrompt? = null

    override fun gatherViews() {
        enable = findViewById(R.id.activity_feature_fingerprint_enable_button)
        notNow = findViewById<IngoButton>(R.id.activity_feature_fingerprint_not_now_button)
    }

    override fun initListView() {
        
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fingerprint_feature)

        this.setActionBarTitle(getString(R.string.automatic_camera_feature_activity_title))
        val actionBar = supportActionBar
        actionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.reward_color)))
        
        // On devices that cannot use biometrics this already starts navigation and finishes, but
        // the not-now listener below is still attached.
        checkBiometrics()

        notNow?.setOnClickListener {
            startWithoutBiometrics()
        }
    }

    private fun checkBiometrics() {
        val biometricCheck = BiometricManager.from(this)
        // Any result not listed here leaves the enable button with no listener, so tapping it does
        // nothing.
        when (biometricCheck.canAuthenticate()) {
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                logger.debug("The user hasn't associated any biometric credentials " +
                        "with their account.")
                startWithoutBiometrics()
            }
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                logger.debug("Biometric features are currently unavailable.")
                startWithoutBiometrics()
            }
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                logger.debug("No biometric features available on this device.")
                startWithoutBiometrics()
            }
            BiometricManager.BIOMETRIC_SUCCESS -> {
                enable?.setOnClickListener {
                    confirmUserPassword()
                }
            }
        }
    }

    private fun confirmUserPassword() {
        MaterialDialog(this).show {
            message(text = "Please confirm your password to enable biometric sign in.")
            // The password input type masks the text, and the lambda receives the typed value once
            // the dialog is confirmed.
            input(inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) { dialog, inputPassword ->
                password = inputPassword.toString()
                // The first lambda handles failure and only logs; the second runs on success and
                // moves on to the permission check, so authentication happens only after
                // encryptPrompt has succeeded.
                BiometricPromptManager(this@BiometricFeatureActivity).encryptPrompt(password!!, {
                    logger.error("Error Saving Fingerprint")
                }, {
                    checkLocationPermission()
                })
            }
            positiveButton(R.string.confirm)
        }
    }

    /**
     * Also called again from onLocationErrorRetry, which repeats the permission check and the
     * sign-in call using the same stored password.
     */
    fun checkLocationPermission() {
        Dexter.withContext(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(
                        ConfigurablePermissionListener(
                                {
                                    // The email comes from the EMAIL extra of the starting intent
                                    // and is null if the caller did not set it.
                                    authenticateCustomer(intent.getStringExtra(IntentExtras.EMAIL),
                                            password, object: LocationRequiredApiCallAsyncTaskCallback(this@BiometricFeatureActivity) {

                                        override fun onSuccess(onSuccessObject: MobileStatusResponse?) {
                                            // The flag is set before the cast, and a response that
                                            // is null or not a CustomerResponse makes the cast
                                            // throw.
                                            IngoPrefs.setIsUsingBiometrics(true)
                                            (onSuccessObject as CustomerResponse).let {
                                                // Stores the email returned by the server, not the
                                                // intent extra, as the biometric sign-in email.
                                                IngoPrefs.setBioEmailFingerprint(it.customer.email)
                                                startNavigationActivityAndFinish()
                                            }
                                        }

                                        override fun onFailure(response: MobileStatusResponse?) {
                                            super.onFailure(response)
                                        }

                                        // Repeating the whole permission check, not only the
                                        // request, lets a user who has just granted location carry
                                        // on without typing the password again.
                                        override fun onLocationErrorRetry() {
                                            checkLocationPermission()
                                        }
                                    })

                                }, this, getString(R.string.dialog_title_permission_denied_location),
                                getString(R.string.dialog_message_location_permission_denied),
                                getString(R.string.dialog_attention_dismiss_action), {},
                                true
                        )
                ).check()
    }

    private fun startWithoutBiometrics() {
        // Stores biometrics as off before leaving, so a later screen sees an explicit opt-out.
        IngoPrefs.setIsUsingBiometrics(false)
        startNavigationActivityAndFinish()
    }

    override fun onBackPressed() {
        // Back skips the previous screen and goes to navigation without changing the biometrics
        // flag.
        startNavigationActivityAndFinish()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the feature counts as shown as soon as the screen is visible,
        // whatever the user then chooses.
        IngoPrefs.setShownFingerprintFeature(true)
    }

    override fun onDismiss(requestCode: Int, positiveButtonClicked: Boolean) {
        super.onDismiss(requestCode, positiveButtonClicked)
    }
}
