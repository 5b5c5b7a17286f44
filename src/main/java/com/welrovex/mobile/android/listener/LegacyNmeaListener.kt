/*
 * Adapts the framework location and deprecated NMEA callbacks to two plain functions: each
 * location fix goes unchanged to onNewLocation, while each NMEA sentence only triggers
 * onNmeaReceived, its timestamp and text dropped.
 */
package com.welrovex.mobile.android.listener

import android.location.GpsStatus
import android.location.Location
import android.location.LocationListener
import android.os.Bundle

@Suppress("DEPRECATION")
internal class LegacyNmeaListener(
    private val onNewLocation: (Location) -> Unit,
    private val onNmeaReceived: () -> Unit
) : LocationListener, GpsStatus.NmeaListener {
    override fun onLocationChanged(loc: Location) {
        onNewLocation(loc)
    }

    override fun onNmeaReceived(
        timestamp: Long,
        nmea: String
    ) {
        onNmeaReceived.invoke()
    }

    override fun onStatusChanged(
        provider: String?,
        status: Int,
        extras: Bundle?
    ) {
        // Do nothing!
    }

}
