// Host stand-in for the camera sensor (CameraX ImageCapture under Robolectric): CameraX itself runs
// (camera-camera2 on the cameras registered with ShadowCameraManager: provider, bind, open), but
// Robolectric's camera2 session delivers no frames (CameraCaptureSession.capture does nothing), so
// a picture would never come. This shadow takes the picture the way the device would: while the
// use case is bound to a camera it writes a real JPEG (640x480, a plain colour) to the file the
// app asked for and reports it saved; unbound, it fails as CameraX does. Use it with
// @Config(shadows = ShadowImageCapture.class).
package stubs.host;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;

import android.net.Uri;

@Implements(value = ImageCapture.class, isInAndroidSdk = false)
public class ShadowImageCapture {

	@RealObject
	private ImageCapture realObject;

	@Implementation
	protected void takePicture(ImageCapture.OutputFileOptions options, Executor executor, ImageCapture.OnImageSavedCallback callback) {
		if (realObject.getCamera() == null) {
			executor.execute(() -> callback.onError(new ImageCaptureException(ImageCapture.ERROR_INVALID_CAMERA, "Not bound to a valid camera", null)));
			return;
		}
		File file = options.getFile();
		try {
			BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(0x3A7BD5));
			g.fillRect(0, 0, 640, 480);
			g.dispose();
			ImageIO.write(image, "jpeg", file);
			executor.execute(() -> callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(file))));
		} catch (IOException e) {
			executor.execute(() -> callback.onError(new ImageCaptureException(ImageCapture.ERROR_FILE_IO, "Cannot save the picture", e)));
		}
	}
}
