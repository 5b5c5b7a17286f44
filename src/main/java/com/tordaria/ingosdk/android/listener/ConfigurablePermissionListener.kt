/*
 * Turns Dexter's single-permission callbacks into dialogs. A grant goes straight to onGranted. A
 * rationale request shows an explanation dialog whose buttons continue or cancel the pending
 * request through the token. A denial shows a non-cancelable dialog whose primary button runs
 * primaryButtonAction. Both dialogs then make HTML links in their message clickable and, when
 * enabled, wire a neutral button that opens PrivacyPolicyActivity; these steps run after the
 * dialog is shown, because its message view and buttons exist only from then on.
 */
package com.tordaria.ingosdk.android.listener

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.zentavo.ingo.android.R
import com.tordaria.ingosdk.android.ui.activity.PrivacyPolicyActivity
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

/**
 * showSettingsButtonIfPermanentlyDisabled adds the settings button only when Dexter also reports
 * the denial as permanent; showPrivacyPolicyButton controls the neutral button in both dialogs.
 */
class ConfigurablePermissionListener(
    val onGranted: (PermissionGrantedResponse?) -> Unit,
    val context: Context,
    val deniedTitle: String,
    val deniedMessage: String,
    val primaryButtonText: String,
    val primaryButtonAction: () -> Unit,
    val showSettingsButtonIfPermanentlyDisabled: Boolean,
    val showPrivacyPolicyButton: Boolean = true): PermissionListener {

    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
        // setCancelable(false) means back or an outside tap cannot dismiss it, so the user must
        // pick one of the buttons.
        val builder = AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(deniedTitle)
            .setMessage(HtmlCompat.fromHtml(deniedMessage, 0))
            .setPositiveButton(primaryButtonText) { dialog, _ ->
                dialog.dismiss()
                primaryButtonAction()
            }
        if (showPrivacyPolicyButton) {
            // The empty listener only makes the builder create the neutral button; its real click
            // handler is attached after the dialog is shown.
            builder
                .setNeutralButton(R.string.ingo_view_privacy_policy) { _, _ -> }
        }
        // A null response never shows the settings button.
        if (showSettingsButtonIfPermanentlyDisabled && response != null && response.isPermanentlyDenied) {
            builder.setNegativeButton("Open Settings") { dialog, _ ->
                dialog.dismiss()
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The package URI built from this app's package name points the details screen at
                // this app's own entry.
                val uri = Uri.fromParts("package", context.packageName, null)
                intent.data = uri
                context.startActivity(intent)
            }
        }
        val dialog = builder.show()
        makeDialogLinksClickable(dialog)
        if (showPrivacyPolicyButton) {
            // Setting the listener on the button view replaces the dialog's own click handling, so
            // the dialog stays open while the privacy policy is shown.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                .setOnClickListener { showPrivacyPolicy() }
        }
    }

    override fun onPermissionGranted(response: PermissionGrantedResponse?) = onGranted(response)

    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
        // A null permission falls back to an empty name, which getMessageForPermission turns into
        // an empty message.
        val builder = AlertDialog.Builder(
            context)
            .setTitle(R.string.permission_explanation_title)
            .setMessage(HtmlCompat.fromHtml(getMessageForPermission(permission?.name ?: ""), 0))
            .setPositiveButton(R.string.next) { dialogInterface, _ ->
                dialogInterface.dismiss()
                token?.continuePermissionRequest()
            }
            .setNegativeButton(R.string.cancel
            ) { dialogInterface, _ ->
                dialogInterface.dismiss()
                token?.cancelPermissionRequest()
            }
            .setOnCancelListener { dialogInterface ->
                dialogInterface.dismiss()
                // Back or an outside tap also cancels the request, so the token is resolved
                // instead of left pending.
                token?.cancelPermissionRequest()
            }
        if (showPrivacyPolicyButton) {
            builder
                .setNeutralButton(R.string.ingo_view_privacy_policy) { _, _ -> }
        }
        val dialog = builder.create()
        dialog.show()
        makeDialogLinksClickable(dialog)

        if (showPrivacyPolicyButton) {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                .setOnClickListener { showPrivacyPolicy() }
        }
    }

    private fun showPrivacyPolicy() {
        val intent = Intent(context, PrivacyPolicyActivity::class.java)
        // The policy screen opened from these dialogs receives false for this extra.
        intent.putExtra("com.zentavo.ingo.android.extra.show.accept.decline.terms.options", false)
        context.startActivity(intent)
    }

    private fun makeDialogLinksClickable(dialog: AlertDialog) {
        // The cast relies on the dialog having a message view, which both dialogs have because
        // both set a message.
        val text = dialog.findViewById<android.view.View>(android.R.id.message) as TextView
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Both location permissions share one explanation; any other name, including the empty
     * fallback, gives an empty string.
     */
    private fun getMessageForPermission(permissionName: String) : String {
        return when (permissionName) {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION -> context.getString(
                R.string.permission_explanation_location
            )
            Manifest.permission.CAMERA -> context.getString(R.string.permission_explanation_camera)
            Manifest.permission.POST_NOTIFICATIONS -> context.getString(R.string.permission_explanation_notification)
            else -> ""
        }
    }
}
