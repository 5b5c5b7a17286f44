/*
 * Shows the closing screen after documents are uploaded for manual review, and defines two Compose
 * buttons colored from the default light palette of IngoSdkTheme. The activity builds its whole
 * layout in one ComposeView that holds a TerminalScreenViewProvider. MinorButton hands its
 * arguments and a tertiary-based color set to IngoButton, while TertiaryButton draws its own
 * outlined button inside a centering Column.
 */
package com.zentavo.ingo.android.ui.activity

import android.os.Bundle
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.core.graphics.ColorUtils
import com.zentavo.ingo.android.R
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity

// Terminal screen shown once the documents for manual review have been uploaded.
class ManualVerificationDocumentsUploadedActivity : AbstractIngoActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val customTheme = IngoSdkTheme()

        setActionBarTitle("")

        val content = ComposeView(this)
        content.setContent {
            // IngoSdkTheme() here has only defaults, and the light palette is read whatever the
            // system theme, so the tint is always secondaryColor "#058237", parsed to ARGB
            // 0xFF058237.
            val primaryColor: String = customTheme.light.secondaryColor
            // parseColor throws IllegalArgumentException for strings it cannot parse, so theme
            // values must stay in a form such as #RRGGBB.
            val parsedColor = android.graphics.Color.parseColor(primaryColor)

            // Both the major button and the navigation click call finish(), so either one closes
            // this screen.
            val uiData = TerminalScreenViewProvider(
                title = "We've got your images for manual review",
                details = "Please check back in 2 business days",
                majorButtonAction = { this.finish() },
                majorButtonText = "Done",
                navigationClick = { this.finish() },
                imageResourceId = R.drawable.ic_success_status_icon,
                imageResourceColorTint = parsedColor
            )

            uiData.View()
        }
        setContentView(content)
    }

    /**
     * Empty because there are no XML views here; the whole layout comes from the ComposeView.
     */
    override fun gatherViews() {
        // No-op
    }

    override fun initListView() {
        // No-op
    }
}

/**
 * Each argument is passed straight to IngoButton. Alpha 153 of 255 is 60% opacity, so the default
 * "#cccccc" becomes 0x99CCCCCC, and that one color serves as both the disabled background and the
 * disabled text.
 */
@Composable
fun MinorButton(
    text: String = "",
    onClick: () -> Unit = {},
    enabled: Boolean = true,
    fillMaxWidth: Boolean = true
) {
    IngoButton(
        text,
        onClick,
        enabled,
        ButtonDefaults.buttonColors(
            backgroundColor = Color(android.graphics.Color.parseColor((IngoSdkTheme().light.tertiaryColor))),
            contentColor = Color(android.graphics.Color.parseColor((IngoSdkTheme().light.primaryInverseTextColor))),
            disabledBackgroundColor = Color(
                ColorUtils.setAlphaComponent(
                    android.graphics.Color.parseColor(
                        IngoSdkTheme().light.tertiaryColor
                    ), 153
                )
            ),
            disabledContentColor = Color(
                ColorUtils.setAlphaComponent(
                    android.graphics.Color.parseColor(
                        IngoSdkTheme().light.tertiaryColor
                    ), 153
                )
            )
        ),
        fillMaxWidth
    )
}

/**
 * Outlined button with a 1 dp secondaryColor border; roundedCornerPercent is a percentage of the
 * button's smaller side, which RoundedCornerShape expects between 0 and 100.
 */
@Composable
fun TertiaryButton(
    text: String = "",
    onClick: () -> Unit = {},
    enabled: Boolean = true,
    fillMaxWidth: Boolean = false,
    roundedCornerPercent: Int = 30
) {
    // When disabled, the background is primaryInverseTextColor at 60% alpha and the text is
    // secondaryColor at 60%, so the defaults give translucent green text on translucent white.
    val colors = ButtonDefaults.buttonColors(
        backgroundColor = Color(android.graphics.Color.parseColor((IngoSdkTheme().light.backgroundColor))),
        contentColor = Color(android.graphics.Color.parseColor((IngoSdkTheme().light.primaryColor))),
        disabledBackgroundColor = Color(
            ColorUtils.setAlphaComponent(
                android.graphics.Color.parseColor(
                    IngoSdkTheme().light.primaryInverseTextColor
                ), 153
            )
        ),
        disabledContentColor = Color(
            ColorUtils.setAlphaComponent(
                android.graphics.Color.parseColor(
                    IngoSdkTheme().light.secondaryColor
                ), 153
            )
        )
    )

    // With fillMaxWidth the Column spans the full width and the button takes 80% of it, centered;
    // otherwise both wrap the button's content.
    val constraints = if (fillMaxWidth) {
        Modifier.fillMaxWidth()
    } else {
        Modifier
    }
    Column(
        constraints,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val buttonBorder = BorderStroke(1.dp, Color(android.graphics.Color.parseColor((IngoSdkTheme().light.secondaryColor))))
        val buttonShape = RoundedCornerShape(roundedCornerPercent)
        val buttonModifiers = if (fillMaxWidth) {
            Modifier.fillMaxWidth(0.8f)
        } else {
            Modifier
        }
        OutlinedButton(
            onClick = onClick,
            modifier = buttonModifiers,
            enabled = enabled,
            shape = buttonShape,
            border = buttonBorder,
            colors = colors
        ) {
            Text(text = text)
        }
    }
}
