/*
 * Gets a fine device location on a background thread and reports it to a
 * BaseApiCallAsyncTaskCallback as a GeoLocationStatusResponse. onPreExecute shows the callback's
 * progress dialog. doInBackground checks the fine-location permission and then asks the fused
 * location provider for a fix, again and again, until one is accurate enough or about 15 seconds
 * pass. onPostExecute wraps the latitude and longitude, or a location error when no fix was found,
 * into the response passed to callback.onComplete. The callback is the only shared state, and it
 * also supplies the Context used for the permission check, the strings and the location client.
 */
package com.tordaria.ingosdk.android.asynctask;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.constants.LocationConsts;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.Granularity;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.Task;
import com.tordaria.ingosdk.android.constants.ErrorCode;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.GeoLocation;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.util.Logger;

public class GetLocationAsyncTask extends AsyncTask<Void, Void, GeoLocation> {
	private static final Logger logger = new Logger(GetLocationAsyncTask.class);
	
    /**
     * Supplies the Context and the progress dialog, and receives the final response; it must be
     * non-null, because every lifecycle step dereferences it.
     */
    private BaseApiCallAsyncTaskCallback callback;
    
    public GetLocationAsyncTask(BaseApiCallAsyncTaskCallback callback) {
    	this.callback = callback;
    }
    
    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
   		super.onPreExecute();
   		// The dialog is shown before the background work starts, so the user sees progress during
   		// the search, which can take several seconds.
   		callback.safeShowProgressDialogForMessage(callback.getContext().getString(R.string.json_request_default));
    }
    
    // Keeps requesting the current location until one is accurate enough or the overall timeout passes
    private Location getLocationWithRetry() {
        // The deadline is checked only before each new request, so a request already in flight is
        // waited out; with a 20 s request duration, a request started at 14 s can end near 34 s.
        long endTime = System.currentTimeMillis() + 15000L;
        while (System.currentTimeMillis() < endTime) {
        	logger.debug("Start Location");
        	// Each attempt accepts a cached fix up to 5 s old, or waits up to 20 s for a
        	// high-accuracy, fine-granularity update; no cancellation token is passed, so nothing
        	// here cuts a request short.
        	Task<Location> locationRequest = LocationServices.getFusedLocationProviderClient(callback.getContext())
        			.getCurrentLocation(new CurrentLocationRequest.Builder()
    					.setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                		.setDurationMillis(20000L)
                		.setGranularity(Granularity.GRANULARITY_FINE)
                    	.setMaxUpdateAgeMillis(5000L)
                		.build(), null);
            // Polls every 100 ms because this runs on the background thread and blocks until the
            // request finishes; an interrupt is logged and ends the search without a fix.
            while (!locationRequest.isComplete()) {
                try {
                    java.lang.Thread.sleep(100);
                } catch (InterruptedException e) {
                    logger.error("Encountered InterruptedException while trying to wait between location checks: " + e.toString(), e);
                    // Restores the interrupt flag, which the catch cleared, so code further up
                    // this thread can still see the interruption.
                    java.lang.Thread.currentThread().interrupt();
                    return null;
                }
            }

            // A cancelled request is retried while time remains, whereas a failed request ends the
            // search.
            if (locationRequest.isCanceled()) {
            	continue;
            } else if (!locationRequest.isSuccessful()) {
            	// A failed request ends the search without a fix.
            	logger.error("Location request failed", locationRequest.getException());
            	return null;
            } else {
            	Location lastLocation = locationRequest.getResult();
            	logger.debug("Stop Location " + (lastLocation == null ? "null" : lastLocation.toString()));
            	// A fix is kept only when it reports an accuracy strictly below the threshold;
            	// with a threshold of 50 m, a 49 m fix is returned, while a 50 m fix, a fix with
            	// no accuracy or a null result leads to another request.
            	if (lastLocation != null 
            			&& lastLocation.hasAccuracy() 
            			&& lastLocation.getAccuracy() < LocationConsts.minRequiredLocationAccuracyInMeters) {
            		return lastLocation;
            	} else {
            		logger.debug("Location not accurate enough, retrying");
            	}
            }
        }
        // Reached when the deadline passes without an accurate enough fix.
        return null;
    }
    
	@Override
	protected GeoLocation doInBackground(Void... params) {
    	// Without fine-location permission, no request is made and null is returned, which
    	// onPostExecute reports as a location error.
    	if (ContextCompat.checkSelfPermission(callback.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location lastKnownLocation = getLocationWithRetry();

            // If a location was found, send its latitude and longitude along.
            if (lastKnownLocation != null) {
            	// Only latitude and longitude are carried over; accuracy, altitude and time are
            	// dropped.
            	return new GeoLocation(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            }
        }
    	return null;
	}
	
    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
	@Override
	protected void onPostExecute(GeoLocation geoLocation) {
		super.onPostExecute(geoLocation);
		GeoLocationStatusResponse response = new GeoLocationStatusResponse();
		// Null covers missing permission, interruption, a failed request and timeout alike; each
		// gives LOCATION_ERROR with the configured location message.
		if (geoLocation == null) {
			response.errorCode = ErrorCode.LOCATION_ERROR;
			response.errorMessage = InstanceManager.getBuildConfigs().getLocationIssueMessage();
		} else {
			response.errorCode = ErrorCode.NONE;
			response.geoLocation = geoLocation;
		}
		
		callback.onComplete(response);
	}
	
	/**
	 * A non-static inner class, so each instance holds a reference to the enclosing task;
	 * geoLocation stays null when errorCode is LOCATION_ERROR.
	 */
	public class GeoLocationStatusResponse extends MobileStatusResponse {
		public GeoLocation geoLocation;
	}
	
}
