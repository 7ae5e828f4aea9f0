// Stands in for Google Play services location, which works only through the Google Play services
// app: the calls MainActivity makes, handed on to Android's LocationManager.
package com.google.android.gms.location

import android.app.Activity
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.location.LocationManager.NETWORK_PROVIDER
import android.os.Looper
import com.google.android.gms.tasks.Task

class LocationRequest {
    var interval = 0L
    var fastestInterval = 0L
    var priority = PRIORITY_BALANCED_POWER_ACCURACY

    companion object {
        /**
         * The real constants are 100 for high accuracy and 102 for balanced.
         */
        const val PRIORITY_HIGH_ACCURACY = 1
        const val PRIORITY_BALANCED_POWER_ACCURACY = 2
    }
}

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location get() = locations.last()
}

open class LocationCallback {
    open fun onLocationResult(result: LocationResult?) {}
}

object LocationServices {
    fun getFusedLocationProviderClient(activity: Activity) = FusedLocationProviderClient(activity)
}

class FusedLocationProviderClient(activity: Activity) {
    private val manager = activity.getSystemService(LocationManager::class.java)

    val lastLocation: Task<Location?>
        get() = Task(listOf(GPS_PROVIDER, NETWORK_PROVIDER).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.elapsedRealtimeNanos })

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?) {
        removeLocationUpdates(callback)
        // Picks GPS for high accuracy and the network provider otherwise, and ignores
        // fastestInterval, whereas the real client fuses its sources.
        val provider = if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) GPS_PROVIDER else NETWORK_PROVIDER
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        registrations[callback] = listener
        manager.requestLocationUpdates(provider, request.interval, 0f, listener, looper ?: Looper.getMainLooper())
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        registrations.remove(callback)?.let { manager.removeUpdates(it) }
    }

    // Registrations belong to the device, not to one client object.
    private companion object {
        val registrations = HashMap<LocationCallback, LocationListener>()
    }
}
