package com.zentavo.ingo.android;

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

/**
 * Robolectric has no Google Play services: the fused client answers with the platform
 * LocationManager's last GPS fix, as the device's fused provider would.
 */
@Implements(LocationServices.class)
public class ShadowFusedLocationClient {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(ShadowFusedLocationClient.class.getClassLoader(),
                new Class<?>[] {FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    if (method.getReturnType() == Task.class) {
                        @SuppressWarnings("MissingPermission")
                        Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        return Tasks.forResult(fix);
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }
}
