/*
 * Stores a composable lambda that draws the overflow "More" icon tinted with the light theme's
 * primary color, held in nested objects so one instance is reused.
 */
package com.zentavo.ingo.android.ui.activity

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Holds singleton instances of composable lambdas.
 */
internal object ComposableSingletons {
    internal object ManualVerificationDocumentUploadActivityKt {
        internal val lambda_1: @Composable () -> Unit =
            @Composable {
                // parseColor throws on an invalid color string.
                Icon(
                    Icons.Default.MoreVert,
                    "More Menu",
                    tint = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.primaryColor)),
                )
            }
    }
}
