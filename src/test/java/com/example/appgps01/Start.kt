/*
 * Seeds the LocationManager shadow with one GPS fix before MainActivity is built, so the activity
 * finds it as the last location, then prints eight views by resource entry name.
 */
package com.example.appgps01

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The start (README) on Robolectric: fine location granted, one fix from -Dlat and -Dlon, MainActivity
// opened, each field printed once the address lookup has ended.
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation("gps", Location("gps").apply {
            // A missing property falls back to "0", so without -Dlat or -Dlon that coordinate is
            // 0.0.
            latitude = System.getProperty("lat", "0").toDouble()
            longitude = System.getProperty("lon", "0").toDouble()
        })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // One idle may end before the address arrives from the lookup's thread, so this repeats
        // until the placeholder text is replaced.
        do shadowOf(Looper.getMainLooper()).idle() while (main.tv_adr.text.toString() == "Nyomkövetés kikapcsolva")
        for (view in with(main) { listOf(tv_lat, tv_lon, tv_acc, tv_alt, tv_spd, tv_adr, tv_sen, tv_upd) })
            println(app.resources.getResourceEntryName(view.id) + ": " + view.text)
    }
}
