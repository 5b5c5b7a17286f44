package com.zentavo.ingo.android.constants;

/**
 * Location settings shared by the tasks that need the customer's position.
 */
public final class LocationConsts {

	/**
	 * A position fix is used only when its accuracy radius is below this many meters.
	 */
	public static final float minRequiredLocationAccuracyInMeters = 100f;

	private LocationConsts() {
		// do not instantiate
	}
}
