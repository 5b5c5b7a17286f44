/*
 * Extends CustomApiCallAsyncTask so that a call is sent only after a fresh, accurate device
 * location is found. doInBackground checks fine-location permission and polls the fused location
 * provider for attempts lasting roughly 15 seconds. It writes the coordinates into the body when
 * the body carries a geoLocation field, then runs the parent's network call. Without permission or
 * a good enough fix, the task returns a LOCATION_ERROR response and makes no request. The location
 * wait happens before the parent takes its lock, so blocking tasks wait for location outside it.
 */
package com.tordaria.ingosdk.android.http.asynctask;

import android.Manifest;
import android.content.pm.PackageManager;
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
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.GeoLocation;
import com.tordaria.ingosdk.android.http.json.request.base.WebApiRequestContainingGeoLocation;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.util.Logger;

public class CustomLocationRequiredApiCallAsyncTask extends CustomApiCallAsyncTask {

    private final static Logger logger = new Logger(ApiCallAsyncTask.class);

    public CustomLocationRequiredApiCallAsyncTask(BaseApiCallAsyncTaskCallback callback,
                                                  Object body,
                                                  String url,
                                                  boolean showDialog,
                                                  boolean blocking,
                                                  String method) {
        super(callback, body, url, showDialog, blocking, method);
        // body must be non-null, since its class name is logged here.
        logger.debug("BODY TYPE " + body.getClass().getName());
    }

    /**
     * Returns a fix whose reported accuracy is strictly below the required threshold, or null on
     * timeout, interrupt or a failed lookup.
     */
    private Location getLocationWithRetry() {
        long milliSecondsToWaitForSuccessfulLocation = 15000;
        long milliSecondsToWaitUntilGivingUp = System.currentTimeMillis() + milliSecondsToWaitForSuccessfulLocation;

        // The deadline is checked only before each attempt, and one attempt may run 20 seconds.
        // For example, an inaccurate fix returned at 12 s starts another attempt that can end near
        // 32 s.
        while(System.currentTimeMillis() < milliSecondsToWaitUntilGivingUp) {
            logger.debug("Start Location");
            final FusedLocationProviderClient fusedLocationClient =
                    LocationServices.getFusedLocationProviderClient(callback.getContext());
           // Asks for a single high-accuracy, fine-granularity fix, accepting a cached one up to 5
           // seconds old.
           Task<Location> locationTask = fusedLocationClient.getCurrentLocation(new CurrentLocationRequest.Builder()
                            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                            .setDurationMillis(20000)
                            .setGranularity(Granularity.GRANULARITY_FINE)
                            .setMaxUpdateAgeMillis(5000)
                            .build(),
                    null);
           // Polls every 100 ms on this background thread instead of using a listener, since
           // doInBackground must return a result. An interrupt is logged and no location is returned.
           while(!locationTask.isComplete()) {
               try {
                   Thread.sleep(100);
               } catch (InterruptedException e) {
                   logger.error("Encountered InterruptedException while trying to wait between location checks: " + e.toString(), e);
                   // Restores the interrupt flag that the thrown exception cleared, so code after
                   // this method can still see the interruption.
                   Thread.currentThread().interrupt();
                   return null;
               }
           }
           // A cancelled lookup is retried while time remains, but a failed one ends the search at
           // once.
           if (locationTask.isCanceled()) {
               continue;
           }
           if (!locationTask.isSuccessful()) {
               return null;
           }
            Location location = locationTask.getResult();
            logger.debug("Stop Location " + (location == null ? "null" : location.toString()));
            // A fix with no accuracy value is rejected like an inaccurate one.
            if(location != null && location.hasAccuracy() && location.getAccuracy() < LocationConsts.minRequiredLocationAccuracyInMeters) {
                return location;
            } else {
                logger.debug("Location not accurate enough, retrying");
            }
        }

        return null;
    }

    @Override
    protected MobileStatusResponse doInBackground(Object... voids) {
        // Without fine-location permission, no lookup is attempted.
        if(ContextCompat.checkSelfPermission(callback.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location locationObject = getLocationWithRetry();
            if(locationObject != null) {
                setLocationDataOnRequestObject(locationObject.getLatitude(), locationObject.getLongitude());
                return super.doInBackground(voids);
            }
        }

        return generateLocationIssueResponse();
    }

    private void setLocationDataOnRequestObject(double latitude, double longitude) {
        // Bodies of other types are sent without coordinates.
        if(this.body instanceof WebApiRequestContainingGeoLocation) {
            ((WebApiRequestContainingGeoLocation) body).geoLocation = new GeoLocation(latitude, longitude);
        }
    }

    /**
     * Built without a network call; the message comes from the build configs.
     */
    private MobileStatusResponse generateLocationIssueResponse() {
        MobileStatusResponse mobileStatusResponse = new MobileStatusResponse();
        mobileStatusResponse.errorCode = ErrorCode.LOCATION_ERROR;
        mobileStatusResponse.errorMessage = InstanceManager.getBuildConfigs().getLocationIssueMessage();
        return mobileStatusResponse;
    }
}
