/*
 * Builds a full-screen Compose result screen with an icon, an optional title and details text, a
 * legal disclaimer and an optional main button. The outer column scrolls and takes its background
 * from the light theme's background colour string. An inner column with weight 1f takes the
 * remaining height, so the disclaimer and button stay below the icon-and-text block. Everything
 * shown comes from the constructor values, and only View reads them.
 */
package com.zentavo.ingo.android.ui.activity

import android.view.LayoutInflater
import android.widget.Button
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.zentavo.ingo.android.R
import com.tordaria.ingosdk.android.util.Logger

/**
 * Text parameters that default to empty are treated as absent: a blank title, details or major
 * button text hides that element. imageResourceColorTint is a packed ARGB Int passed straight to
 * Color(Int).
 */
class TerminalScreenViewProvider(
    private val title: String,
    private val details: String,
    private val navigationClick: () -> Unit,
    private val majorButtonText: String = "",
    private val majorButtonAction: () -> Unit = { },
    private val minorButtonText: String = "",
    private val minorButtonAction: () -> Unit = { },
    private val tertiaryButtonText: String = "",
    private val tertiaryButtonAction: () -> Unit = { },
    private val imageResourceId: Int,
    private val imageResourceColorTint: Int,
    private val imageContentDescription: String = ""
) {

    @Composable
    fun View() {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .background(Color(android.graphics.Color.parseColor(IngoSdkTheme().light.backgroundColor))),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives this column whatever height the disclaimer and button leave over.
            Column(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 16.dp, vertical = 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The 0.25 and 0.75 spacers split the inner column's spare height 1:3. For
                // example, 400dp of spare height puts 100dp above the icon and 300dp below the
                // text.
                Spacer(Modifier.weight(.25f))
                Icon(painter = painterResource(id = imageResourceId), contentDescription = imageContentDescription, modifier = Modifier.height(120.dp), tint = Color(imageResourceColorTint))
                // The 16dp gap is inside the check, so a blank title adds no empty spacing.
                if (title.isNotBlank()) {
                    Spacer(Modifier.height(16.dp))
                    PrimaryText(text = title, style = IngoTypography.h5, textAlign = TextAlign.Center)
                }
                if (details.isNotBlank()) {
                    Spacer(Modifier.height(16.dp))
                    PrimaryText(text = details, textAlign = TextAlign.Center)
                }
                Spacer(modifier = Modifier.weight(0.75f))
            }
            LegalDisclaimer()
            Spacer(Modifier.height(16.dp))
            if (majorButtonText.isNotBlank()) {
                // The factory runs when the view is first created. It inflates the button from XML
                // and captures the current text and action.
                AndroidView(
                    modifier = Modifier.fillMaxWidth(),
                    factory = { context ->
                        val nextButton = LayoutInflater.from(context).inflate(R.layout.next_button, null) as Button
                        nextButton.text = majorButtonText
                        nextButton.setOnClickListener {
                            Logger(ManualVerificationDocumentUploadActivity::class.java).debug("Next clicked")
                            // The action runs after the debug log, on every click.
                            majorButtonAction()
                        }
                        nextButton
                    })
            }
        }
    }
}
