/*
 * Shows one marked position on a map, taken from the LAT and LON extras that MainActivity's map
 * button puts into the launching intent. onCreate inflates the layout and asks the map fragment
 * for its map; the marker and camera are set only in onMapReady, once that map exists.
 */
package com.example.appgps01

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.example.appgps01.databinding.ActivityMapsBinding
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class MapsActivity : AppCompatActivity(), OnMapReadyCallback {

    private lateinit var mMap: GoogleMap
    private lateinit var binding: ActivityMapsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMapsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // Missing extras fall back to the same fixed coordinates that MainActivity sends when
        // tracking is off.
        val lat = intent.getDoubleExtra("LAT", -34.0)
        val lon = intent.getDoubleExtra("LON",151.0)

        // Add a marker at the given position and move the camera
        val position = LatLng(lat, lon)

        mMap.addMarker(MarkerOptions().position(position).title("Pozíció"))
        mMap.moveCamera(CameraUpdateFactory.newLatLng(position))
        // Limits later zooming to levels 10 through 20.
        mMap.setMinZoomPreference(10.0f)
        mMap.setMaxZoomPreference(20.0f)
    }
}
