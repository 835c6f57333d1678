// Stand-in for fused location, which needs Google Play services: it hands on to the platform's
// LocationManager. Without a location permission its tasks fail instead of throwing.
package com.google.android.gms.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class FusedLocationProviderClient internal constructor(private val context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    private fun <T> withPermission(action: () -> T): Task<T> =
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Tasks.forException(SecurityException("No location permission"))
        } else {
            Tasks.forResult(action())
        }

    /**
     * The newest last known fix of the enabled providers, or null.
     */
    val lastLocation: Task<Location?>
        get() = withPermission {
            locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        }

    /**
     * Each fix reaches the callback on the given looper, or on the caller's when it is null.
     */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void?> =
        withPermission {
            val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
            locationManager.requestLocationUpdates(request.provider, request.intervalMillis, 0f, listener,
                looper ?: Looper.myLooper())
            synchronized(listeners) { listeners.put(callback, listener) }?.let { locationManager.removeUpdates(it) }
            null
        }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        synchronized(listeners) { listeners.remove(callback) }?.let { locationManager.removeUpdates(it) }
        return Tasks.forResult(null)
    }
}

class LocationRequest private constructor() {
    internal var provider = LocationManager.NETWORK_PROVIDER
    internal var intervalMillis = 0L

    /**
     * High accuracy asks the GPS provider, any other priority the network provider.
     */
    fun setPriority(priority: Int) = apply {
        provider = if (priority == PRIORITY_HIGH_ACCURACY) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
    }

    fun setInterval(millis: Long) = apply { intervalMillis = millis }

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100

        @JvmStatic
        fun create() = LocationRequest()
    }
}

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {}
}

class LocationResult internal constructor(private val locations: List<Location>) {
    val lastLocation: Location
        get() = locations.last()
}
