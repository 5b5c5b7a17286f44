package com.tordaria.ingosdk.android.ui.activity;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

/**
 * The device's fused location for the tests: the client answers every current/last location
 * request with one accurate fix (Robolectric has no Play services).
 */
@Implements(LocationServices.class)
public class ShadowFusedLocation {

	@Implementation
	protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
		Location fix = new Location("fused");
		fix.setLatitude(30.2672);
		fix.setLongitude(-97.7431);
		fix.setAccuracy(5f);
		fix.setTime(System.currentTimeMillis());
		return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
				new Class<?>[] {FusedLocationProviderClient.class}, (proxy, method, args) -> {
					if (method.getName().equals("getCurrentLocation") || method.getName().equals("getLastLocation")) {
						return Tasks.forResult(fix);
					}
					if (method.getDeclaringClass() == Object.class) {
						return method.getName().equals("hashCode") ? System.identityHashCode(proxy)
								: method.getName().equals("equals") ? proxy == args[0] : "FusedLocation";
					}
					throw new UnsupportedOperationException(method.getName());
				});
	}
}
