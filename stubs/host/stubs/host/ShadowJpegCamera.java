// Host stand-in for the device camera (android.hardware.Camera): Robolectric's camera hands over no
// bytes, so this one focuses at once and takes a picture as a real JPEG of a check, as a device would.
// Tests that take pictures register it with @Config(shadows = ShadowJpegCamera.class).
package stubs.host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {

	@RealObject
	private Camera camera;

	/** Focusing succeeds at once. */
	@Override
	@Implementation
	protected void autoFocus(Camera.AutoFocusCallback callback) {
		callback.onAutoFocus(true, camera);
	}

	@Override
	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(jpeg(), camera);
		}
	}

	/** A real JPEG of a check, as the camera delivers. */
	public static byte[] jpeg() {
		BufferedImage image = new BufferedImage(640, 280, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xE8F0E0));
		g.fillRect(0, 0, 640, 280);
		g.setColor(Color.DARK_GRAY);
		g.drawString("PAY TO THE ORDER OF", 40, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
