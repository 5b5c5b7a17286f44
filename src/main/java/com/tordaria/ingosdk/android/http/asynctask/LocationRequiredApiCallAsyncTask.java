/*
 * Sends a request only after a fresh, accurate device location has been attached to it.
 * doInBackground first checks the fine-location permission. getLocationWithRetry then polls the
 * fused location provider until it gets a fix that is accurate enough or its time runs out. A
 * usable fix is reverse-geocoded and written into the request, which must be a
 * RequestContainingGeoLocation, and the inherited doInBackground then performs the call. Without
 * permission or a fix, no network call is made and a LOCATION_ERROR response is returned instead.
 */
package com.tordaria.ingosdk.android.http.asynctask;

import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.zentavo.ingo.android.constants.LocationConsts;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Granularity;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.Task;
import com.tordaria.ingosdk.android.constants.ErrorCode;
import com.tordaria.ingosdk.android.http.asynctask.callback.LocationRequiredApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.request.base.RequestContainingGeoLocation;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.util.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class LocationRequiredApiCallAsyncTask extends ApiCallAsyncTask {

    private final static Logger logger = new Logger(LocationRequiredApiCallAsyncTask.class);

    public LocationRequiredApiCallAsyncTask(LocationRequiredApiCallAsyncTaskCallback callback, BaseRequest requestObject) {
        super(callback, requestObject);
    }

    /**
     * Each pass asks for one high-accuracy, fine-granularity current location, accepts a cached
     * fix up to 5 s old, and lets the request run for up to 20 s. The 15 s deadline is checked
     * only between passes, so a pass that starts near the deadline can run past it. The method
     * returns the first fix whose reported accuracy is below the LocationConsts threshold, or null
     * on timeout, interrupt or task failure.
     */
    private Location getLocationWithRetry() {
        final long finishLoopTime =  System.currentTimeMillis() + 15000L;
        while(System.currentTimeMillis() < finishLoopTime) {
            logger.debug("Start Location");
            FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(callback.getContext());
            Task<Location> locationTask = locationClient.getCurrentLocation(new CurrentLocationRequest.Builder()
                    .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                    .setDurationMillis(20000)
                    .setGranularity(Granularity.GRANULARITY_FINE)
                    .setMaxUpdateAgeMillis(5000).build(), null);

            // This busy-waits on the background thread instead of blocking on the Task. An
            // interrupt is logged and ends the wait with no location.
            while (!locationTask.isComplete()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    logger.error("Encountered InterruptedException while trying to wait between location checks: " +
                            e.toString(), e);
                    // Restores the interrupt flag that catching the exception cleared, so code
                    // further up the stack can still see it.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }

            // A cancelled task is not treated as a failure: the loop issues a new request if the
            // deadline has not yet passed.
            if (locationTask.isCanceled())
            {
                continue;
            }
            // A failed task ends the search without a fix.
            if (!locationTask.isSuccessful()) {
                return null;
            }

            Location currentLocation = locationTask.getResult();

            logger.debug("Stop Location " + (currentLocation != null ? currentLocation.toString() : "null"));
            // A fix with no accuracy value is rejected like an inaccurate one and leads to another
            // pass.
            if(currentLocation != null && currentLocation.hasAccuracy() &&
                    currentLocation.getAccuracy() < LocationConsts.minRequiredLocationAccuracyInMeters) {
                return currentLocation;
            }
            logger.debug("Location not accurate enough, retrying");
        }
        return null;
    }

    @Override
    protected MobileStatusResponse doInBackground(Object... params) {
        // Only the fine-location permission is checked; without it, no location is requested and
        // the location error response is returned.
        if (ContextCompat.checkSelfPermission(callback.getContext(), "android.permission.ACCESS_FINE_LOCATION") ==
                PackageManager.PERMISSION_GRANTED) {
            Location currentLocation = getLocationWithRetry();
            if(currentLocation != null) {
                setLocationDataOnRequestObject(currentLocation.getLatitude(), currentLocation.getLongitude());
                return super.doInBackground(params);
            }
        }
        return generateLocationIssueResponse();
    }

    /**
     * The cast requires that the request given to the constructor implements
     * RequestContainingGeoLocation; otherwise a ClassCastException is thrown on the background
     * thread. Latitude and longitude are always set. State and country code are set only when the
     * geocoder returns at least one address, and a geocoding IOException is logged without failing
     * the call.
     */
    private void setLocationDataOnRequestObject(double geoLatitude, double geoLongitude) {
        RequestContainingGeoLocation requestContainingGeoLocation = (RequestContainingGeoLocation)baseRequest;
        Geocoder geocoder = new Geocoder(callback.getContext(), Locale.getDefault());

        try {
            List<Address> addresses =
                    geocoder.getFromLocation(geoLatitude, geoLongitude, 1);
            if(addresses != null && !addresses.isEmpty()) {
                requestContainingGeoLocation.geoState = addresses.get(0).getAdminArea();
                requestContainingGeoLocation.countryCode = addresses.get(0).getCountryCode();
            }
        }
        catch (IOException ex) {
            logger.error("Error doing reverse geocode", ex);
        }

        requestContainingGeoLocation.geoLatitude = geoLatitude;
        requestContainingGeoLocation.geoLongitude = geoLongitude;
    }

    private MobileStatusResponse generateLocationIssueResponse() {
        MobileStatusResponse mr = new MobileStatusResponse();
        mr.errorCode = ErrorCode.LOCATION_ERROR;
        mr.errorMessage = InstanceManager.getBuildConfigs().getLocationIssueMessage();

        return mr;
    }
}
