/*
 * Supplies the device position and keeps the latest fix in `location`. At construction, if both
 * location permissions are granted, it asks the fused client for the last known location, and if
 * there is none it falls back to a live update request. Either path stores the fix and persists
 * latitude and longitude through PreferenceHelper. The live path also notifies
 * `onLocationReceived` and then removes its callback, so each call to requestLocationUpdate yields
 * at most one fix.
 */
package ch.belvavio.core.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.util.Log
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.SingletonHolder
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class LocationProvider private constructor(val context: Context) {

    interface OnLocationReceived {
        fun onLocationUpdated()
    }

    private val TAG = javaClass.simpleName

    var location: Location? = null

    /**
     * Called only from the live-update callback, never when the cached last location is used.
     */
    var onLocationReceived: OnLocationReceived? = null

    // Receives a single update, stores it and then stops further updates
    private val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            Log.i(TAG, "On Location Result Called locationResult: $locationResult")
            locationResult?.let {
                location = it.lastLocation
                Log.i(TAG, "Location Changed - Lat: ${it.lastLocation.latitude}, Lng: ${it.lastLocation.longitude}")
                saveLocation()
            }
            // Fires even when the result is null, so `location` may still be null or an older fix.
            onLocationReceived?.onLocationUpdated()
            stopLocationUpdates()
        }
    }

    /**
     * Lazy, so the request is built only on the first requestLocationUpdate call.
     */
    private val locationRequest: LocationRequest by lazy {
        createLocationRequest()
    }

    private val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

    /**
     * Without permission nothing is fetched here and `location` stays null.
     */
    init {
        if (isLocationPermissionGranted()) {
            initLocation()
        }
    }

    /**
     * Both permissions are required; coarse access alone counts as not granted.
     */
    private fun isLocationPermissionGranted() =
        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Coordinates are narrowed to Float, which keeps roughly seven significant digits.
     */
    private fun saveLocation() {
        location?.let {
            PreferenceHelper.saveLatitude(context, it.latitude.toFloat())
            PreferenceHelper.saveLongitude(context, it.longitude.toFloat())
        }
    }

    @SuppressLint("MissingPermission")
    private fun initLocation() {
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location: Location? ->
                location?.let {
                    this.location = location
                    saveLocation()
                    Log.i(TAG, "Got last known location - Lat: ${it.latitude}, Lng: ${it.longitude}")
                } ?: requestLocationUpdate()
            }
            .addOnFailureListener {
                // Only logs; no live request follows, so `location` keeps its previous value.
                it.printStackTrace()
            }
    }

    @SuppressLint("MissingPermission")
    fun requestLocationUpdate() {
        Log.i(TAG, "Requesting location updates")
        // The null Looper makes the client deliver results on the calling thread's Looper.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
    }

    // One accurate fix is wanted; the callback stops updates after the first.
    private fun createLocationRequest(): LocationRequest =
        LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(10000)

    private fun stopLocationUpdates() {
        Log.i(TAG, "Stopping location updates")
        // Removal matches the same callback instance that was registered in requestLocationUpdate.
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    companion object : SingletonHolder<LocationProvider, Context>(::LocationProvider)
}
