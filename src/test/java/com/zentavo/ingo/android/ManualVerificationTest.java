/*
 * Drives the manual verification flow end to end against the stub server and checks what the
 * server stored. Each test enrols a customer directly with an SSN ending in 4444 and accepts the
 * prompt that Cash a Check shows. Before that it may add two cameras to the shadow camera service.
 * The success case then captures three documents through the Compose camera screen. Compose
 * elements are found by walking the semantics trees of the activity and of any showing dialog,
 * matching text or content description exactly, and are pressed through their OnClick action.
 * After each test the CameraX provider is shut down, so the next test builds its camera list
 * again.
 */
package com.zentavo.ingo.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.graphics.ImageFormat;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.tordaria.ingosdk.android.http.json.model.CustomerWebApi;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.zentavo.ingo.android.ui.activity.ManualVerificationDocumentUploadActivity;
import com.zentavo.ingo.android.ui.activity.ManualVerificationDocumentsUploadedActivity;
import com.zentavo.ingo.android.ui.activity.NavigationActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import stubs.host.ShadowImageCapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ShadowImageCapture is installed for every test in this class, alongside the cameras that
 * addCameras registers.
 */
@Config(shadows = ShadowImageCapture.class)
public class ManualVerificationTest extends AppTestCase {

    // the camera HAL's formats for JPEG and PRIVATE streams
    private static final int HAL_PIXEL_FORMAT_BLOB = 0x21;
    private static final int HAL_PIXEL_FORMAT_IMPLEMENTATION_DEFINED = 0x22;
    /**
     * Both the enrolment body and every server lookup use this address, so it ties each test's
     * records together.
     */
    private static final String EMAIL = "manual@example.com";

    @Test
    public void flaggedCustomerCapturesIdAndSelfieAndUploadsThem() throws Exception {
        // With cameras present, tapping a tile opens the camera screen rather than the failure
        // dialog.
        ManualVerificationDocumentUploadActivity upload = acceptPrompt(true);

        capture(upload, "ID Front");
        capture(upload, "ID Back");
        // Two of the three documents are captured here, and Next must stay disabled until the
        // third one is.
        assertFalse("Next waits for the selfie", upload.findViewById(R.id.next_button).isEnabled());
        capture(upload, "Selfie");
        assertTrue(upload.findViewById(R.id.next_button).isEnabled());
        click(upload, R.id.next_button);

        ManualVerificationDocumentsUploadedActivity uploaded = next(upload, ManualVerificationDocumentsUploadedActivity.class);
        assertNotNull(node(uploaded, "We've got your images for manual review"));
        // The stub server returns the stored documents in upload order: front, back, then selfie.
        List<String> documents = server.kycDocuments(EMAIL);
        String customerId = server.customerIdByEmail(EMAIL);
        assertEquals(3, documents.size());
        // Each entry starts with a number and then a name built from the customer id and the
        // document kind. For a customer id C7, the front entry starts with "2 C7_id_front ", the
        // back with "3 ", and the selfie with "1 ".
        assertTrue(documents.get(0).startsWith("2 " + customerId + "_id_front "));
        assertTrue(documents.get(1).startsWith("3 " + customerId + "_id_back "));
        assertTrue(documents.get(2).startsWith("1 " + customerId + "_self_portrait "));
        assertTrue(server.customerJson(EMAIL).contains("\"kycStatus\":500"));
    }

    @Test
    public void anUploadThatFailsOfflineIsRetriedFromTheFailureDialog() throws Exception {
        ManualVerificationDocumentUploadActivity upload = acceptPrompt(true);
        capture(upload, "ID Front");
        capture(upload, "ID Back");
        capture(upload, "Selfie");
        ConnectivityManager connectivity = (ConnectivityManager) upload.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        click(upload, R.id.next_button);
        waitFor(() -> node(upload, "Retry") != null);
        assertTrue(server.kycDocuments(EMAIL).isEmpty());
        // Connectivity comes back before Retry is pressed; otherwise the retry would fail the same
        // way.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        click(upload, "Retry");

        next(upload, ManualVerificationDocumentsUploadedActivity.class);
        assertEquals(3, server.kycDocuments(EMAIL).size());
    }

    @Test
    public void withoutAUsableCameraTheFailureDialogLeadsBackToTheForm() throws Exception {
        // No cameras are registered here, so opening the camera from a tile fails.
        ManualVerificationDocumentUploadActivity upload = acceptPrompt(false);

        click(upload, "ID Front");
        waitFor(() -> node(upload, "Dismiss") != null);
        // A camera failure offers only Dismiss. Retry is reserved for the failed upload shown in
        // the test above.
        assertNull("no retry for a camera failure", node(upload, "Retry"));
        click(upload, "Dismiss");
        waitFor(() -> node(upload, "Dismiss") == null);
        assertNotNull(node(upload, "ID Front"));
        // Dismissing leaves the form as it was, with nothing captured, so Next stays disabled.
        assertFalse(upload.findViewById(R.id.next_button).isEnabled());
        assertTrue(server.kycDocuments(EMAIL).isEmpty());
    }

    @After
    public void shutDownCameraX() {
        // CameraX keeps one provider per process, with the camera list it found: tests start afresh
        ListenableFuture<Void> shutdown = ProcessCameraProvider.shutdown();
        // waitFor keeps idling the main looper while it polls the future, and fails after 20 s if
        // shutdown never completes.
        waitFor(shutdown::isDone);
    }

    /** Signs in a customer the server flags for manual verification and accepts the prompt that Cash a Check shows. */
    private ManualVerificationDocumentUploadActivity acceptPrompt(boolean withCameras) throws Exception {
        AbstractIngoActivity home = signedInFlaggedCustomer();
        if (withCameras) {
            // Cameras are added before Cash a Check opens anything. Because the provider is shut
            // down after each test, CameraX reads the list fresh once they are in place.
            addCameras();
        }
        // Granting the permission up front means the camera screen opens without a permission
        // request.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        home.cashACheck(NavigationActivity.class);
        // The prompt is a fragment, not a shadow-tracked Dialog, so dialogView searches fragment
        // views for the yes button.
        waitFor(() -> dialogView(home) != null);
        assertTrue(dialogView(home).findViewById(R.id.dialog_manual_verification_yes).performClick());
        return next(home, ManualVerificationDocumentUploadActivity.class);
    }

    /** Opens the camera from the document's tile and takes the picture with the shutter. */
    private void capture(Activity upload, String tile) {
        click(upload, tile);
        // The camera screen is composed asynchronously, so the test polls until the shutter shows
        // up.
        waitFor(() -> node(upload, "Camera Shutter") != null);
        // the shutter does nothing until CameraX has bound the camera (it binds in the background)
        waitFor(() -> {
            SemanticsNode shutter = node(upload, "Camera Shutter");
            if (shutter != null) {
                press(shutter);
            }
            return shutter == null;
        });
        // A successful capture returns to the form without a failure dialog.
        assertNull(node(upload, "Dismiss"));
    }

    /**
     * Starts the app and enrols, on the app's session, a customer whose SSN ends in 4444 (sign-up's
     * EnrollCustomer, sent here directly), then holds the customer in the session as sign-in does.
     */
    private AbstractIngoActivity signedInFlaggedCustomer() throws Exception {
        // The login screen is used only for its session and is returned as the starting activity.
        Activity login = launchApp();
        String body = "{\"customer\":{\"email\":\"" + EMAIL + "\",\"password\":\"Passw0rd!\",\"firstName\":\"Mia\","
                + "\"lastName\":\"Lopez\",\"dateOfBirth\":\"1990-04-02\",\"ssn\":\"123-45-4444\",\"addressLine1\":\"12 Oak St\","
                + "\"city\":\"Austin\",\"state\":\"TX\",\"zip\":\"73301\"}}";
        HttpURLConnection http = (HttpURLConnection) new URL(server.serverUrl() + "EnrollCustomer").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        // Sending the app's own session id puts the enrolment on the same session that the app
        // later uses.
        http.setRequestProperty("SessionId", InstanceManager.getUserSession().getSessionID());
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails here. Closing the input stream finishes reading the
        // response.
        assertEquals(200, http.getResponseCode());
        http.getInputStream().close();
        InstanceManager.getUserSession().setCustomer(new Gson().fromJson(server.customerJson(EMAIL), CustomerWebApi.class));
        // The login screen is expected to be an AbstractIngoActivity, which provides cashACheck.
        return (AbstractIngoActivity) login;
    }

    /** A back and a front camera, as the device's camera service lists them. */
    private static void addCameras() {
        CameraManager manager = (CameraManager) ApplicationProvider.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        int[] facings = {CameraMetadata.LENS_FACING_BACK, CameraMetadata.LENS_FACING_FRONT};
        // The loop index becomes the camera id, so the back camera is "0" and the front camera is
        // "1".
        for (int i = 0; i < facings.length; i++) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
            shadow.set(CameraCharacteristics.LENS_FACING, facings[i]);
            shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
            shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
            shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                    new int[] {CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
            // Each camera offers 640x480 in the JPEG, YUV and PRIVATE formats, and 320x240 in
            // PRIVATE and YUV. CameraX chooses its output sizes from this map.
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                    .addOutputSize(HAL_PIXEL_FORMAT_BLOB, new Size(640, 480))
                    .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                    .addOutputSize(HAL_PIXEL_FORMAT_IMPLEMENTATION_DEFINED, new Size(640, 480))
                    .addOutputSize(HAL_PIXEL_FORMAT_IMPLEMENTATION_DEFINED, new Size(320, 240))
                    .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240))
                    .build());
            shadowOf(manager).addCamera(String.valueOf(i), characteristics);
        }
    }

    /**
     * Returns the view of the first fragment that contains the yes button, or null while no such
     * view exists yet.
     */
    private static View dialogView(FragmentActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.dialog_manual_verification_yes) != null) {
                return f.getView();
            }
        }
        return null;
    }

    // ---- Compose semantics -------------------------------------------------------------

    private static SemanticsNode node(Activity activity, String label) {
        // The activity window is searched first and the dialogs after it, each depth first. The
        // first match wins, and null means no match.
        List<SemanticsNode> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), label, found);
        // Shown dialogs have their own windows outside the activity's decor view, so their labels
        // would otherwise never be found.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), label, found);
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, String label, List<SemanticsNode> found) {
        // A Compose root is also a ViewGroup, so after its semantics tree is walked its child
        // views are still visited.
        if (view instanceof ViewRootForTest) {
            walk(((ViewRootForTest) view).getSemanticsOwner().getRootSemanticsNode(), label, found);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), label, found);
            }
        }
    }

    private static void walk(SemanticsNode node, String label, List<SemanticsNode> found) {
        // Matching is exact equality against any one label, so "ID Front" does not match "ID Front
        // photo".
        if (labels(node).contains(label)) {
            found.add(node);
        }
        for (SemanticsNode child : node.getChildren()) {
            walk(child, label, found);
        }
    }

    private static List<String> labels(SemanticsNode node) {
        List<String> labels = new ArrayList<>();
        // getOrElseNullable yields null when the node lacks the property, and both lookups guard
        // against that.
        List<AnnotatedString> texts = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        if (texts != null) {
            for (AnnotatedString t : texts) {
                labels.add(t.getText());
            }
        }
        // Content descriptions are added after text, so a node can match on either one.
        List<String> descriptions = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getContentDescription(), () -> null);
        if (descriptions != null) {
            labels.addAll(descriptions);
        }
        return labels;
    }

    /**
     * This overload finds its target by semantics label, unlike the base class click, which looks
     * it up by view id. The label also serves as the assertion message.
     */
    @SuppressWarnings("unchecked")
    private void click(Activity activity, String label) {
        SemanticsNode node = node(activity, label);
        assertNotNull(label, node);
        press(node);
        // A condition that is always true makes waitFor idle the main looper exactly once, so the
        // click's effects run before returning.
        waitFor(() -> true);
    }

    @SuppressWarnings("unchecked")
    private static void press(SemanticsNode node) {
        // get throws when the node has no OnClick action. The Boolean that the action returns is
        // ignored.
        AccessibilityAction<Function0<Boolean>> action = node.getConfig().get(SemanticsActions.INSTANCE.getOnClick());
        action.getAction().invoke();
    }
}
