/*
 * Shows the device's current location fix as text and can pass it to a map screen. onCreate binds
 * the views, builds one LocationRequest and one LocationCallback, wires the two switches and the
 * map button, then calls updateGPS, which either shows the last known fix or asks for
 * fine-location permission. Every fix, whether cached or from the callback, goes through
 * updateUIValues. The text in tv_lat and tv_lon is also what the map button reads, so the views
 * are the activity's only record of the latest fix.
 */
package com.example.appgps01

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class MainActivity : AppCompatActivity() {

    // Helyadatok elnevezései
    lateinit var sw_gps : Switch
    lateinit var sw_loc : Switch
    lateinit var tv_lat : TextView
    lateinit var tv_lon : TextView
    lateinit var tv_acc : TextView
    lateinit var tv_alt : TextView
    lateinit var tv_spd : TextView
    lateinit var tv_adr : TextView
    lateinit var tv_sen : TextView
    lateinit var tv_upd : TextView
    /**
     * Shared request: the GPS switch changes its priority in place, and every later
     * requestLocationUpdates call sends its current settings.
     */
    lateinit var lr: LocationRequest
    lateinit var flpc: FusedLocationProviderClient
    /**
     * The single callback used for continuous updates; stopLocationUpdates and onDestroy stop
     * delivery by removing this same object.
     */
    lateinit var lc : LocationCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        tv_lat = findViewById(R.id.tv_lat)
        tv_lon = findViewById(R.id.tv_lon)
        tv_acc = findViewById(R.id.tv_accuracy)
        tv_alt = findViewById(R.id.tv_altitude)
        tv_spd = findViewById(R.id.tv_speed)
        tv_adr = findViewById(R.id.tv_address)
        sw_gps = findViewById(R.id.sw_gps)
        tv_sen = findViewById(R.id.tv_sensor)
        sw_loc = findViewById(R.id.sw_locationsupdates)
        tv_upd = findViewById(R.id.tv_updates)

        flpc = FusedLocationProviderClient(this)

        // Lokáció event
        lc = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult?) {
                // A null result is ignored; otherwise only the newest fix in the batch is shown.
                if (result == null)
                    return
                if (result.locations.isNotEmpty()) {
                    updateUIValues(result.lastLocation)
                }
            }
        }

        // Lokáció kérés
        lr = LocationRequest().apply {
            // Values are in milliseconds: fixes are asked for about every 30 s, but ones already
            // obtained for other apps may arrive as often as every 5 s.
            interval = 30000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        }

        // Slider
        sw_gps.setOnClickListener {
            if (sw_gps.isChecked) {
                lr.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                tv_sen.text = "GPS műholdak"
            }
            else {
                lr.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                tv_sen.text = "Tornyok + WIFI"
            }
            // Requesting again with the same callback replaces the running request, so a priority
            // change takes effect at once while tracking is on; while it is off, only the stored
            // priority changes.
            if (sw_loc.isChecked) flpc.requestLocationUpdates(lr, lc, null)
        }

        sw_loc.setOnClickListener {
            if (sw_loc.isChecked) {
                startLocationUpdates()
            }
            else {
                stopLocationUpdates()
            }
        }


        val bt_show = findViewById<Button>(R.id.button_showMap)
        bt_show.setOnClickListener {
            val i = Intent(this, MapsActivity::class.java)
            // The coordinate strings were written by Double.toString in updateUIValues, so they
            // parse back to the same values; while tracking is off the views hold the placeholder,
            // and fixed coordinates are sent instead, the same ones MapsActivity falls back to.
            if (tv_lat.text.toString() != "Nyomkövetés kikapcsolva"){
                i.putExtra("LAT", tv_lat.text.toString().toDouble())
                i.putExtra("LON", tv_lon.text.toString().toDouble())
            }
            else {
                i.putExtra("LAT", -34.0)
                i.putExtra("LON",151.0)
            }
            startActivity(i)
        }
        updateGPS()
    }

    override fun onDestroy() {
        super.onDestroy()
        flpc.removeLocationUpdates(lc)
    }

    private fun stopLocationUpdates() {
        // Every value view gets the same placeholder, which both the map button and the address
        // check in updateUIValues use to tell that tracking is off.
        tv_upd.text = "Nyomkövetés leállítva"
        tv_lat.text = "Nyomkövetés kikapcsolva"
        tv_lon.text = "Nyomkövetés kikapcsolva"
        tv_alt.text = "Nyomkövetés kikapcsolva"
        tv_acc.text = "Nyomkövetés kikapcsolva"
        tv_spd.text = "Nyomkövetés kikapcsolva"
        tv_adr.text = "Nyomkövetés kikapcsolva"
        flpc.removeLocationUpdates(lc)
    }

    private fun startLocationUpdates() {
        tv_upd.text = "Nyomkövetés folyamatban"
        flpc.requestLocationUpdates(lr, lc, null)
        // Shows the cached fix at once instead of waiting for the first callback.
        updateGPS()
    }

    /**
     * If fine location is granted, shows the cached fix, which is null when none exists; otherwise
     * asks with request code 99, and onRequestPermissionsResult calls this again after a grant.
     */
    private fun updateGPS() {
        // FusedLocationProviderClient
        flpc = LocationServices.getFusedLocationProviderClient(this)

        // Engedelykérés
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // megkapta az engedélyt
            flpc.lastLocation.addOnSuccessListener(this) { location ->
                if (location != null)
                    updateUIValues(location)
            }
        }
        else {
            // Engedélyt kérek
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 99)
        }
    }

    private fun updateUIValues(location: Location) {
        tv_lat.text = location.latitude.toString()
        tv_lon.text = location.longitude.toString()

        tv_acc.text = location.accuracy.toString()

        // Without these checks a missing altitude or speed would be shown as 0.0.
        if (location.hasAltitude())
            tv_alt.text = location.altitude.toString()
        else
            tv_alt.text = "Nem elérhető"

        if (location.hasSpeed())
            tv_spd.text = location.speed.toString()
        else
            tv_spd.text = "Nem elérhető"

        // Geocoding off the main thread, as it may wait for the network; shown while tv_lat holds this fix
        val geocoder = Geocoder(this)
        Thread {
            val text = try {
                val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                // A null list makes !! throw and an empty list makes get(0) throw; both land in
                // the catch, so the view gets the fallback text and the thread does not crash.
                addresses?.get(0)!!.getAddressLine(0)
            }
            catch (e : Exception)
            {
                "A cím nem elérhető"
            }
            // Example: if fix A's lookup finishes after fix B has updated tv_lat, A's address is
            // dropped; after stopLocationUpdates tv_lat holds the placeholder, so any late address
            // is dropped as well.
            runOnUiThread { if (tv_lat.text.toString() == location.latitude.toString()) tv_adr.text = text }
        }.start()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            99 -> {
                // An empty grantResults counts as a denial, and any denial closes the activity.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateGPS()
                } else {
                    Toast.makeText(this, "Jogosultság hiányzik!", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }
}
