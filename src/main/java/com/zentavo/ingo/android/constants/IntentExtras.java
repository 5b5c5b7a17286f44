package com.zentavo.ingo.android.constants;

/**
 * Intent extra keys of the app screens, under the same prefix as the SDK's SdkIntentExtras.
 */
public final class IntentExtras {
	private static final String PREFIX = "com.zentavo.ingo.android.extra";

	// keys for extras used by intents
	public static final String VERIFY_EMAIL = PREFIX + ".verify.email";
	public static final String EMAIL = PREFIX + ".email";
	public static final String STATIC_CONTENT_TYPE = PREFIX + ".static.content.type";
	public static final String RECOVER_PASSWORD_EMAIL = PREFIX + ".recover.password.email";

	private IntentExtras() {
		// do not instantiate
	}
}
