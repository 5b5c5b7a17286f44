/*
 * Builds a full-screen camera screen that embeds the caller's PreviewView and overlays a top bar
 * and a circular shutter button at the bottom. The caller owns the PreviewView and both click
 * callbacks, and this composable only forwards taps to them. One theme color tints the bar icons,
 * the shutter drawable and its circular border.
 */
package com.zentavo.ingo.android.ui.activity

import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.zentavo.ingo.android.R
import com.google.accompanist.drawablepainter.rememberDrawablePainter

class CameraActivityViewProvider {

    @Composable
    fun View(
        previewView: PreviewView,
        takePhotoClicked: () -> Unit,
        navigationClicked: () -> Unit
    ) {
        // Box children stack in declaration order, so the preview is drawn first and the column is
        // overlaid on top of it.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {

            // The factory returns the caller's existing PreviewView instead of creating one, so a
            // camera bound to it elsewhere appears here.
            AndroidView({ previewView }, modifier = Modifier.fillMaxSize())

            Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Color.parseColor throws IllegalArgumentException if the theme string is not a
                // valid color, so this value must be a parseable color string. The int is reused
                // as tint and border color.
                val textColor = android.graphics.Color.parseColor(IngoSdkTheme().light.primaryInverseTextColor)
                // Navigation taps go straight to the caller's callback.
                TopAppBar(
                    navigationClick = navigationClicked,
                    isMoreMenuVisible = false,
                    iconTint = Color(textColor)
                )
                // The weighted spacer takes all remaining height, which pushes the shutter button
                // to the bottom edge.
                Spacer(Modifier.weight(1f))
                IconButton(
                    onClick = takePhotoClicked,
                    modifier = Modifier.padding(bottom = 20.dp)
                ) {
                    // getDrawable needs a Context, which is read from the composition here.
                    val context = LocalContext.current
                    // getDrawable may return null, in which case the tint is skipped and the
                    // painter receives null.
                    val shutterDrawable: Drawable? = AppCompatResources.getDrawable(context, R.drawable.ic_circle)
                    shutterDrawable?.setTint(textColor)
                    // The painter is remembered across recompositions, so the drawable is not
                    // wrapped again on every pass.
                    val shutterPainter = rememberDrawablePainter(shutterDrawable)
                    // Modifier order matters: size 100dp, then 1dp padding, so the 1dp circular
                    // border is drawn just inside the outer edge.
                    Image(
                        painter = shutterPainter,
                        "Camera Shutter",
                        modifier = Modifier
                            .size(100.dp)
                            .padding(1.dp)
                            .border(1.dp, color = Color(textColor), shape = CircleShape)
                    )

                }
            }

        }
    }

}
