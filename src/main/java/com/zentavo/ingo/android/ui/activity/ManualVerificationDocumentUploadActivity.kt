/*
 * Provides themed Compose building blocks and an activity that collects three identity photos and
 * uploads them. The composables read hex colour strings from IngoSdkTheme().light and parse them
 * on each composition before passing them to Material components. The activity owns Compose state
 * objects that the capture form reads and writes. A tile click passes through the camera
 * permission checks to openCamera, which swaps the content to the camera screen. takePhoto saves a
 * file, loadUprightBitmap shrinks and turns it, and the resulting JPEG bytes stay on each Document
 * until uploadDocuments sends them one request at a time.
 */
package com.zentavo.ingo.android.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Bundle
import android.util.Base64
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.Typography
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.zentavo.ingo.android.R
import com.tordaria.ingosdk.android.constants.KycStatus
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback
import com.tordaria.ingosdk.android.http.json.model.KycDocument
import com.tordaria.ingosdk.android.http.json.request.UploadKYCDocumentRequest
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse
import com.tordaria.ingosdk.android.manager.InstanceManager
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity
import com.tordaria.ingosdk.android.util.Logger
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.ref.WeakReference

/**
 * Material Typography with only body1 replaced (default family, normal weight, 16sp). Styles used
 * elsewhere, such as h6 and caption, keep Material's defaults. The run block is evaluated once,
 * when this top-level property is initialised.
 */
var IngoTypography = run {
    val body1 = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
    )
    Typography(body1 = body1);
}

/**
 * Builds a theme from raw hex strings without checking them. They are parsed only later, by
 * android.graphics.Color.parseColor inside the composables, which throws IllegalArgumentException
 * for text it cannot read. The arguments are passed by position, so their order must match the
 * constructor of IngoSdkColorTheme.
 */
fun ingoSdkDefaultDarkColorTheme(
    primaryColor: String = "#FFFFFF",
    secondaryColor: String = "#058237",
    tertiaryColor: String = "#cccccc",
    backgroundColor: String = "#1C1C1E",
    secondaryBackgroundColor: String = "#2C2C2E",
    primaryInverseTextColor: String = "#1C1C1E",
    alertColor: String = "#F3CA3E",
    errorColor: String = "#FF0000"
): IngoSdkColorTheme {
    return IngoSdkColorTheme(
        primaryColor,
        secondaryColor,
        tertiaryColor,
        backgroundColor,
        secondaryBackgroundColor,
        primaryInverseTextColor,
        alertColor,
        errorColor
    )
}

/**
 * Text in the light palette's primaryColor. Only the light palette is read, and a new
 * IngoSdkTheme() is created and its colour parsed on every composition.
 */
@Composable
fun PrimaryText(
    modifier: Modifier = Modifier,
    text: String = "",
    style: TextStyle = IngoTypography.body1,
    textAlign: TextAlign = TextAlign.Left,
    fontWeight: FontWeight = FontWeight.Normal,
) {
    // The explicit color argument takes precedence over any colour carried in style, so callers
    // cannot recolour this text through the style parameter.
    Text(
        modifier = modifier,
        text = text,
        color = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.primaryColor)),
        textAlign = textAlign,
        style = style,
        fontWeight = fontWeight
    )
}

/**
 * Same as PrimaryText, but draws the text in the light palette's errorColor.
 */
@Composable
fun ErrorText(
    modifier: Modifier = Modifier,
    text: String = "",
    style: TextStyle = IngoTypography.body1,
    textAlign: TextAlign = TextAlign.Left,
    fontWeight: FontWeight = FontWeight.Normal,
) {
    Text(
        modifier = modifier,
        text = text,
        color = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.errorColor)),
        textAlign = textAlign,
        style = style,
        fontWeight = fontWeight
    )
}

/**
 * Overload for styled text with inline content. Each key in inlineTextContent must match an id
 * placed in the AnnotatedString with appendInlineContent, or that placeholder is left empty.
 * Unlike the String overload, it has no fontWeight parameter.
 */
@Composable
fun PrimaryText(
    modifier: Modifier = Modifier,
    text: AnnotatedString,
    inlineTextContent: Map<String, InlineTextContent>,
    style: TextStyle = IngoTypography.body1,
    textAlign: TextAlign = TextAlign.Left,
) {
    Text(
        modifier = modifier,
        text = text,
        color = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.primaryColor)),
        textAlign = textAlign,
        style = style,
        inlineContent = inlineTextContent
    )
}

/**
 * Text in secondaryColor. The default alignment is Start, which follows layout direction and
 * mirrors in right-to-left locales, whereas PrimaryText defaults to Left. The parameters also come
 * in a different order, with text first, so positional calls do not carry over between the two
 * functions.
 */
@Composable
fun SecondaryText(
    text: String = "",
    style: TextStyle = IngoTypography.body1,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight = FontWeight.Normal,
    textAlign:TextAlign = TextAlign.Start
) {
    Text(
        modifier = modifier,
        text = text,
        color = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.secondaryColor)),
        textAlign = textAlign,
        style = style,
        fontWeight = fontWeight
    )
}

/**
 * Text in tertiaryColor. It takes no fontWeight, so weight can only come from style.
 */
@Composable
fun TertiaryText(
    text: String = "",
    style: TextStyle = IngoTypography.body1,
    modifier: Modifier = Modifier,
    textAlign:TextAlign = TextAlign.Left
) {
    Text(
        modifier = modifier,
        text = text,
        color = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.tertiaryColor)),
        textAlign =textAlign,
        style = style
    )
}

/**
 * Determinate full-width bar in secondaryColor. progress is expected from 0f to 1f.
 */
@Composable
fun LinearProgressIndicator(progress: Float) {
    // This call resolves to Material's LinearProgressIndicator because it passes modifier and
    // color, which the wrapper above does not accept.
    LinearProgressIndicator(
        progress = progress,
        modifier = Modifier.fillMaxWidth(),
        color = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.secondaryColor))
    )
}

/**
 * Supplies both confirm text and a confirm handler, so IngoAlertDialog shows the confirm button.
 * The caller decides what confirmOnClick does, such as launching the permission request.
 */
@Composable
fun CameraRationaleDialog(
    confirmOnClick: () -> Unit,
    dismissOnClick: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    IngoAlertDialog(
        title = stringResource(id = R.string.ingo_camera_permission_rationale_title),
        text = stringResource(id = R.string.ingo_camera_permission_rationale_text),
        dismissButtonText = stringResource(id = R.string.ingo_dismiss),
        dismissOnClick = dismissOnClick,
        confirmButtonText = stringResource(id = R.string.ingo_request_permission),
        confirmOnClick = confirmOnClick,
        onDismissRequest = onDismissRequest
    )
}

/**
 * Passes null for both confirm values, so the dialog shows only the dismiss button.
 */
@Composable
fun CameraDeniedDialog(
    confirmOnClick: () -> Unit,
    dismissOnClick: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    IngoAlertDialog(
        title = stringResource(id = R.string.ingo_camera_permission_denied_dialog_title),
        text = stringResource(id = R.string.ingo_camera_permission_denied_text),
        dismissButtonText = stringResource(id = R.string.ingo_dismiss),
        dismissOnClick = dismissOnClick,
        confirmButtonText = null,
        confirmOnClick = null,
        onDismissRequest = onDismissRequest
    )

}

/**
 * The defaults are literal English strings, not resources, so they are not translated. The title
 * uses IngoTypography.h6, which is Material's default h6.
 */
@Composable
fun IngoAlertDialog(
    onDismissRequest: () -> Unit = {},
    title: String = "Error",
    text: String = "",
    dismissButtonText: String = "Dismiss",
    dismissOnClick: () -> Unit = {},
    confirmButtonText: String? = null,
    confirmOnClick: (() -> Unit)? = null,
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            if (confirmButtonText != null) {
                // The confirm button appears only when both confirmButtonText and confirmOnClick
                // are non-null. If only one is given, the confirm slot stays empty.
                if (confirmOnClick != null) {
                    MajorButton(
                        text = confirmButtonText,
                        onClick = confirmOnClick,
                        fillMaxWidth = false
                    )
                }
            }
        },
        dismissButton = {
            IngoTextButton(
                text = dismissButtonText,
                onClick = dismissOnClick,
                color = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.secondaryColor))
            )
        },
        title = {
            PrimaryText(
                text = title,
                style = IngoTypography.h6
            )
        },
        text = {
            PrimaryText(
                text = text,
                style = IngoTypography.body1
            )
        },
        backgroundColor = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.secondaryBackgroundColor))
    )
}

/**
 * Lays out a three-slot bar: navigation icon, centred title, and a "more" button. iconTint applies
 * only to the navigation icon.
 */
@Composable
fun TopAppBar(
    titleText: String = "",
    navigationClick: () -> Unit = {},
    navigationIcon: ImageVector = Icons.Filled.ArrowBack,
    navigationIconContentDescription: String = "Navigation Icon",
    backgroundColor: Color = Color.Transparent,
    isMoreMenuVisible: Boolean = true,
    moreClicked: () -> Unit = {},
    isNavigationEnabled: Boolean = true,
    isMoreMenuEnabled: Boolean = true,
    iconTint: Color = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.primaryColor)),
) {
    // backgroundColor colours only the row's own bounds. The row is not set to fill the width.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.background(backgroundColor)
    ) {
        IconButton(onClick = navigationClick, enabled = isNavigationEnabled) {
            Icon(
                imageVector = navigationIcon,
                contentDescription = navigationIconContentDescription,
                tint = iconTint
            )
        }
        // weight(1f) gives the title all the width the two icon buttons leave, so centring is
        // measured between them.
        PrimaryText(
            text = titleText,
            style = IngoTypography.h6,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center
        )
        // Hiding uses alpha, so the button keeps its space and the title stays centred. Whether it
        // still responds to taps is controlled only by isMoreMenuEnabled.
        IconButton(
            onClick = moreClicked,
            enabled = isMoreMenuEnabled,
            modifier = Modifier.alpha(if (isMoreMenuVisible) 1f else 0f),
        ) {
            // The vector is rebuilt on every recomposition of this button. Each square is traced
            // from its moveTo point: left 6, up 6, right 6, down 6, then closed. The moveTo points
            // step by 10 on both axes, so the three squares run along a diagonal.
            val ellipsesIngoSdkIcon: ImageVector = materialIcon(name = "IcoV.eLLIPSES_IngoSDK") {
                materialPath {
                    moveTo(0.0f, 0.0f)
                    lineToRelative( -6.0f,   0.0f)
                    lineToRelative(  0.0f,  -6.0f)
                    lineToRelative(  6.0f,   0.0f)
                    lineToRelative(  0.0f,   6.0f)
                    close()
                    moveTo(10.0f,  10.0f)
                    lineToRelative(-6.0f,   0.0f)
                    lineToRelative( 0.0f,  -6.0f)
                    lineToRelative( 6.0f,   0.0f)
                    lineToRelative( 0.0f,   6.0f)
                    close()
                    moveTo(20.0f,  20.0f)
                    lineToRelative(-6.0f,   0.0f)
                    lineToRelative( 0.0f,  -6.0f)
                    lineToRelative( 6.0f,   0.0f)
                    lineToRelative( 0.0f,   6.0f)
                    close()
                }
            }
            // No tint is given here, so this icon takes the current content colour rather than
            // iconTint.
            Icon(
                imageVector = ellipsesIngoSdkIcon,
                contentDescription = "More"
            )
        }
            }
    }
/**
 * Defaults to primaryColor; IngoAlertDialog overrides it with secondaryColor for its dismiss
 * button.
 */
@Composable
fun IngoTextButton(
    text: String = "",
    onClick: () -> Unit = {},
    enabled: Boolean = true,
    color: Color = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.primaryColor))
) {
    TextButton(onClick = onClick, enabled = enabled) {
        Text(
            text = text,
            color = color,
            style = IngoTypography.body1
        )
    }
}

/**
 * Forwards to IngoButton without a colors argument, so the default theme colours apply.
 */
@Composable
fun MajorButton(
    text: String = "",
    onClick: () -> Unit = {},
    enabled: Boolean = true,
    fillMaxWidth: Boolean = true,
    showSpinner: Boolean = false,
    roundedCornerPercent: Int = 30
) {
    IngoButton(
        text = text,
        onClick = onClick,
        enabled = enabled,
        fillMaxWidth = fillMaxWidth,
        showSpinner = showSpinner,
        roundedCornerPercent = roundedCornerPercent,
    )
}

/**
 * The default disabled background is secondaryColor with its alpha replaced by 153, about 60%
 * opacity; for example "#058237" becomes 0x99058237. The disabled content colour is set to alpha
 * 255, fully opaque.
 */
@Composable
fun IngoButton(
    text: String = "",
    onClick: () -> Unit = {},
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.buttonColors(
        backgroundColor = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.secondaryColor)),
        contentColor = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.primaryInverseTextColor)),
        disabledBackgroundColor = Color(
            ColorUtils.setAlphaComponent(
                android.graphics.Color.parseColor(
                    IngoSdkTheme().light.secondaryColor
                ), 153
            )
        ),
        disabledContentColor = Color(
            ColorUtils.setAlphaComponent(
                android.graphics.Color.parseColor(
                    IngoSdkTheme().light.primaryInverseTextColor
                ), 255
            )
        )
    ),
    fillMaxWidth: Boolean = true,
    showSpinner: Boolean = false,
    roundedCornerPercent: Int = 30
) {
    // modifier1 sizes the wrapping Column and modifier2 sizes the Button. Both fill the width only
    // when fillMaxWidth is true.
    val modifier1: Modifier =
        if (fillMaxWidth) {
            Modifier.fillMaxWidth()
        } else {
            Modifier
        }
    val modifier2: Modifier =
        if (fillMaxWidth) {
            Modifier
                .fillMaxWidth()
                .padding(0.dp)
        } else {
            Modifier
        }
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier1,
    ) {

        Button(
            onClick = onClick,
            enabled = enabled,
            colors = colors,
            modifier = modifier2,
            content = {
                Box(
                    contentAlignment = Alignment.Center
                ) {
                    // The label is made invisible rather than removed, so it still sets the
                    // button's size and the button does not shrink when the spinner appears.
                    Text(
                        text = text,
                        modifier = Modifier.alpha(if (showSpinner) 0f else 1f)
                    )
                    // The spinner is drawn centred over the hidden label. It does not block
                    // clicks; only enabled does that.
                    if (showSpinner) {
                        IngoCircularProgressIndicator()
                    }
                }
            }
        )
    }
}

@Composable
fun IngoCircularProgressIndicator() {
    CircularProgressIndicator(
        color = Color(android.graphics.Color.parseColor(IngoSdkTheme().light.secondaryColor))
    )
}

/**
 * An 80dp-high tile that is 140dp wide on screens up to 360dp wide and 160dp on wider ones; for
 * example 360 gives 140dp and 411 gives 160dp. Because bitmap is a MutableState, setting its value
 * elsewhere recomposes the tile and fades the photo in over the placeholder.
 */
@Composable
fun DocumentImageView(
    caption: String = "",
    bitmap: MutableState<ImageBitmap?>,
    click: () -> Unit = {},
    icon: Int? = null
) {
    val configuration = LocalConfiguration.current
    // Writes a debug line, tagged with the activity class, on every composition of every tile.
    Logger(ManualVerificationDocumentUploadActivity::class.java).debug(
        "Density ${configuration.densityDpi} Width ${configuration.screenWidthDp}")
    val width = if (configuration.screenWidthDp <= 360) 140.dp else 160.dp
    val ingoSdkTheme = IngoSdkTheme()
    // RoundedCornerShape(10) means 10 percent of the shorter side, which is 8dp on an 80dp tile.
    // The border is drawn before clip, and clickable comes after clip, so the ripple stays inside
    // the rounded corners.
    val modifier = Modifier
        .height(80.dp)
        .width(width)
        .background(color = Color.Transparent)
        .border(
            1.5.dp,
            Color(android.graphics.Color.parseColor(ingoSdkTheme.light.tertiaryColor)),
            RoundedCornerShape(10)
        )
        .clip(RoundedCornerShape(10))
        .clickable(onClick = click)
    Box(
        modifier = modifier
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(android.graphics.Color.parseColor(ingoSdkTheme.light.backgroundColor)))
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .padding(8.dp)
                    .background(color = Color.Transparent),
            ) {
                // Without an icon, the placeholder and camera icon are centred. With an icon,
                // SpaceBetween pushes the icon left and the camera icon right.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = if (icon == null) Arrangement.Center else Arrangement.SpaceBetween,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    if (icon == null) {
                        // Placeholder lines shown when no document icon is given
                        Column(
                            modifier = Modifier.weight(1f),
                            horizontalAlignment = Alignment.Start,
                            verticalArrangement = Arrangement.SpaceEvenly
                        ) {
                            // Each placeholder bar is a 4dp-high box drawn with a 2dp border and
                            // fully rounded ends. The first bar spans the full width and the
                            // second spans 75%.
                            Box(
                                modifier = Modifier
                                    .height(4.dp)
                                    .border(
                                        2.dp,
                                        Color(
                                            android.graphics.Color.parseColor(
                                                ingoSdkTheme.light.tertiaryColor
                                            )
                                        ),
                                        RoundedCornerShape(100)
                                    )
                                    .fillMaxWidth()
                            ) {

                            }
                            Spacer(modifier = Modifier.height(8.dp))
                            Row(
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                Box(
                                    modifier = Modifier
                                        .border(
                                            2.dp,
                                            Color(
                                                android.graphics.Color.parseColor(
                                                    ingoSdkTheme.light.tertiaryColor
                                                )
                                            ),
                                            RoundedCornerShape(100)
                                        )
                                        .height(4.dp)
                                        .fillMaxWidth(fraction = 0.75f)
                                ) {}
                            }
                        }
                    } else {
                        // The icon is tinted with tertiaryColor, so any colours in the drawable
                        // itself are replaced.
                        Icon(
                            painter = painterResource(icon),
                            contentDescription = caption,
                            modifier = Modifier.size(40.dp),
                            tint = Color(
                                android.graphics.Color.parseColor(
                                    ingoSdkTheme.light.tertiaryColor
                                )
                            )
                        )
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    Icon(
                        painter = painterResource(R.drawable.ic_camera_icon),
                        contentDescription = caption,
                        modifier = Modifier.size(50.dp),
                        tint = Color(android.graphics.Color.parseColor(ingoSdkTheme.light.tertiaryColor))
                    )
                }
                // Takes the height left over within the 80dp tile so the caption sits at the
                // bottom edge.
                Spacer(modifier = Modifier.weight(1f))
                TertiaryText(
                    text = caption,
                    modifier = Modifier.fillMaxWidth(),
                    style = IngoTypography.caption,
                    textAlign = TextAlign.Center
                )
            }
            // Shows the photo over the whole tile, covering the placeholder, whenever bitmap.value
            // is non-null.
            AnimatedVisibility(visible = bitmap.value != null) {
                val drawModifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(10))
                Image(
                    bitmap = bitmap.value ?: ImageBitmap(1,1),
                    contentDescription = caption,
                    modifier = drawModifier,
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}

/**
 * Uses the session's footerText when it is non-null. Only null falls back to the resource string,
 * so an empty footerText shows empty text.
 */
@Composable
fun LegalDisclaimer() {
    PrimaryText(
        text = InstanceManager.getUserSession().footerText
            ?: stringResource(
                id = R.string.footer_service_of_default
            ),
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = 16.dp,
                vertical = 0.dp
            ),
        style = IngoTypography.caption,
        textAlign = TextAlign.Center
    )
}

/**
 * Maps only the three plain rotation tags. Every other value, including the flip and transpose
 * tags and ORIENTATION_UNDEFINED, gives 0, so mirrored photos are not corrected. For example,
 * ORIENTATION_ROTATE_270 returns 270.
 */
fun exifToDegrees(exifOrientation: Int): Int {
    return when (exifOrientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> {
            90
        }
        ExifInterface.ORIENTATION_ROTATE_180 -> {
            180
        }
        ExifInterface.ORIENTATION_ROTATE_270 -> {
            270
        }
        else -> {
            0
        }
    }
}

/**
 * Manual identity verification: the customer photographs the front and back of a government ID
 * and takes a selfie, then the three images are uploaded with UploadKYCDocument for review. The
 * form is CaptureIdentityDocumentsFragmentViewProvider; each tile opens the CameraX screen of
 * CameraActivityViewProvider (back camera for the ID, front camera for the selfie). Once all three
 * are stored the customer's KYC status becomes 500 (documents in review) and
 * ManualVerificationDocumentsUploadedActivity shows the result.
 */
class ManualVerificationDocumentUploadActivity : AbstractIngoActivity() {

    /**
     * One photo slot. image is the same state object the capture form shows, and jpegBytes holds
     * the re-encoded photo that is uploaded. Both are null until a photo is taken, and taking
     * another replaces them.
     */
    private class Document(val documentType: Int, val fileSuffix: String, val useFrontCamera: Boolean) {
        val image: MutableState<ImageBitmap?> = mutableStateOf(null)
        var jpegBytes: ByteArray? = null
    }

    // documentType as the server knows it: 2 ID front, 3 ID back, 1 selfie; uploaded in this order
    private val documents = listOf(
        Document(2, "_id_front", false),
        Document(3, "_id_back", false),
        Document(1, "_self_portrait", true)
    )
    /**
     * Index of the next document to send. It rises only on a successful upload, so a retry resumes
     * at the document that failed instead of resending earlier ones.
     */
    private var uploadedCount = 0
    /**
     * Remembers which tile was tapped across the asynchronous permission request, so the result
     * callback knows which camera to open.
     */
    private var pendingDocument: Document? = null

    /**
     * Non-null while the camera screen is shown. It also names the Document the next photo will
     * fill.
     */
    private val cameraDocument: MutableState<Document?> = mutableStateOf(null)
    /**
     * These state objects are handed to the capture screen. Setting them here recomposes the form
     * with a progress state, a dialog, or a failure message.
     */
    private val progressShowing = mutableStateOf(false)
    private val showCameraRationaleDialog = mutableStateOf(false)
    private val showCameraDeniedDialog = mutableStateOf(false)
    /**
     * failure, failureAction and retryAction are always set together by showFailure; setting
     * failure back to null is how a failure is dismissed.
     */
    private val failure: MutableState<Failure?> = mutableStateOf(null)
    private val failureAction: MutableState<(() -> Unit)?> = mutableStateOf(null)
    private val retryAction: MutableState<(() -> Unit)?> = mutableStateOf(null)

    /**
     * Created once in onCreate, because it needs a Context, and reused by every camera session.
     */
    private lateinit var previewView: PreviewView
    /**
     * Kept so closeCamera can unbind. imageCapture is null whenever no session is bound, and
     * takePhoto checks for that.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null

    /**
     * Registered during field initialisation, before the activity starts, as the Activity Result
     * API requires. If permission is granted but pendingDocument is null, nothing happens; a
     * denial always shows the denied dialog.
     */
    private val cameraPermissionRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val document = pendingDocument
        if (granted && document != null) {
            openCamera(document)
        } else if (!granted) {
            showCameraDeniedDialog.value = true
        }
    }

    override fun gatherViews() {
        // No-op
    }

    override fun initListView() {
        // No-op
    }

    /**
     * Builds the single ComposeView that switches between the capture form and the camera preview.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActionBarTitle(getString(R.string.manual_verification_title))
        previewView = PreviewView(this)
        // The provider receives the state objects themselves, not their current values, so changes
        // made later by this activity recompose the form. Each tile callback passes the matching
        // index into documents.
        val captureScreen = CaptureIdentityDocumentsFragmentViewProvider(
            activity = WeakReference(this),
            progressShowing = progressShowing,
            navigationBackClicked = { finish() },
            moreClicked = { },
            frontImageClicked = { captureClicked(documents[0]) },
            backImageClicked = { captureClicked(documents[1]) },
            selfieImageClicked = { captureClicked(documents[2]) },
            nextClicked = { uploadDocuments() },
            frontImageData = documents[0].image,
            backImageData = documents[1].image,
            selfieImageData = documents[2].image,
            showCameraRationaleDialog = showCameraRationaleDialog,
            requestCameraPermission = { cameraPermissionRequest.launch(Manifest.permission.CAMERA) },
            showCameraDeniedDialog = showCameraDeniedDialog,
            failure = failure,
            failureAction = failureAction,
            retryAction = retryAction
        )
        val cameraScreen = CameraActivityViewProvider()
        val content = ComposeView(this)
        // Reading cameraDocument.value inside setContent makes the content recompose when it
        // changes. openCamera and closeCamera swap screens simply by setting it.
        content.setContent {
            val document = cameraDocument.value
            if (document == null) {
                captureScreen.View()
            } else {
                // The shutter and close lambdas capture this particular document, so the photo is
                // stored in the slot that was tapped.
                cameraScreen.View(previewView, { takePhoto(document) }, { closeCamera() })
            }
        }
        setContentView(content)
    }

    /**
     * While the camera is showing, Back returns to the form instead of leaving the activity.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (cameraDocument.value != null) {
            closeCamera()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Has three outcomes. If permission is already held, the camera opens. If Android asks for a
     * rationale, the rationale dialog is shown, and its confirm button launches the same request.
     * Otherwise the request is launched directly; after a permanent denial the system may refuse
     * at once, and the callback then shows the denied dialog.
     */
    private fun captureClicked(document: Document) {
        pendingDocument = document
        when {
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ->
                openCamera(document)
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ->
                showCameraRationaleDialog.value = true
            else -> cameraPermissionRequest.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Sets cameraDocument first, so the preview screen is composed and previewView is attached
     * while the provider future resolves.
     */
    private fun openCamera(document: Document) {
        cameraDocument.value = document
        try {
            val providerFuture = ProcessCameraProvider.getInstance(this)
            // The listener runs on the main executor, which CameraX requires for binding. The
            // inner try catches failures from get() and bindToLifecycle; the outer try covers
            // getInstance itself.
            providerFuture.addListener({
                try {
                    val provider = providerFuture.get()
                    cameraProvider = provider
                    val preview = Preview.Builder().build()
                    preview.setSurfaceProvider(previewView.surfaceProvider)
                    val capture = ImageCapture.Builder().build()
                    imageCapture = capture
                    val selector = if (document.useFrontCamera) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
                    // Unbinding first leaves at most one preview and capture pair bound, even when
                    // switching between the back and front cameras.
                    provider.unbindAll()
                    // Binding to this activity's lifecycle means CameraX stops the camera while
                    // the activity is stopped.
                    provider.bindToLifecycle(this, selector, preview, capture)
                } catch (e: Exception) {
                    cameraFailed("Could not start the camera", e)
                }
            }, ContextCompat.getMainExecutor(this))
        } catch (e: Exception) {
            cameraFailed("Could not start the camera", e)
        }
    }

    /**
     * Logs the error, returns to the form, and shows a failure with no retry action.
     */
    private fun cameraFailed(message: String, e: Exception) {
        logger.error(message, e)
        closeCamera()
        showFailure(e, null)
    }

    /**
     * Keeps cameraProvider for the next session. Clearing imageCapture makes later shutter taps do
     * nothing, and clearing cameraDocument switches back to the form.
     */
    private fun closeCamera() {
        cameraProvider?.unbindAll()
        imageCapture = null
        cameraDocument.value = null
    }

    /**
     * Returns silently if the shutter is tapped before the bind listener has run. The file name
     * depends only on the suffix, so retaking a photo for the same document reuses the same cache
     * path.
     */
    private fun takePhoto(document: Document) {
        val capture = imageCapture ?: return
        val file = File(cacheDir, "kyc" + document.fileSuffix + ".jpg")
        capture.takePicture(ImageCapture.OutputFileOptions.Builder(file).build(), ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                // The callback runs on the main executor, so decoding, rotating and compressing
                // all happen on the main thread.
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    try {
                        val bitmap = loadUprightBitmap(file)
                        val jpeg = ByteArrayOutputStream()
                        // Re-encoding at JPEG_QUALITY produces the upload bytes with the rotation
                        // built into the pixels. The EXIF orientation tag is therefore not needed
                        // by whoever reads the upload.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg)
                        document.jpegBytes = jpeg.toByteArray()
                        document.image.value = bitmap.asImageBitmap()
                        // Closing the camera after the image state is set returns to a form whose
                        // tile already shows the new photo.
                        closeCamera()
                    } catch (e: Exception) {
                        cameraFailed("Could not read the photo", e)
                    } finally {
                        // The cache file is removed whether or not decoding succeeded, because
                        // only the in-memory copies are used afterwards.
                        file.delete()
                    }
                }

                override fun onError(exception: ImageCaptureException) {
                    cameraFailed("Could not take the photo", exception)
                }
            })
    }

    /**
     * Decodes the saved photo at most MAX_IMAGE_SIDE pixels on its longer side and turns it by its
     * EXIF orientation, so the image shown and uploaded stands upright.
     */
    private fun loadUprightBitmap(file: File): Bitmap {
        // A bounds-only decode reads the width and height without allocating any pixels.
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.path, bounds)
        var sampleSize = 1
        // Doubles the sample size until the longer side divided by it is no more than 1600. For
        // example, 4000x3000 gives 4000, then 2000, then 1000, so the size is 4 and the result is
        // about 1000x750; 3200 stops at 2, because 1600 is not greater than 1600. If the bounds
        // decode fails, the dimensions are -1 and the loop does not run.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_IMAGE_SIDE) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize
        // A null result, such as from an unreadable file, becomes an exception that onImageSaved
        // turns into cameraFailed.
        val bitmap = BitmapFactory.decodeFile(file.path, options) ?: throw IllegalStateException("The photo could not be decoded")
        // A missing orientation tag counts as ORIENTATION_NORMAL, which maps to 0, so the bitmap
        // is returned unchanged.
        val degrees = exifToDegrees(ExifInterface(file.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
        if (degrees == 0) {
            return bitmap
        }
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        // Rotating by 90 or 270 swaps width and height; for example 1000x750 becomes 750x1000.
        // Passing true filters the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Uploads the documents not yet stored, one after the other; a failure offers a retry that
     * goes on from the document that failed.
     */
    private fun uploadDocuments() {
        // Returns without uploading or showing anything when isSessionValid is false.
        if (!isSessionValid) {
            return
        }
        // Reached either when Next is tapped after every document is stored, or through the
        // recursive call after the last success. With three documents, three successes bring
        // uploadedCount to 3 and lead here.
        if (uploadedCount == documents.size) {
            onDocumentsUploaded()
            return
        }
        // The progress state stays on across the whole chain of requests. Only the final success
        // path or a failure turns it off.
        progressShowing.value = true
        val document = documents[uploadedCount]
        val request = UploadKYCDocumentRequest()
        request.kycDocument = KycDocument()
        request.kycDocument.contentType = 0
        request.kycDocument.documentType = document.documentType
        // The name is the customer id followed by the suffix, with no extension; for example, id
        // 42 with the back of the ID gives "42_id_back".
        request.kycDocument.fileName = InstanceManager.getUserSession().customerWebApi.customerId + document.fileSuffix
        // NO_WRAP keeps the Base64 text on a single line with no inserted line breaks.
        request.kycDocument.documentContent = Base64.encodeToString(document.jpegBytes, Base64.NO_WRAP)
        executeApiCallAsyncTask(object : BaseApiCallAsyncTaskCallback(this, false) {
            // Counts this document, then calls uploadDocuments again, so each request starts only
            // after the previous one has succeeded.
            override fun onSuccess(response: MobileStatusResponse) {
                uploadedCount++
                uploadDocuments()
            }

            // The retry calls uploadDocuments again, which starts from uploadedCount and resends
            // the document that failed.
            override fun onFailure(response: MobileStatusResponse) {
                progressShowing.value = false
                showFailure(Exception(response.errorMessage), { uploadDocuments() })
            }
        }, request)
    }

    /**
     * Updates the status only on the in-memory session object. It then opens the result screen and
     * finishes, so Back does not return to this form.
     */
    private fun onDocumentsUploaded() {
        // documents are in review
        InstanceManager.getUserSession().customerWebApi.kycStatus = KycStatus.MANUAL_VERIFICATION_SUBMITTED
        progressShowing.value = false
        startActivity(Intent(this, ManualVerificationDocumentsUploadedActivity::class.java))
        finish()
    }

    /**
     * The dismiss action only clears failure. The retry action, if any, clears failure before
     * running retry. failure is set last, so both actions are already in place when the dialog
     * recomposes.
     */
    private fun showFailure(throwable: Throwable, retry: (() -> Unit)?) {
        failureAction.value = { failure.value = null }
        retryAction.value = if (retry == null) null else {
            {
                failure.value = null
                retry()
            }
        }
        failure.value = object : Failure.FeatureFailure(throwable) {}
    }

    /**
     * MAX_IMAGE_SIDE is the pixel limit on the longer side of the decoded photo; JPEG_QUALITY is
     * the 0 to 100 quality passed to Bitmap.compress.
     */
    companion object {
        private const val MAX_IMAGE_SIDE = 1600
        private const val JPEG_QUALITY = 90
    }
}
