/*
 * Runs the login screen: it signs a customer in with an email and password or with a password
 * released by a biometric prompt, and then walks them through the checks needed before the main
 * menu. A login first asks for fine-location permission, then calls authenticateCustomer with the
 * shared customerAuthCallback, whose success handler stores the customer in the UserSession and
 * starts validateEmail. From there the flow runs in order: email verification, then registration
 * status, then pending legal documents, then an optional offer to turn on biometrics, and finally
 * navigation. Sub-screens report back through onActivityResult, which re-enters validateEmail
 * after each successful step, so every check is run again until all of them pass.
 */
package com.zentavo.ingo.android.ui.activity

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.zentavo.ingo.android.R
import com.zentavo.ingo.android.constants.IntentExtras
import com.zentavo.ingo.android.manager.BiometricPromptManager
import com.zentavo.ingo.android.manager.IngoGoogleAnalyticsHelper
import com.zentavo.ingo.android.persistent.IngoPrefs
import com.zentavo.ingo.android.ui.dialog.ResetPasswordDialog
import com.tordaria.ingosdk.android.exception.FormInvalidException
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback
import com.tordaria.ingosdk.android.http.asynctask.callback.LocationRequiredApiCallAsyncTaskCallback
import com.tordaria.ingosdk.android.http.json.request.ResetPasswordRequest
import com.tordaria.ingosdk.android.http.json.request.SubscribeNotificationsRequest
import com.tordaria.ingosdk.android.http.json.response.CustomerLegalDocumentsResponse
import com.tordaria.ingosdk.android.http.json.response.CustomerResponse
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse
import com.tordaria.ingosdk.android.listener.ConfigurablePermissionListener
import com.tordaria.ingosdk.android.listener.HideKeyboardOnEnterKeyListener
import com.tordaria.ingosdk.android.manager.IngoBranding
import com.tordaria.ingosdk.android.manager.InstanceManager
import com.tordaria.ingosdk.android.manager.RegistrationManager
import com.tordaria.ingosdk.android.manager.UserSession
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity
import com.tordaria.ingosdk.android.ui.activity.CustomerServiceActivity
import com.tordaria.ingosdk.android.ui.activity.PrivacyPolicyActivity
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog
import com.tordaria.ingosdk.android.ui.view.IngoButton
import com.tordaria.ingosdk.android.util.ColorUtils
import com.tordaria.ingosdk.android.util.DateUtils
import com.tordaria.ingosdk.android.util.EmailUtils
import com.tordaria.ingosdk.android.util.ViewUtils
import com.karumi.dexter.Dexter
import java.util.concurrent.Executor

/**
 * Also acts as the ResetPasswordDialog callback, so a dismissed reset dialog sends its values
 * straight into a reset request.
 */
class LoginActivity : AbstractIngoActivity(), ResetPasswordDialog.ResetPasswordInterface {
    /**
     * Counts failed logins for the life of this activity and is never reset. The first failure
     * uses the base callback's handling, and later failures show the server's error message.
     */
    private var loginFailureCount = 0
    /**
     * Set once a location permission check starts after a biometric unlock. The permission dialog
     * can pause and resume this activity, and this flag stops that resume from opening another
     * biometric prompt.
     */
    private var isDexterCheck = false
    /**
     * Counts finished post-login tasks. It is reset to 0 on successful authentication and in
     * onUserRegistered, and onLoginTaskCompleted navigates when it reaches exactly 2.
     */
    var loginTasksCompleted = 0
    private lateinit var root: View
    private lateinit var signUp: TextView
    private lateinit var forgotPassword: TextView
    private lateinit var contactUs: TextView
    lateinit var emailEditText: EditText
    private lateinit var submit: IngoButton
    lateinit var passwordEditText: EditText
    private lateinit var rememberMe: CheckBox
    private lateinit var privacyPolicy: TextView
    private var hasEnteredSdk = false
    /**
     * Start time of an authentication call, in milliseconds, used only to log how long the call
     * took.
     */
    private var time: Long = 0

    private var executor: Executor? = null
    private var biometricPrompt: BiometricPrompt? = null
    private var promptInfo: BiometricPrompt.PromptInfo? = null
    /**
     * Records whether the current attempt came from the biometric path, so a location-error retry
     * repeats the same kind of login.
     */
    var isUsingBiometric = false


    private fun isLocationPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun isRememberMeChecked(): Boolean {
        return rememberMe.isChecked
    }

    /**
     * Each lookup uses !!, so a layout missing any of these ids fails here rather than at first
     * use.
     */
    override fun gatherViews() {
        root = findViewById(R.id.activity_login_root)!!
        signUp = findViewById(R.id.activity_login_sign_up)!!
        forgotPassword = findViewById(R.id.activity_login_forgot_password)!!
        submit = findViewById(R.id.activity_login_submit)!!
        emailEditText = findViewById(R.id.activity_login_email)!!
        passwordEditText = findViewById(R.id.activity_login_password)!!
        rememberMe = findViewById(R.id.activity_login_remember_me)!!
        privacyPolicy = findViewById(R.id.activity_login_privacy_policy)!!
        contactUs = findViewById(R.id.activity_login_contact_us)!!
    }

    override fun initListView() {}

    override fun applyBranding() {
        super.applyBranding()
        // The background color is applied first, so it stays in place when the named drawable
        // cannot be loaded.
        val partnerBranding = IngoBranding.getInstance()
        root.setBackgroundColor(
                ColorUtils.convertStringColorToInt(
                        partnerBranding.contentBackgroundColor
                )
        )
        try {
            // getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws, which
            // the catch below turns into a warning.
            val background = resources.getDrawable(
                    resources.getIdentifier(
                            partnerBranding.contentBackgroundImage,
                            "drawable",
                            applicationContext.packageName
                    )
            )
            root.setBackgroundDrawable(background)
        } catch (e: Exception) {
            logger.warn("Could not find partner background", e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_pivot)
        // The listeners below use the lateinit views, so gatherViews must have assigned them
        // before this point.
        val activity = this
        setActionBarTitle(getString(R.string.login_login_button))
        signUp.setOnClickListener {
            // Registration state is cleared before each sign-up. A RESULT_OK from that flow then
            // opens email verification in onActivityResult.
            RegistrationManager.reset()
            activity.startActivityForResult(Intent(activity, SplitSignUpLoginInfoActivity::class.java), AbstractIngoActivity.REQUEST_REGISTRATION)
        }
        // Pressing enter in the password field hides the keyboard and then runs the same login as
        // tapping submit.
        passwordEditText.setOnKeyListener(object : HideKeyboardOnEnterKeyListener() {
            override fun performActionAfterKeyboardHidden() {
                loginOnClick(submit)
            }
        })
        submit.setOnClickListener { v: View -> loginOnClick(v) }
        forgotPassword.setOnClickListener { showResetPasswordDialog() }
        forgotPassword.paintFlags = forgotPassword.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        signUp.paintFlags = signUp.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        privacyPolicy.paintFlags = privacyPolicy.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        privacyPolicy.setOnClickListener {
            val intent = Intent(activity, PrivacyPolicyActivity::class.java)
            // Opens the privacy policy with this extra set to false, so it is only shown for
            // reading.
            intent.putExtra("com.zentavo.ingo.android.extra.show.accept.decline.terms.options", false)
            activity.startActivity(intent)
        }
        contactUs.paintFlags = contactUs.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        contactUs.setOnClickListener { activity.startActivity(Intent(activity, CustomerServiceActivity::class.java)) }
        // One callback object is shared by the password and biometric logins. It must be created
        // here, before loginOnClick or onBiometricSuccess can use it.
        customerAuthCallback = object : LocationRequiredApiCallAsyncTaskCallback(
                this
        ) {
            override fun onSuccess(response: MobileStatusResponse) {
                logger.debug("Authenticate Customer End " + (System.currentTimeMillis() - time) + "ms")
                // A fresh login starts the post-login task count from zero.
                loginTasksCompleted = 0
                val customerResponse = response as CustomerResponse
                val userSessionObj = InstanceManager.getInstance().retrieveInstance(
                        UserSession::class.java
                ) as UserSession
                userSessionObj.setCustomer(customerResponse.customer)

                // persist the email if and only if we successfully log in
                IngoPrefs.setRememberMeChecked(isRememberMeChecked())
                IngoPrefs.setLastEmailUsed(customerResponse.customer.email)
                // If biometrics were set up for another account, all biometric settings and the
                // stored encrypted password are wiped. For example, enrolling account A and then
                // logging in as account B clears them.
                if (IngoPrefs.getBioEmailFingerprint() != customerResponse.customer.email) {
                    IngoPrefs.setBioEmailFingerprint("")
                    IngoPrefs.setIsUsingBiometrics(false)
                    IngoPrefs.setShownFingerprintFeature(false)
                    IngoPrefs.storeEncryptedPassword(ByteArray(0))
                }
                validateEmail()
            }

            override fun onFailure(response: MobileStatusResponse) {
                // Trace: the first failure moves the count from 0 to 1 and gets the base handling;
                // the second moves it to 2 and shows a dialog with response.errorMessage.
                loginFailureCount++
                if (loginFailureCount > 1) {
                    ShowAlertDialog.showAlertDialog(
                            this@LoginActivity,
                            LoginActivity::class.java,
                            null,
                            response.errorMessage,
                            R.string.dialog_attention_dismiss_action,
                            null,
                            0,
                            null
                    )
                } else {
                    super.onFailure(response)
                }
            }

            // The retry repeats the original kind of attempt: a new biometric prompt, or the
            // trimmed field values sent again with this same callback.
            override fun onLocationErrorRetry() {
                if (isUsingBiometric) {
                    biometricCheck()
                } else {
                    authenticateCustomer(
                            ViewUtils.getTrimmedString(emailEditText),
                            ViewUtils.getTrimmedString(passwordEditText),
                            this
                    )
                }
            }
        }
        // Remember-me fills in the email saved at the last successful login, so a biometric login
        // can use it without typing.
        if (IngoPrefs.isRememberMeChecked()) {
            emailEditText.setText(IngoPrefs.getLastEmailUsed())
            rememberMe.isChecked = true
        }


        promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometric login for Acme Wallet")
                .setSubtitle("Log in using your biometric credential")
                .setNegativeButtonText(getString(R.string.cancel))
                .build()
    }

    /**
     * Trims the typed email and passes it to the dialog only if it is a valid email. Otherwise the
     * dialog starts with no email.
     */
    fun showResetPasswordDialog() {
        var resetEmail: String? = emailEditText.text.toString().trim { it <= ' ' }
        resetEmail = if (EmailUtils.isEmailValid(resetEmail)) resetEmail else null
        ResetPasswordDialog.newInstance(
                resetEmail
        ).show(
                supportFragmentManager,
                RESET_PASSWORD_TAG
        )
    }

    /**
     * Converts the date of birth into the format the customer-info API uses before the reset
     * request is sent.
     */
    override fun onDismiss(email: String, dateOfBirth: String, lastFourSsn: String) {
        val request = ResetPasswordRequest()
        request.email = email
        request.dateOfBirth = DateUtils.convertDOBToCustomerInfo(dateOfBirth)
        request.lastFourOfSsn = lastFourSsn
        executeApiCallAsyncTask(
                ResetPasswordInGoAsyncTaskCallback(),
                request
        )
    }

    private inner class ResetPasswordInGoAsyncTaskCallback :
            BaseApiCallAsyncTaskCallback(
                    this@LoginActivity
            ) {
        override fun onSuccess(response: MobileStatusResponse) {
            // Turns biometrics off and clears the stored encrypted password, so a later biometric
            // login cannot submit the old password.
            IngoPrefs.setIsUsingBiometrics(false)
            IngoPrefs.storeEncryptedPassword(ByteArray(0))

            ShowAlertDialog.showAlertDialog(
                    this@LoginActivity,
                    LoginActivity::class.java,
                    R.string.password_reset_title,
                    R.string.password_reset_message,
                    R.string.dialog_attention_dismiss_action,
                    { d: DialogInterface?, w: Int -> },
                    -1, null
            )
            // A failure to report analytics is only logged, so it cannot undo the success dialog
            // shown above.
            try {
                (InstanceManager.getGoogleAnalyticsHelper() as IngoGoogleAnalyticsHelper)
                        .successfullyResetPassword(this@LoginActivity)
            } catch (e: Exception) {
                logger.error("Error reporting event")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // hasEnteredSdk is never set to true in the code shown.
        if (hasEnteredSdk) {
            finish()
            return
        }

        // Prompts for biometrics on its own only on API 23 or later, and only when remember-me and
        // biometrics are both on and this resume is not the return from a permission check. A
        // resume that follows such a check just clears the flag.
        if (!isDexterCheck
                && IngoPrefs.isRememberMeChecked()
                && IngoPrefs.isUsingBiometrics()
                && Build.VERSION.SDK_INT >= 23
        ) {
            biometricCheck()
        } else if (isDexterCheck) {
            isDexterCheck = false
        }

        isSessionValid
    }

    /**
     * Only BIOMETRIC_SUCCESS starts a prompt. The three listed errors are logged, and any other
     * result does nothing. A successful decrypt turns the bytes into a password string (Kotlin's
     * String(ByteArray) decodes UTF-8) and hands it to onBiometricSuccess.
     */
    fun biometricCheck() {
        val biometricManager = BiometricManager.from(this)
        when (biometricManager.canAuthenticate()) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                isUsingBiometric = true
                logger.debug("App can authenticate using biometrics.")
                BiometricPromptManager(this).decryptPrompt(
                        { logger.debug("biometric error") },
                        { onBiometricSuccess(String(it)) })
            }
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE ->
                logger.debug("No biometric features available on this device.")
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE ->
                logger.debug("Biometric features are currently unavailable.")
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED ->
                logger.debug("The user hasn't associated any biometric credentials with their account.")
        }
    }

    /**
     * Each sub-screen result leads to the next login step. A finished legal-document,
     * email-verification or registration-completion step goes back into validateEmail, and request
     * codes not listed here are passed to super, after which this activity finishes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == AbstractIngoActivity.LEGAL_DOCUMENT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                validateEmail()
            } else {
                finish()
            }
        } else if (requestCode == VERIFY_EMAIL_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The profile is fetched again so that validateEmail sees the updated
                // email-verified state instead of the cached customer.
                getCustomerProfile(object : BaseApiCallAsyncTaskCallback(
                        this
                ) {
                    override fun onSuccess(response: MobileStatusResponse) {
                        val customerResponse = response as CustomerResponse
                        InstanceManager.getUserSession().setCustomer(customerResponse.customer)
                        validateEmail()
                    }
                }, true)
            }
        } else if (requestCode == AbstractIngoActivity.REQUEST_REGISTRATION) {
            if (resultCode == Activity.RESULT_OK) {
                val intent = Intent(this, EmailVerificationActivity::class.java)
                intent.putExtra(
                        IntentExtras.VERIFY_EMAIL,
                        InstanceManager.getUserSession().customerWebApi.email
                )
                startActivityForResult(intent, VERIFY_EMAIL_ACTIVITY_REQUEST_CODE)
            }
        } else if (requestCode == CompleteRegistrationActivity.COMPLETE_REGISTRATION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                validateEmail()
            } else {
                // Leaving completion unfinished clears only the password and keeps the email.
                passwordEditText.setText("")
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
            finish()
        }
    }

    private lateinit var customerAuthCallback: LocationRequiredApiCallAsyncTaskCallback
    /**
     * Takes the password from the biometric decrypt and the email from the field, which
     * remember-me usually fills. It goes through the same location-permission gate as a typed
     * login.
     */
    fun onBiometricSuccess(password: String) {
        Dexter.withContext(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(
                        ConfigurablePermissionListener(
                                { response ->
                                    time = System.currentTimeMillis()
                                    authenticateCustomer(
                                            ViewUtils.getTrimmedString(emailEditText),
                                            password,
                                            customerAuthCallback
                                    )
                                },
                                this,
                                getString(R.string.dialog_title_permission_denied_location),
                                getString(R.string.dialog_message_location_permission_denied),
                                getString(R.string.dialog_attention_dismiss_action),
                                {},
                                true
                        )
                ).check()
        // Set after check() returns. The permission result comes back later, so the flag is
        // already set when onResume runs again.
        isDexterCheck = true
    }

    /**
     * view must not be null because of the !!. The enter-key listener passes submit for this
     * reason.
     */
    fun loginOnClick(view: View?) {
        ViewUtils.hideKeyboardForView(view!!)
        if (validateForm()) {
            // Clearing this makes a location-error retry read the typed fields again instead of
            // prompting for biometrics.
            isUsingBiometric = false
            Dexter.withContext(this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(
                            ConfigurablePermissionListener(
                                    { response ->
                                        time = System.currentTimeMillis()
                                        authenticateCustomer(
                                                ViewUtils.getTrimmedString(emailEditText),
                                                ViewUtils.getTrimmedString(passwordEditText),
                                                customerAuthCallback
                                        )
                                    },
                                    this,
                                    getString(R.string.dialog_title_permission_denied_location),
                                    getString(R.string.dialog_message_location_permission_denied),
                                    getString(R.string.dialog_attention_dismiss_action),
                                    {},
                                    true
                            )
                    ).check()
        }
    }

    fun registerOnClick(view: View) {
        if (isSessionValid) {
            val intent = Intent(this, SignUpActivity::class.java)
            startActivityForResult(intent, VERIFY_EMAIL_ACTIVITY_REQUEST_CODE)
        }
    }

    /**
     * Only the email format is checked here. Throwing FormInvalidException sends the message
     * through the exception's own displayDialog, and the method then returns false.
     */
    private fun validateForm(): Boolean {
        return try {
            if (!EmailUtils.isEmailValid(ViewUtils.getTrimmedString(emailEditText))) {
                throw FormInvalidException(getString(R.string.form_validation_email_invalid))
            }
            true
        } catch (e: FormInvalidException) {
            e.displayDialog(this, javaClass)
            false
        }
    }

    /**
     * Any registration status other than 100 shows the incomplete-registration dialog. Only 100
     * lets the login continue.
     */
    fun validateRegistrationStatus() {
        val userSessionObj = InstanceManager.getInstance().retrieveInstance(
                UserSession::class.java
        ) as UserSession
        val status = userSessionObj.customerWebApi.registrationStatus
        if (status != 100) {
            showIncompleteRegistrationDialog()
        } else {
            onUserRegistered()
        }
    }

    private fun onUserRegistered() {
        loginTasksCompleted = 0
        // Each link is checked for null. Without a session or web customer, the flow goes straight
        // to navigation.
        if (InstanceManager.getUserSession() != null && InstanceManager.getUserSession().customerWebApi != null &&
                InstanceManager.getUserSession().customerWebApi.hasPendingLegalDocumentsToBeAccepted
        ) {
            // The documents are loaded into the session first, so that
            // showUnacceptedLegalDocuments has data to show. The result comes back as
            // LEGAL_DOCUMENT_REQUEST.
            getLegalDocuments(object : BaseApiCallAsyncTaskCallback(
                    this
            ) {
                override fun onSuccess(response: MobileStatusResponse) {
                    val legalDocuments = response as CustomerLegalDocumentsResponse
                    InstanceManager.getUserSession().legalDocumentsResponse = legalDocuments
                    showUnacceptedLegalDocuments()
                }
            })
        } else {
            showMainMenuAndFinishActivity()
        }
    }

    /**
     * This is the common entry point for each login step: an unverified email goes to
     * verification, and a verified one moves on to the registration check. onActivityResult calls
     * it again after each sub-screen.
     */
    fun validateEmail() {
        val userSessionObj = InstanceManager.getInstance().retrieveInstance(
                UserSession::class.java
        ) as UserSession
        val customer = userSessionObj.customer
        if (!customer.isEmailVerified) {
            val intent = Intent(this, EmailVerificationActivity::class.java)
            intent.putExtra(
                    IntentExtras.VERIFY_EMAIL,
                    InstanceManager.getUserSession().customerWebApi.email
            )
            startActivityForResult(intent, VERIFY_EMAIL_ACTIVITY_REQUEST_CODE)
        } else {
            validateRegistrationStatus()
        }
    }

    fun onLoginTaskCompleted() {
        // The increment and read happen under the activity lock, so two callbacks finishing
        // together each get a different number. For example, the calls return 1 and then 2, and
        // only the second one navigates.
        val completed = synchronized(this) { ++loginTasksCompleted }
        if (completed == 2) {
            showMainMenuAndFinishActivity()
        }
    }

    /**
     * With no session or no documents response, the user goes straight to navigation.
     */
    fun checkForLegalDocumentAcceptance() {
        if (InstanceManager.getUserSession() == null ||
                InstanceManager.getUserSession().legalDocumentsResponse == null
        ) {
            showMainMenuAndFinishActivity()
            return
        }
        val legalDocuments =
                InstanceManager.getUserSession().legalDocumentsResponse.customerLegalDocumentSummaries
        if (legalDocuments != null) {
            for (document in legalDocuments) {
                // Only an explicit false counts as unaccepted, and the first such document stops
                // the loop.
                if (document.isAccepted == false) {
                    showUnacceptedLegalDocuments()
                    return
                }
            }
        }
        showMainMenuAndFinishActivity()
    }

    @Deprecated("")
    private fun subscribeNotifications() {
        val request = SubscribeNotificationsRequest()
        request.deviceToken = IngoPrefs.getGCMRegistration()
        logger.debug("APID: " + request.deviceToken)
        // Without a device token, the task still counts as done, so the counter can reach 2
        // without a subscription.
        if (request.deviceToken == null || TextUtils.isEmpty(request.deviceToken)) {
            logger.error("No GCM Device Id, Not Going to Get Push Notifications")
            onLoginTaskCompleted()
            return
        }
        logger.debug("Subscribing to Notifications!")
        executeApiCallAsyncTask(
                object : BaseApiCallAsyncTaskCallback(
                        this
                ) {
                    override fun onSuccess(response: MobileStatusResponse) {
                        logger.debug("Subscribed to Notifications!")
                        onLoginTaskCompleted()
                    }

                    // Failure also counts as completion, so a failed subscription never blocks
                    // navigation.
                    override fun onFailure(response: MobileStatusResponse) {
                        logger.error("Error Subscribing to Notifications!")
                        onLoginTaskCompleted()
                    }
                },
                request
        )
    }

    private fun showIncompleteRegistrationDialog() {
        val activity = this

        // The alert is posted on the email field with a 1000 ms delay instead of being shown at
        // once.
        emailEditText.postDelayed({
            ShowAlertDialog.showAlertDialog(
                    activity,
                    LoginActivity::class.java,
                    R.string.registration_incomplete_title,
                    R.string.registration_incomplete_message,
                    R.string.registration_incomplete_positive,
                    { dialogInterface: DialogInterface, i: Int ->
                        val intent = Intent(activity, CompleteRegistrationActivity::class.java)
                        // Passes the email as typed in the field, untrimmed, to the completion
                        // screen. Its result arrives under COMPLETE_REGISTRATION_REQUEST_CODE.
                        intent.putExtra(IntentExtras.EMAIL, emailEditText.text.toString())
                        activity.startActivityForResult(intent, CompleteRegistrationActivity.COMPLETE_REGISTRATION_REQUEST_CODE)
                    },
                    R.string.registration_incomplete_negative,
                    { dialogInterface: DialogInterface, i: Int ->
                        activity.setResult(AbstractIngoActivity.RESULT_CLOSE_ALL)
                        activity.finish()
                    }
            )
        }, 1000)
    }

    private fun showMainMenuAndFinishActivity() {
        val biometricManager = BiometricManager.from(this)
        // On API 23 or later, with usable biometrics and no earlier offer, the biometric offer
        // screen opens instead. That branch returns without finishing this activity.
        if (Build.VERSION.SDK_INT >= 23) {
            when (biometricManager.canAuthenticate()) {
                BiometricManager.BIOMETRIC_SUCCESS -> {
                    logger.debug("App can authenticate using biometrics.")
                    if (!IngoPrefs.hasShownFingerprintFeature()) {
                        return startBiometricActivity()
                    }
                }
                BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> logger.debug("No biometric features available on this device.")
                BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> logger.debug("Biometric features are currently unavailable.")
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> logger.debug("The user hasn't associated any biometric credentials with their account.")
            }
        }
        startNavigationActivityAndFinish()
    }

    private fun startBiometricActivity() {
        // Passes the trimmed login email to the offer screen. Its result comes back through
        // onActivityResult under GENERIC_REQUEST_CODE.
        val intent = Intent(this, BiometricFeatureActivity::class.java)
        intent.putExtra(IntentExtras.EMAIL, ViewUtils.getTrimmedString(emailEditText))
        startActivityForResult(intent, AbstractIngoActivity.GENERIC_REQUEST_CODE)
    }

    companion object {
        val RESET_PASSWORD_TAG = "RESET_PASSWORD_TAG"
        /**
         * The request code used for each email-verification screen started from this activity.
         */
        private val VERIFY_EMAIL_ACTIVITY_REQUEST_CODE = 309
    }
}
