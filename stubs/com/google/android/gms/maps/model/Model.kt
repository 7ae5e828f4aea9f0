// Stands in for Google Maps' model classes: a position, and a marker's options.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double) {
    /**
     * The real LatLng prints "lat/lng: (lat,lng)".
     */
    override fun toString() = "$latitude, $longitude"
}

class MarkerOptions {
    var position: LatLng? = null
    var title: String? = null

    fun position(latLng: LatLng) = apply { position = latLng }
    fun title(title: String) = apply { this.title = title }
}
