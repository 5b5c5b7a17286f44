/*
 * Obtains a device location on demand and keeps it in a small state machine. start() first reuses
 * a recent stored fix or an accurate cached provider fix; otherwise it sets the state to pending,
 * asks the enabled network and GPS providers for updates through the main handler and adds an NMEA
 * listener. Fixes arrive through the listener into onLocationChanged, which stores them and stops
 * updates once accuracy is within 100 metres, while a delayed task stops updates about five
 * seconds after each provider request. getLocation reads the stored fix, and getNmeaState reports
 * whether an NMEA sentence arrived since start() last registered for updates.
 */
package com.welrovex.mobile.android.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.Handler
import android.os.SystemClock
import com.welrovex.mobile.android.listener.LegacyNmeaListener
import com.welrovex.mobile.android.listener.NmeaLocationListener
import com.welrovex.mobile.android.location.LocationTracker.LocationState.IdleState
import com.welrovex.mobile.android.location.LocationTracker.LocationState.PendingState
import com.welrovex.mobile.android.location.LocationTracker.LocationState.RetrievedLocation
import com.welrovex.mobile.android.util.permissions.PermissionChecker

internal class LocationTracker(
    private val mainHandler: Handler,
    private val locationManager: LocationManager
) {
    /**
     * Idle means no request is running and no fix is stored; Pending makes a second start() return
     * early; RetrievedLocation keeps the last fix, which stopUpdates never clears and start() only
     * replaces once it is stale.
     */
    internal sealed class LocationState {
        object IdleState : LocationState()
        object PendingState : LocationState()
        data class RetrievedLocation(val location: Location) : LocationState()
    }

    private var gpsEnabled: Boolean = false
    private var networkEnabled: Boolean = false
    /**
     * Stays 0 until an NMEA sentence arrives, then becomes 1; start() resets it to 0 only when it
     * goes on to register for new updates.
     */
    private var nmeaState = 0
    /**
     * Chosen by SDK level so that one object can be registered both for location updates and with
     * the matching addNmeaListener overload; start and stopUpdates repeat the same check to cast
     * it back to the concrete type.
     */
    private val listener: LocationListener =
        if (VERSION.SDK_INT >= VERSION_CODES.N) {
            NmeaLocationListener(
                ::onLocationChanged,
                ::onNmeaReceived
            )
        } else {
            LegacyNmeaListener(
                ::onLocationChanged,
                ::onNmeaReceived
            )
        }

    private var locationState: LocationState = IdleState

    private companion object {
        /**
         * Accuracy radius in metres; a fix at or below this ends the request.
         */
        private const val GPS_MIN_ACCURACY = 100f
        /**
         * Sixty seconds in nanoseconds, compared against differences of elapsedRealtimeNanos
         * values.
         */
        private const val LOCATION_STALE_NANO_SECONDS = 60000000000L
        private const val STOP_AFTER_MILLISECONDS = 5000L
        private const val UPDATE_INTERVAL_MILLISECONDS = 1000L
        private const val UPDATE_MIN_DISTANCE_METERS = 100f

        /**
         * Registers the shared listener with a 1000 ms minimum interval and 100 m minimum
         * distance; it runs on the handler's thread because requestUpdates posts it there.
         */
        @SuppressWarnings("MissingPermission")
        private fun requestProviderUpdates(
            tracker: LocationTracker,
            provider: String
        ) {
            tracker.locationManager.requestLocationUpdates(
                provider,
                UPDATE_INTERVAL_MILLISECONDS,
                UPDATE_MIN_DISTANCE_METERS,
                tracker.listener
            )
        }

        /**
         * Runs from the delayed post and stops updates whether or not a fix arrived.
         */
        private fun stopAfterTimeout(tracker: LocationTracker): Unit {
            tracker.stopUpdates()
        }
    }

    private fun onNmeaReceived() {
        nmeaState = 1
    }

    /**
     * Stores every fix, even an inaccurate one, but only a fix of 100 m or better stops updates:
     * 250 m is stored and the request keeps running, 40 m is stored and updates stop. stopUpdates
     * runs first, so its Pending-to-Idle reset does not overwrite the fix assigned after it.
     */
    private fun onLocationChanged(location: Location) {
        if (location.accuracy <= GPS_MIN_ACCURACY) {
            stopUpdates()
        }
        locationState = RetrievedLocation(location)
    }

    fun isGpsEnabled(): Boolean {
        return gpsEnabled
    }

    fun isNetworkEnabled(): Boolean {
        return networkEnabled
    }

    fun getNmeaState(): Int = nmeaState

    /**
     * Returns a pending request to Idle but keeps any retrieved fix, then removes the listener
     * from both location updates and NMEA delivery, ignoring any exception the manager throws.
     */
    fun stopUpdates() {
        if (locationState is PendingState) {
            locationState = IdleState
        }

        try {
            locationManager.removeUpdates(listener)

            if (VERSION.SDK_INT >= VERSION_CODES.N) {
                locationManager.removeNmeaListener(listener as NmeaLocationListener)
            } else {
                @Suppress("DEPRECATION")
                locationManager.removeNmeaListener(listener as LegacyNmeaListener)
            }
        } catch (error: Exception) {
            // If this fails we're hosed
        }
    }

    @SuppressWarnings("MissingPermission")
    fun start(context: Context) {
        // Without permission nothing changes: the state, provider flags and nmeaState keep their
        // previous values.
        if (!PermissionChecker.hasLocationPermission(context)) {
            // We don't have geolocation permission
            return
        }

        if (locationState is PendingState) {
            return
        }

        // Passing false reads only the stored fix and not the providers' caches; a fix taken 30 s
        // ago is reused, one taken 90 s ago falls through.
        val savedLocation = getLocation(false)
        if (savedLocation != null &&
            SystemClock.elapsedRealtimeNanos() - savedLocation.elapsedRealtimeNanos < LOCATION_STALE_NANO_SECONDS
        ) {
            // If we have a recent enough saved value, then we're good!
            return
        }

        // Set before the cached fixes are checked, so that a fix delivered directly below replaces
        // it with RetrievedLocation.
        locationState = PendingState

        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

        // The network's cached fix is preferred; GPS is consulted only when the network has none,
        // even if the network fix then fails the accuracy check.
        var location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (location == null) {
            // Try to use the GPS instead
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        }

        // Accepts the cached fix only if it is within 100 m and at most 60 s old; it goes through
        // the listener, so onLocationChanged stores it and nothing gets registered.
        if (location != null &&
            location.accuracy <= GPS_MIN_ACCURACY &&
            SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos <= LOCATION_STALE_NANO_SECONDS
        ) {
            listener.onLocationChanged(location)
            return
        }

        nmeaState = 0

        // Each enabled provider is requested separately, and disabled providers are skipped.
        if (networkEnabled) {
            try {
                // Postpone until the next main loop using the given handler
                requestUpdates(LocationManager.NETWORK_PROVIDER)
            } catch (error: Exception) {
                // Ignore failures
            }
        }

        if (gpsEnabled) {
            try {
                // Postpone until the next main loop using the given handler
                requestUpdates(LocationManager.GPS_PROVIDER)
            } catch (error: Exception) {
                // Ignore failures
            }
        }

        // The NMEA listener is added at once rather than through the handler, and stopUpdates
        // removes it again.
        try {
            if (VERSION.SDK_INT >= VERSION_CODES.N) {
                locationManager.addNmeaListener(listener as NmeaLocationListener)
            } else {
                @Suppress("DEPRECATION")
                locationManager.addNmeaListener(listener as LegacyNmeaListener)
            }
        } catch (error: Exception) {
            // Something went wrong; we can't use NMEA
        }
    }

    /**
     * With a stored fix it returns that fix whatever fromProviders says; otherwise true reads the
     * network, then the GPS cached fix with no age or accuracy check, and false returns null.
     */
    @SuppressWarnings("MissingPermission")
    fun getLocation(fromProviders: Boolean): Location? {
        return when (locationState) {
            is PendingState, is IdleState -> if (fromProviders) {
                var lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                if (lastLocation == null) {
                    // Try to use the GPS instead
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                }
                lastLocation
            } else {
                null
            }
            is RetrievedLocation -> (locationState as RetrievedLocation).location
        }
    }

    /**
     * Both posts go to the same handler: registration runs on a later loop, and a stop is
     * scheduled 5000 ms later, so requesting network and GPS schedules two stops.
     */
    private fun requestUpdates(provider: String) {
        mainHandler.post { requestProviderUpdates(this, provider) }
        mainHandler.postDelayed({ stopAfterTimeout(this) }, STOP_AFTER_MILLISECONDS)
    }
}
