// Host stand-in for the device's Play services location (Robolectric has no Google Play services):
// a shadow of LocationServices whose fused client answers as the device's fused provider would,
// from the platform's location providers (the newest last-known fix of an enabled provider of
// Robolectric's LocationManager). Tests grant ACCESS_FINE_LOCATION and set a fix with
// shadowOf(locationManager).simulateLocation(location). Registered in robolectric.properties.
package stubs.host;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

@Implements(LocationServices.class)
public class ShadowLocationServices {

	@Implementation
	protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
		LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		return (FusedLocationProviderClient) Proxy.newProxyInstance(ShadowLocationServices.class.getClassLoader(),
				new Class<?>[] {FusedLocationProviderClient.class}, (proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("getCurrentLocation") || name.equals("getLastLocation")) {
						return Tasks.forResult(newestFix(locationManager));
					}
					if (method.getReturnType() == Task.class) {
						return Tasks.forResult(null);
					}
					throw new UnsupportedOperationException("fused location client: " + name);
				});
	}

	private static Location newestFix(LocationManager locationManager) {
		Location newest = null;
		for (String provider : locationManager.getProviders(true)) {
			@SuppressWarnings("MissingPermission")
			Location fix = locationManager.getLastKnownLocation(provider);
			if (fix != null && (newest == null || fix.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos())) {
				newest = fix;
			}
		}
		return newest;
	}
}
