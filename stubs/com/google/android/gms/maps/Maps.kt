// Stands in for Google Maps, whose renderer is not rebuilt: the map keeps its markers, camera
// centre and zoom limits and shows them as text in the fragment's view.
package com.google.android.gms.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

// A <fragment> tag makes the view, and the map, as the layout inflates.
class SupportMapFragment : Fragment() {
    private lateinit var map: GoogleMap

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).also { map = GoogleMap(it) }

    /**
     * Calls back before returning, whereas the real fragment delivers the map later on the main
     * thread.
     */
    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)
}

class CameraUpdate(val target: LatLng)

object CameraUpdateFactory {
    fun newLatLng(latLng: LatLng) = CameraUpdate(latLng)
}

class GoogleMap(private val view: TextView) {
    private val markers = mutableListOf<MarkerOptions>()
    private var centre: LatLng? = null
    private var minZoom: Float? = null
    private var maxZoom: Float? = null

    fun addMarker(options: MarkerOptions) = show { markers += options }

    fun moveCamera(update: CameraUpdate) = show { centre = update.target }

    fun setMinZoomPreference(zoom: Float) = show { minZoom = zoom }

    fun setMaxZoomPreference(zoom: Float) = show { maxZoom = zoom }

    private fun show(change: () -> Unit) {
        change()
        view.text = (markers.map { "Marker ${it.title}: ${it.position}" } +
            "Camera: $centre" + "Zoom: ${minZoom ?: "-"}–${maxZoom ?: "-"}").joinToString("\n")
    }
}
