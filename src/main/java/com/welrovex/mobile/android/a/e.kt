/*
 * Gathers key/value pairs from two lists of sources into a, recording each source's failure
 * instead of letting it stop the run. The init block builds b as a fixed list of sources that need
 * only a context, and c from a shared location tracker, geocoder and background runner. a(context)
 * runs both lists, adds failure and timing entries and returns a.b(). Only c is reset, through b
 * and c.
 */
package com.welrovex.mobile.android.a

import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import android.os.Handler
import com.welrovex.mobile.android.details.RP
import java.util.Locale

class e(appContext: Context, mainHandler: Handler, backgroundTaskRunner: com.welrovex.mobile.android.b.d) {
    private val a = g()
    private val b: List<f.b>
    private val c: List<f.a>

    init {
        val locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // One tracker instance is shared by the last two entries of c.
        val locationTracker = com.welrovex.mobile.android.b.e(mainHandler, locationManager)
        b = listOf(
            com.welrovex.mobile.android.a.c(),
            d(),
            i(),
            r(),
            o(),
            com.welrovex.mobile.android.a.a(),
            com.welrovex.mobile.android.a.b(),
            l(),
            n(),
            m(),
            j(),
            RP(),
            p(),
            q(),
            com.welrovex.mobile.android.details.a(),
            h(),
            k())

        // Locale.US fixes the geocoder's language whatever the device locale is.
        val geocoder = Geocoder(appContext, Locale.US)
        c = listOf(
            com.welrovex.mobile.android.b.c(backgroundTaskRunner),
            com.welrovex.mobile.android.b.a(backgroundTaskRunner, locationTracker, geocoder),
            com.welrovex.mobile.android.b.b(locationTracker))
    }

    fun a(context: Context): Map<String, String> {
        val start = System.currentTimeMillis()

        val detailExceptions = a(context, b)
        // The b sources run first, yet c's failures come first in the combined string.
        val exceptions = a(context, c) + detailExceptions
        if (exceptions.isNotBlank()) {
            a.a("EXCPT", exceptions)
        }

        // Elapsed time in seconds, e.g. 1500 ms becomes "1.5".
        a.a("BBRT", "${(System.currentTimeMillis() - start) / 1000.0}")

        return a.b()
    }

    fun b(context: Context) {
        // Each c source gets c() before the reset in c(context), which calls a.a() and then
        // b(context) on every source.
        c.forEach { it.c() }
        c(context)
    }

    fun c(context: Context) {
        a.a()
        c.forEach { it.b(context) }
    }

    private fun a(context: Context, list: List<f>): String {
        var exceptions = ""

        for (source in list) {
            try {
                source.a(context).forEach { a.a(it.key, it.value) }
            } catch (e: Throwable) {
                // Each failure appends "name:ExceptionClass:method:line," and the loop moves on,
                // so an empty result means every source returned normally.
                exceptions += "${source.name}:${e.javaClass.simpleName}:${e.stackTrace[0]?.methodName}:${e.stackTrace[0]?.lineNumber},"
            }
        }

        return exceptions
    }
}
