package com.zentavo.ingo.android.ui.activity

import android.graphics.Color
import android.os.Bundle
import androidx.compose.ui.platform.ComposeView
import com.zentavo.ingo.android.R
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity

// Terminal screen shown once the documents for manual review have been uploaded.
class ManualVerificationDocumentsUploadedActivity : AbstractIngoActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val customTheme = IngoSdkTheme()

        // Empty title leaves the action bar without text above the terminal screen.
        setActionBarTitle("")

        val content = ComposeView(this)
        content.setContent {
            // The screen's accent uses the light palette's secondary colour, whatever the system
            // theme.
            val primaryColor: String = customTheme.light.secondaryColor
            // Color.parseColor throws IllegalArgumentException on a malformed hex string, which
            // would crash composition.
            val parsedColor = Color.parseColor(primaryColor)

            // Both the centre button and close finish the activity, so each leaves the screen the
            // same way.
            val uiData = TerminalScreenViewProvider(
                title = "We've got your images for manual review",
                subTitleText = "Please check back in 2 business days",
                centerButtonClick = { this.finish() },
                centerButtonText = "Done",
                onCloseClick = { this.finish() },
                imageResId = R.drawable.ic_success_status_icon,
                primaryColor = parsedColor
            )

            uiData.View()
        }
        // The Compose view replaces any layout, so gatherViews and initListView have nothing to
        // bind.
        setContentView(content)
    }

    override fun gatherViews() {
        // No-op
    }

    override fun initListView() {
        // No-op
    }
}
