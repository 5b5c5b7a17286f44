/*
 * Builds the Compose screen where a user adds the front and back of an ID and a selfie before
 * moving on. All displayed state lives in MutableState objects passed in by the caller, and
 * composition reads them, so the caller drives the screen by writing image, progress, dialog and
 * failure values. Clicks go out through caller lambdas; the screen itself only clears the two
 * camera dialog flags. The progress bar fills by thirds as images arrive, and the inflated Next
 * button is enabled only once all three images are set. A Box stacks the upload spinner, the
 * camera dialogs and the failure alert over the scrolling content.
 */
package com.zentavo.ingo.android.ui.activity

import android.app.Activity
import android.view.LayoutInflater
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.zentavo.ingo.android.R
import com.tordaria.ingosdk.android.util.Logger
import java.lang.ref.WeakReference

/**
 * The image states default to fresh states that no code in this class writes, so a caller that
 * omits them sees empty cards, a progress bar stuck at 10% and a disabled Next button. failure,
 * failureAction and retryAction are public so the owner can set and clear the alert from outside.
 */
class CaptureIdentityDocumentsFragmentViewProvider constructor(
    private val activity: WeakReference<Activity>,
    private val progressShowing: MutableState<Boolean>,
    private val navigationBackClicked: () -> Unit,
    private val moreClicked: () -> Unit,
    private val frontImageClicked: () -> Unit,
    private val backImageClicked: () -> Unit,
    private val selfieImageClicked: () -> Unit,
    private val nextClicked: () -> Unit,
    private val frontImageData: MutableState<ImageBitmap?> = mutableStateOf(null),
    private val backImageData: MutableState<ImageBitmap?> = mutableStateOf(null),
    private val selfieImageData: MutableState<ImageBitmap?> = mutableStateOf(null),
    private val showCameraRationaleDialog: MutableState<Boolean> = mutableStateOf(false),
    private val requestCameraPermission: () -> Unit = {},
    private val showCameraDeniedDialog: MutableState<Boolean> = mutableStateOf(false),
    val failure: MutableState<Failure?>,
    val failureAction: MutableState<(() -> Unit)?>,
    val retryAction: MutableState<(() -> Unit)?>
) {

    @Composable
    fun View() {
        // remember keeps the state object from the first composition at this call site. The front
        // card reads through this cached object, while the back and selfie cards read the fields
        // directly.
        val frontImage = remember { frontImageData }
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 0.dp)
                    .background(color = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.secondaryBackgroundColor)))
            ) {
                // weight(1f, fill = true) gives this scrolling column all the height the outer
                // column has left. The whole screen, including the Next button, therefore scrolls
                // as one column.
                Column(
                    modifier = Modifier
                        .verticalScroll(state = rememberScrollState())
                        .weight(1f, fill = true)
                ) {
                    // The header block uses the theme's backgroundColor, and the sections below
                    // use secondaryBackgroundColor, which sets the header apart visually.
                    Column(
                        modifier = Modifier.background(color = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.backgroundColor)))
                    ) {
                        Column(
                            modifier = Modifier.padding(
                                start = 16.dp,
                                top = 8.dp,
                                end = 16.dp,
                                bottom = 0.dp
                            )
                        ) {
                            PrimaryText(
                                text = stringResource(id = R.string.ingo_for_your_protection),
                                style = IngoTypography.h5
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            PrimaryText(
                                text = stringResource(id = R.string.ingo_within_2_business_days),
                                style = IngoTypography.body1
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            PrimaryText(
                                text = stringResource(id = R.string.ingo_take_photos_government_id),
                                style = IngoTypography.body2
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                    }
                    // progressValue is read during composition and reads the three image states. A
                    // change to any image therefore recomposes the bar with the new fraction.
                    LinearProgressIndicator(progressValue)
                    // background comes after padding in the modifier chain, so only the area
                    // inside the 32dp insets is painted and the inset area shows the parent
                    // colour.
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(start = 32.dp, top = 16.dp, end = 32.dp, bottom = 0.dp).background(color = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.secondaryBackgroundColor))),
                        horizontalAlignment = Alignment.Start
                    ) {
                        PrimaryText(
                            text = stringResource(id = R.string.ingo_scan_your_id),
                            style = IngoTypography.caption,
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // SpaceBetween pushes the front card to the start edge and the back card
                        // to the end edge, whatever the row width.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Tapping a card only calls the caller's lambda. The card changes its
                            // picture only when the caller writes a bitmap into the matching
                            // state.
                            DocumentImageView(
                                caption = stringResource(id = R.string.ingo_id_front),
                                bitmap = frontImage,
                                click = frontImageClicked,
                                icon = R.drawable.ic_id_front,
                            )
                            DocumentImageView( // back of id fragment
                                caption = stringResource(id = R.string.ingo_id_back),
                                bitmap = backImageData,
                                click = backImageClicked,
                                icon = R.drawable.ic_id_back
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    // The selfie section reuses the ID section's padding and background, so the
                    // two blocks line up.
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(start = 32.dp, top = 16.dp, end = 32.dp, bottom = 0.dp).background(color = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.secondaryBackgroundColor))),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // title
                        PrimaryText(
                            text = stringResource(id = R.string.ingo_take_your_photo),
                            style = IngoTypography.caption,
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // selfie fragment
                        DocumentImageView(
                            caption = stringResource(id = R.string.ingo_selfie_photo),
                            bitmap = selfieImageData,
                            click = selfieImageClicked,
                            icon = R.drawable.ic_selfie_icon,
                        )
                    }
                    // weight spacer
                    Spacer(modifier = Modifier.weight(1f))
                    // bottom fragment
                    Column(modifier = Modifier.background(color = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.secondaryBackgroundColor)))) {
                        LegalDisclaimer()
                        // The Next button below is an inflated Android view. factory runs once and
                        // sets the enabled flag at that moment. update then reapplies the same
                        // three-image check on each recomposition, so the button turns on as soon
                        // as the last image state becomes non-null.
                        Spacer(modifier = Modifier.height(16.dp))
                        // next button fragment
                        AndroidView(
                            factory = { ctx ->
                                val button = LayoutInflater.from(ctx).inflate(R.layout.next_button, null)
                                button.isEnabled = selfieImageData.value != null && frontImageData.value != null && backImageData.value != null
                                button.setOnClickListener {
                                    // The log line is tagged with
                                    // ManualVerificationDocumentUploadActivity rather than this
                                    // class.
                                    Logger(ManualVerificationDocumentUploadActivity::class.java).debug("Next clicked")
                                    // A disabled Android View delivers no clicks, so this runs
                                    // only after all three images are present.
                                    nextClicked()
                                }
                                button
                            },
                            modifier = Modifier.fillMaxWidth(),
                            update = { view ->
                                view.isEnabled = selfieImageData.value != null && frontImageData.value != null && backImageData.value != null
                            }
                        )
                    }
                }
            }
            // The overlay is composed after the content inside the Box, so it draws over it. Its
            // opaque background hides the form while progressShowing is true.
            if (progressShowing.value) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.backgroundColor))),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    IngoCircularProgressIndicator()
                    Spacer(modifier = Modifier.height(16.dp))
                    PrimaryText(
                        modifier = Modifier.fillMaxWidth(fraction = 0.6f),
                        text = stringResource(id = R.string.ingo_kyc_documents_uploading),
                        textAlign = TextAlign.Center
                    )
                }
            }
            // The confirm action clears the flag before requesting permission, so the rationale
            // dialog is gone before any system permission prompt appears. Both dismiss paths only
            // clear the flag.
            if (showCameraRationaleDialog.value) {
                CameraRationaleDialog(
                    confirmOnClick = {
                        showCameraRationaleDialog.value = false
                        requestCameraPermission()
                    },
                    onDismissRequest = {
                        showCameraRationaleDialog.value = false
                    },
                    dismissOnClick = {
                        showCameraRationaleDialog.value = false
                    },
                )
            }
            // The confirm action is empty, so this dialog closes only through its dismiss button
            // or a dismiss request.
            if (showCameraDeniedDialog.value) {
                CameraDeniedDialog(
                    confirmOnClick = { },
                    onDismissRequest = {
                        showCameraDeniedDialog.value = false
                    },
                    dismissOnClick = {
                        showCameraDeniedDialog.value = false
                    },
                )
            }
            // No code in this class clears failure, so the alert stays up until failure.value is
            // set to null elsewhere. The fixed English title and text are used only when the
            // matching field of the failure is null. A null failureAction becomes a no-op lambda,
            // while a null retryAction is passed on unchanged.
            if (failure.value != null) {
                IngoAlertDialog(
                    title = failure.value?.errorTitle ?: "Error",
                    text = failure.value?.errorString ?: "There was an unknown error.",
                    confirmButtonText = stringResource(id = R.string.ingo_retry),
                    confirmOnClick = retryAction.value,
                    dismissButtonText = stringResource(id = R.string.ingo_dismiss),
                    dismissOnClick = failureAction.value ?: { }
                )
            }
        }
    }

    // Returns the fraction of the three images supplied, with a 10% floor so the bar is visible
    // when no image is set.
    private val progressValue: Float
        private get() {
            // For example, front and selfie set with back null gives count = 2, so the result is 2
            // × 0.33333334 ≈ 0.667. With all three images set, the bar reaches full.
            var toreturn: Float
            var count = 0
            if (frontImageData.value != null) {
                count++
            }
            if (backImageData.value != null) {
                count++
            }
            if (selfieImageData.value != null) {
                count++
            }
            toreturn =
                0.1f // this way at load it's not 0 but 10%
            // With count 0 the 0.1 floor is kept. With one image the result is about 0.333, which
            // already exceeds the floor.
            if (count != 0) {
                // The 1.0/3.0 division is done in Double and then converted to Float before
                // multiplying by the count.
                toreturn = (1.0 / 3.0).toFloat() * count
            }
            return toreturn
        }

    @Composable
    private fun formatPercentDescription(d: Double): String {
        val buffer = StringBuilder()
        // A whole value passes this test and is printed through toInt, which clamps values outside
        // the Int range. NaN fails the test and is appended as "NaN".
        if (Math.floor(d) == d) {
            buffer.append(d.toInt()) // if the value has no "." just display the WHOLE number
        } else {
            buffer.append(d)
        }
        // The suffix is appended in every case and is a fixed English string, not a string
        // resource.
        buffer.append("% of face value")
        return buffer.toString()
    }
}
