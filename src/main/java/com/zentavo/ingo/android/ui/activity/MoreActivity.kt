/*
 * Runs the "More" settings screen, which links to profile editing, password change, legal
 * documents, the about screen, FAQ and a social profile, and offers a biometric sign-in switch.
 * onCreate attaches click handlers to the views that gatherViews stores. Turning the switch on
 * starts a chain: confirmUserPassword, then BiometricPromptManager.encryptPrompt, then
 * checkLocationPermission, then authenticateCustomer, and only that last success saves the
 * biometric preferences. Every failure or cancel along the way turns the switch back off. A
 * password change comes back through onDismiss from NewPasswordDialog, and a success there turns
 * biometric sign-in off. onResume reloads the customer profile into the session.
 */
package com.zentavo.ingo.android.ui.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.biometric.BiometricManager
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.afollestad.materialdialogs.input.input
import com.zentavo.ingo.android.R
import com.zentavo.ingo.android.manager.BiometricPromptManager
import com.zentavo.ingo.android.manager.SocialConfiguration
import com.zentavo.ingo.android.persistent.IngoPrefs
import com.zentavo.ingo.android.ui.adapter.NavigationAdapter
import com.zentavo.ingo.android.ui.dialog.NewPasswordDialog
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback
import com.tordaria.ingosdk.android.http.asynctask.callback.LocationRequiredApiCallAsyncTaskCallback
import com.tordaria.ingosdk.android.http.json.request.ChangePasswordRequest
import com.tordaria.ingosdk.android.http.json.response.CustomerResponse
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse
import com.tordaria.ingosdk.android.listener.ConfigurablePermissionListener
import com.tordaria.ingosdk.android.manager.IngoBranding
import com.tordaria.ingosdk.android.manager.InstanceManager
import com.tordaria.ingosdk.android.manager.UserSession
import com.tordaria.ingosdk.android.ui.activity.AboutActivity
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog
import com.tordaria.ingosdk.android.ui.view.IngoTextView
import com.tordaria.ingosdk.android.util.ColorUtils
import com.tordaria.ingosdk.android.util.DeviceUtils
import com.karumi.dexter.Dexter

/**
 * Implements NewPasswordDialog.NewPasswordDialogInterface, so the password dialog reports cancel
 * and submit back to this activity.
 */
class MoreActivity : AbstractIngoActivity(), NewPasswordDialog.NewPasswordDialogInterface {

    // views
    private var changePassword: IngoTextView? = null
    private var editProfile: IngoTextView? = null
    private var email: IngoTextView? = null
    /**
     * Internal so the biometric callbacks can read it. When code sets it to unchecked, the change
     * listener's else branch runs once that listener is set, which also clears the biometric
     * preferences.
     */
    internal var useBiometrics: SwitchCompat? = null
    private var useFingerprintLayout: View? = null
    private var faq: IngoTextView? = null
    private var termsAndPolicies: IngoTextView? = null
    private var about: IngoTextView? = null
    private var appVersion: IngoTextView? = null
    private var twitter: RelativeLayout? = null

    private var root: ScrollView? = null

    /**
     * Cancelling only closes the dialog and sends no request.
     */
    override fun cancelNewPassword(dialog: NewPasswordDialog) {
        dialog.dismiss()
    }

    /**
     * Called with the three fields from NewPasswordDialog. They are sent as a
     * ChangePasswordRequest, and the server checks that the old password is right and that the two
     * new ones match.
     */
    override fun onDismiss(oldPassword: String, password1: String, password2: String) {
        val request = ChangePasswordRequest()
        request.newPassword1 = password1
        request.newPassword2 = password2
        request.oldPassword = oldPassword
        executeApiCallAsyncTask(object:BaseApiCallAsyncTaskCallback(this@MoreActivity) {
            // After a successful change, biometric sign-in is turned off and the saved encrypted
            // password is overwritten with an empty byte array, so an older saved password is not
            // offered again. The session flag is also cleared, so the customer is no longer marked
            // as needing a password change.
            override fun onSuccess(response: MobileStatusResponse) {
                IngoPrefs.setIsUsingBiometrics(false)
                IngoPrefs.storeEncryptedPassword(ByteArray(0))
                useBiometrics!!.isChecked = false
                Toast.makeText(this@MoreActivity, R.string.dialog_change_password_successful_toast,
                        Toast.LENGTH_SHORT).show()
                val userSession = InstanceManager.getInstance().retrieveInstance(UserSession::class.java) as UserSession
                userSession.customerWebApi.passwordChangeRequired = false
            }

            // Shows the server's error message. Its dismiss action opens a new non-cancelable
            // NewPasswordDialog, so the user must try again or use the dialog's cancel action.
            override fun onFailure(response: MobileStatusResponse) {
                ShowAlertDialog.showAlertDialog(activity,
                        activity.javaClass,
                        null,
                        response.errorMessage,
                        R.string.dialog_attention_dismiss_action,
                        { dialog, which ->
                            val newPasswordDialog = NewPasswordDialog.newInstance(R.string.dialog_new_password_header)
                            newPasswordDialog.isCancelable = false
                            newPasswordDialog.show(supportFragmentManager, "NewPassword")

                        },0,null)
            }
        }, request)
    }

    /**
     * Each cast throws ClassCastException if a layout id points to a different view type. It also
     * fills the base class's navigationListView and drawerLayout, which initListView needs.
     */
    override fun gatherViews() {
        email = findViewById<View>(R.id.activity_more_customer_service_email) as IngoTextView
        changePassword = findViewById<View>(R.id.activity_more_change_password) as IngoTextView
        editProfile = findViewById<View>(R.id.activity_more_edit_profile) as IngoTextView
        useBiometrics = findViewById<View>(R.id.activity_more_use_fingerprint_switch) as SwitchCompat
        useFingerprintLayout = findViewById(R.id.activity_more_use_biometric)
        termsAndPolicies = findViewById<View>(R.id.activity_more_terms_and_policies) as IngoTextView
        faq = findViewById<View>(R.id.activity_more_faq) as IngoTextView
        about = findViewById<View>(R.id.activity_more_about) as IngoTextView
        appVersion = findViewById<View>(R.id.activity_more_app_version) as IngoTextView
        root = findViewById<View>(R.id.activity_more_root) as ScrollView
        twitter = findViewById<View>(R.id.activity_more_twitter) as RelativeLayout
        navigationListView = findViewById<View>(R.id.left_drawer) as ListView
        drawerLayout = findViewById<View>(R.id.drawerLayout) as DrawerLayout
    }

    /**
     * The background colour is set first and stays as the fallback. If branding names no matching
     * drawable, getIdentifier returns 0, getDrawable(0) throws, and the catch only logs a warning.
     */
    override fun applyBranding() {
        super.applyBranding()
        val branding = IngoBranding.getInstance()
        root!!.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.contentBackgroundColor))
        try {
            val img = resources.getDrawable(
                    resources.getIdentifier(branding.contentBackgroundImage,
                            "drawable", applicationContext.packageName))
            root!!.setBackgroundDrawable(img)
        } catch (e: Exception) {
            logger.warn("Could not find partner background", e)
        }

    }

    /**
     * Gives the click listener this class so the drawer can tell which screen is current.
     */
    override fun initListView(){
        navigationDrawerAdapter = NavigationAdapter(this, 8)
        navigationListView.adapter = navigationDrawerAdapter
        navigationListView.onItemClickListener = NavigationAdapter.NavigationItemClickListener(this, drawerLayout, navigationDrawerAdapter, MoreActivity::class.java)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_pivot_two)
        setActionBarTitle(getString(R.string.activity_more_title))

        // With no valid session, the method returns before any listener or biometric setup runs,
        // so the screen stays inert.
        if (!isSessionValid) {
            return
        }

        appVersion!!.text = DeviceUtils.getAppVersion(this)

        termsAndPolicies!!.setOnClickListener {
            val intent = Intent(this@MoreActivity, LegalDocumentListActivity::class.java)
            startActivityForResult(intent, AbstractIngoActivity.GENERIC_REQUEST_CODE)
        }

        about!!.setOnClickListener {
            val intent = Intent(this@MoreActivity, AboutActivity::class.java)
            startActivityForResult(intent, AbstractIngoActivity.GENERIC_REQUEST_CODE)
        }

        editProfile!!.setOnClickListener {
            val intent = Intent(this@MoreActivity, EditProfileActivity::class.java)
            startActivityForResult(intent, AbstractIngoActivity.GENERIC_REQUEST_CODE)
        }

        changePassword!!.setOnClickListener {
            val dialog = NewPasswordDialog.newInstance(R.string.dialog_new_password_header)
            dialog.isCancelable = false
            // Non-cancelable, so a back press or outside tap cannot close it. The user leaves only
            // through the dialog's own actions, which call cancelNewPassword or onDismiss.
            dialog.show(supportFragmentManager, REQUEST_NEW_PASSWORD)
        }

        faq!!.setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse("http://help.example/app-questions"))
            startActivityForResult(i, AbstractIngoActivity.GENERIC_REQUEST_CODE)
        }

        // getPackageInfo throws when the social app is not installed. In that case the catch
        // builds a plain web intent, and only the app intent gets FLAG_ACTIVITY_NEW_TASK.
        twitter!!.setOnClickListener {
            SocialConfiguration.getInstance(this@MoreActivity)
            var i: Intent
            try {
                packageManager.getPackageInfo("com.twitter.android", 0)
                i = Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=12345678"))
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            } catch (e: Exception) {
                i = Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleCompany"))
            }

            startActivityForResult(i, AbstractIngoActivity.GENERIC_REQUEST_CODE)
        }

        // Only BIOMETRIC_SUCCESS shows the switch row. The three error cases listed hide it, so
        // the user cannot turn on biometrics on a device that cannot use them.
        val biometricManager = BiometricManager.from(this)
        when (biometricManager.canAuthenticate()) {
            BiometricManager.BIOMETRIC_SUCCESS ->{
                logger.debug("App can authenticate using biometrics.")
                useFingerprintLayout!!.visibility = View.VISIBLE
                // The saved state is applied before the listener is attached. This way, showing an
                // already-enabled setting does not start the password confirmation flow.
                useBiometrics!!.isChecked = IngoPrefs.isUsingBiometrics()
                useBiometrics!!.setOnCheckedChangeListener { compoundButton, isChecked ->
                    if(isChecked){
                        confirmUserPassword()
                    } else {
                        IngoPrefs.setIsUsingBiometrics(false)
                        IngoPrefs.storeEncryptedPassword(ByteArray(0))
                    }

                }
            }
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE ->{
                logger.debug("No biometric features available on this device.")
                useFingerprintLayout!!.visibility = View.GONE
            }
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                logger.debug("Biometric features are currently unavailable.")
                useFingerprintLayout!!.visibility = View.GONE
            }
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                logger.debug("The user hasn't associated any biometric credentials with their account.")
                useFingerprintLayout!!.visibility = View.GONE
            }

        }

        initDrawer()
    }


    /**
     * Asks for the current password in a masked text field. The typed value goes to
     * BiometricPromptManager.encryptPrompt: its first callback turns the switch back off, and its
     * second one goes on to the location check.
     */
    private fun confirmUserPassword(){
        val dialog = MaterialDialog(this)
        dialog.message(null, "Please confirm your password to enable biometric sign in.",null)
        dialog.input(null,
                null,
                null,
                null,
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD ,null, true, false){
            _dialog, text ->
            val password = text.toString()
            BiometricPromptManager(this as FragmentActivity).encryptPrompt(password,{
                useBiometrics?.isChecked = false
            }, {
                checkLocationPermission(password)
            })
        }
        // Dismissing the input dialog turns the switch back off, so the switch never stays on for
        // a flow the user abandoned.
        dialog.onCancel {
            useBiometrics?.isChecked = false
        }
        dialog.positiveButton(R.string.confirm)
        dialog.show()
    }

    /**
     * Asks for fine location through Dexter before signing in, since the sign-in callback is
     * location-aware. If permission is granted, authenticateCustomer runs with the session's email
     * and the confirmed password.
     */
    internal fun checkLocationPermission(password: String){
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(ConfigurablePermissionListener({
                    authenticateCustomer(InstanceManager.getUserSession().customerWebApi.email, password,
                            object : LocationRequiredApiCallAsyncTaskCallback(this@MoreActivity) {
                                // Marks biometric sign-in as on and stores the email from the
                                // returned customer. This assumes the response is a
                                // CustomerResponse, and the cast throws if it is not.
                                override fun onSuccess(onSuccessObject: MobileStatusResponse?) {
                                    IngoPrefs.setIsUsingBiometrics(true)
                                    IngoPrefs.setBioEmailFingerprint((onSuccessObject as CustomerResponse).customer.email)
                                }

                                // Runs the base failure handling first, then turns the switch off.
                                override fun onFailure(response: MobileStatusResponse?) {
                                    super.onFailure(response)
                                    this@MoreActivity.useBiometrics?.isChecked = false
                                }

                                // A retry after a location error restarts the whole check,
                                // permission request included, with the same password.
                                override fun onLocationErrorRetry() {
                                    checkLocationPermission(password)
                                }

                            })
                }, this@MoreActivity,
                        getString(R.string.dialog_title_permission_denied_location),
                        getString(R.string.dialog_message_location_permission_denied),
                        getString(R.string.dialog_attention_dismiss_action), {
                            // If permission is denied, the explanatory dialog's dismiss action
                            // turns the switch off.
                            useBiometrics?.isChecked = false
                        }, true)).check()

    }

    /**
     * Reloads the profile every time the screen comes back to the front and replaces the session
     * customer, so edits made in EditProfileActivity show up on return.
     */
    override fun onResume() {
        super.onResume()
        if (isSessionValid) {
            getCustomerProfile(object : BaseApiCallAsyncTaskCallback(this@MoreActivity) {
                override fun onSuccess(onSuccessObject: MobileStatusResponse) {
                    InstanceManager.getUserSession().setCustomer((onSuccessObject as CustomerResponse).customer)
                }
            }, false)
        }
    }

    companion object {

        /**
         * Fragment tag for the password dialog opened from the change-password row.
         */
        private val REQUEST_NEW_PASSWORD = "new_password"
    }


}
