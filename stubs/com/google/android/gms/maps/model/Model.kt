// Stands in for Google Maps' model classes: a position, and a marker's options.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double) {
    override fun toString() = "$latitude, $longitude"
}

class MarkerOptions {
    internal var position: LatLng? = null
    internal var title: String? = null

    fun position(latLng: LatLng) = apply { position = latLng }
    fun title(title: String) = apply { this.title = title }
}

class Marker internal constructor(val title: String?, val position: LatLng?)
