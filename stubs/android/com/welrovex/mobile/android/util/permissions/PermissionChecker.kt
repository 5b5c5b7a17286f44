// Stand-in for the device-profiling SDK's permission helper (not served by any registry): the one
// member LocationTracker calls, checking the location permissions the way the SDK's DetailUtil does.
package com.welrovex.mobile.android.util.permissions

import android.Manifest
import android.content.Context
import com.welrovex.mobile.android.detail.DetailUtil

object PermissionChecker {

    fun hasLocationPermission(context: Context): Boolean =
        DetailUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, context) ||
            DetailUtil.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context)
}
