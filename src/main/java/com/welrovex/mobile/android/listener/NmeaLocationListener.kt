/*
 * Does the same job as LegacyNmeaListener for the OnNmeaMessageListener interface: location fixes
 * are forwarded unchanged to onNewLocation, while each NMEA message just fires onNmeaReceived,
 * discarding the message text and timestamp.
 */
package com.welrovex.mobile.android.listener

import android.location.Location
import android.location.LocationListener
import android.location.OnNmeaMessageListener
import android.os.Bundle

internal class NmeaLocationListener(
    private val onNewLocation: (Location) -> Unit,
    private val onNmeaReceived: () -> Unit
) : LocationListener, OnNmeaMessageListener {
    override fun onLocationChanged(loc: Location) {
        onNewLocation(loc)
    }

    override fun onNmeaMessage(
        message: String,
        timestamp: Long
    ) {
        onNmeaReceived()
    }

    override fun onStatusChanged(
        provider: String?,
        status: Int,
        extras: Bundle?
    ) {
        // Do nothing!
    }
}
