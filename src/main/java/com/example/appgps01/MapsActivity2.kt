/*
 * Opens a map and, once it is ready, marks and centres a fixed position; unlike MapsActivity, it
 * reads nothing from the launching intent.
 */
package com.example.appgps01

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.example.appgps01.databinding.ActivityMaps2Binding
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class MapsActivity2 : AppCompatActivity(), OnMapReadyCallback {

    private lateinit var mMap: GoogleMap

    private lateinit var binding: ActivityMaps2Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMaps2Binding.inflate(layoutInflater)
        setContentView(binding.root)

        // The cast throws unless the R.id.map fragment is a SupportMapFragment; getMapAsync then
        // calls onMapReady on this activity once the map is loaded.
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }


    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // Add a marker in Sydney and move the camera
        val sydney = LatLng(-34.0, 151.0)
        mMap.addMarker(MarkerOptions().position(sydney).title("Marker in Sydney"))
        // No zoom limits are set here, so the camera keeps the map's default zoom.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(sydney))

    }
}
