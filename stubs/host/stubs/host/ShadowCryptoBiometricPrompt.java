// Host stand-in for the device's biometric success: Robolectric's ShadowBiometricPrompt reports a
// success without the CryptoObject that the app gave to authenticate; a device hands that
// CryptoObject back, its cipher unlocked. This one hands it back. Tests still drive the prompt through
// ShadowBiometricPrompt (getCurrentPrompt, authenticateCurrentSessionSuccessfully). Registered in
// robolectric.properties.
package stubs.host;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Executor;

@Implements(BiometricPrompt.class)
public class ShadowCryptoBiometricPrompt extends ShadowBiometricPrompt {

	@Override
	@Filter(order = Filter.Order.AFTER)
	protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
			BiometricPrompt.AuthenticationCallback callback) {
		super.authenticate(crypto, cancel, executor, new BiometricPrompt.AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {
				callback.onAuthenticationError(errorCode, errString);
			}

			@Override
			public void onAuthenticationFailed() {
				callback.onAuthenticationFailed();
			}

			@Override
			public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
				callback.onAuthenticationSucceeded(ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
						ClassParameter.from(BiometricPrompt.CryptoObject.class, crypto),
						ClassParameter.from(int.class, result.getAuthenticationType())));
			}
		});
	}
}
