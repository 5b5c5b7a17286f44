package com.zentavo.ingo.android.home;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

/**
 * The device's fused location client, for tests (Robolectric has no Google Play services): it answers the
 * current and last location with the last GPS fix set on the shadow LocationManager.
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[] {FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getCurrentLocation") || method.getName().equals("getLastLocation")) {
                        return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }
}
