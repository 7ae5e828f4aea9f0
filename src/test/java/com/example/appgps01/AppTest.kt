/*
 * Drives MainActivity, MapsActivity and MapsActivity2 under Robolectric through the permission
 * request, last known and tracked fixes, the GPS and tracking switches, and the map button.
 * Shadows of the application and of LocationManager grant the permission and feed fixes.
 * AddressGeocoder replaces the geocoder, so each test picks the address, and a lookup on the main
 * thread throws. The helpers start an activity, send fixes 30 s apart and idle the main looper, so
 * that posted last-location results, location callbacks and address updates have landed before
 * each assertion. The map classes print their markers, camera and zoom as text in the fragment's
 * view, and the map tests compare that whole text.
 */
package com.example.appgps01

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.location.LocationManager.NETWORK_PROVIDER
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

// The device's geocoder: address line `line`, none when null; it fails on the main thread.
@Implements(Geocoder::class)
class AddressGeocoder {
    /**
     * Replaces Geocoder.getFromLocation and ignores lat, lon and max, so it returns at most one
     * address.
     */
    @Implementation
    fun getFromLocation(lat: Double, lon: Double, max: Int): List<Address> {
        // check throws IllegalStateException when the lookup runs on the main looper's thread.
        check(Looper.myLooper() != Looper.getMainLooper())
        return listOfNotNull(line?.let { Address(Locale.ROOT).apply { setAddressLine(0, it) } })
    }

    /**
     * Shared by every shadow instance, so start sets it before each activity is built.
     */
    companion object { var line: String? = null }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AddressGeocoder::class])
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the device LocationManager: it sets last known locations and simulates incoming
     * fixes.
     */
    private val device = shadowOf(app.getSystemService(LocationManager::class.java))
    /**
     * Six copies of the text every field shows before any fix. It is the expected fields() result
     * once tracking stops, and start uses it to tell that the address has not arrived.
     */
    private val off = List(6) { "Nyomkövetés kikapcsolva" }
    /**
     * Counts the fixes sent, so each one gets a later timestamp.
     */
    private var sent = 0L

    /**
     * Only the latitude and provider vary: the other shown values are always 19.0, 5, 120 and 2.
     */
    private fun fix(lat: Double, provider: String = GPS_PROVIDER) =
        Location(provider).apply { latitude = lat; longitude = 19.0; accuracy = 5f; altitude = 120.0; speed = 2f }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(granted: Boolean = true, last: Location? = null, address: String? = "Budapest"): MainActivity {
        AddressGeocoder.line = address
        // Without the grant, MainActivity is expected to ask for the permission instead of reading
        // a fix.
        if (granted) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // The location client's lastLocation takes the newest of the GPS and network fixes set
        // here.
        last?.let { device.setLastKnownLocation(it.provider, it) }
        // With a fix, also waits for the address lookup off the main thread.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .also { do idle() while (last != null && it.tv_adr.text.toString() == off[0]) }
    }

    // Each fix comes 30 s after the one before: the tracking interval.
    private fun send(location: Location) {
        // sent is incremented first, so the first fix gets 30 000 000 000 ns and the second 60 000
        // 000 000 ns.
        location.elapsedRealtimeNanos = ++sent * 30_000_000_000
        // Only listeners registered for this fix's provider receive it.
        device.simulateLocation(location)
        idle()
    }

    /**
     * The order is latitude, longitude, accuracy, altitude, speed, address, the same order as the
     * expected lists.
     */
    private fun MainActivity.fields() = listOf(tv_lat, tv_lon, tv_acc, tv_alt, tv_spd, tv_adr).map { it.text.toString() }

    @Test
    fun startShowsLastKnownFix() {
        // The 5f accuracy and 2f speed show as 5.0 and 2.0.
        assertEquals(listOf("47.5", "19.0", "5.0", "120.0", "2.0", "Budapest"), start(last = fix(47.5)).fields())
    }

    @Test
    fun startWithoutPermissionAsksAndGrantShowsFix() {
        val activity = start(granted = false)
        val request = shadowOf(activity).lastRequestedPermission
        // 99 is the request code MainActivity is expected to use, and it is handed back unchanged
        // below.
        assertEquals(99, request.requestCode)
        assertEquals(ACCESS_FINE_LOCATION, request.requestedPermissions.single())

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // Set only after start, so the fix can appear only through the post-grant path.
        device.setLastKnownLocation(GPS_PROVIDER, fix(47.5))
        activity.onRequestPermissionsResult(99, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        // Idling lets the posted lastLocation result reach the activity.
        idle()
        assertEquals("47.5", activity.tv_lat.text.toString())
    }

    @Test
    fun deniedOrCancelledPermissionToastsAndCloses() {
        // An empty results array stands for a cancelled request; both answers must toast and
        // finish.
        for (answer in listOf(intArrayOf(PERMISSION_DENIED), intArrayOf())) {
            val activity = start(granted = false)
            activity.onRequestPermissionsResult(99, arrayOf(ACCESS_FINE_LOCATION), answer)
            assertEquals("Jogosultság hiányzik!", ShadowToast.getTextOfLatestToast())
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun missingAltitudeSpeedAndAddressShowFallbacks() {
        // A Location with no altitude or speed set, and a null address line; drop(3) keeps
        // altitude, speed and address.
        val activity = start(last = Location(GPS_PROVIDER), address = null)
        assertEquals(listOf("Nem elérhető", "Nem elérhető", "A cím nem elérhető"), activity.fields().drop(3))
    }

    @Test
    fun gpsSwitchChoosesTheProviderOfTheNextAndTheRunningTracking() {
        val activity = start()
        activity.sw_gps.performClick()
        assertEquals("GPS műholdak", activity.tv_sen.text.toString())
        activity.sw_loc.performClick()
        // With GPS chosen, tracking registers for the GPS provider, so the network fix at 1.0 is
        // never delivered and latitude stays 2.0.
        send(fix(2.0))
        send(fix(1.0, NETWORK_PROVIDER))
        assertEquals("2.0", activity.tv_lat.text.toString())

        activity.sw_gps.performClick()
        assertEquals("Tornyok + WIFI", activity.tv_sen.text.toString())
        // Switching while tracking moves the registration to the network provider, and the old
        // listener is removed first, so only 4.0 arrives.
        send(fix(4.0, NETWORK_PROVIDER))
        send(fix(3.0))
        assertEquals("4.0", activity.tv_lat.text.toString())
    }

    @Test
    fun trackingSwitchFollowsFixesUntilSwitchedOff() {
        val activity = start()
        activity.sw_loc.performClick()
        assertEquals("Nyomkövetés folyamatban", activity.tv_upd.text.toString())
        send(fix(10.0, NETWORK_PROVIDER))
        assertEquals("10.0", activity.tv_lat.text.toString())

        // Stopping resets all six fields and removes the registration, so the 11.0 fix sent next
        // changes nothing.
        activity.sw_loc.performClick()
        assertEquals("Nyomkövetés leállítva", activity.tv_upd.text.toString())
        assertEquals(off, activity.fields())
        send(fix(11.0, NETWORK_PROVIDER))
        assertEquals(off, activity.fields())
        activity.sw_loc.performClick()
        activity.recreate()
        idle()
        send(fix(12.0, NETWORK_PROVIDER))
        // The new instance shows 11.0 from the last location read at its start, and the 12.0 fix
        // sent afterwards does not change it.
        assertEquals("11.0", activity.tv_lat.text.toString())
    }

    @Test
    fun mapButtonBeforeAnyFixOpensTheDefaultPosition() {
        val activity = start()
        activity.findViewById<Button>(R.id.button_showMap).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MapsActivity::class.java.name, intent.component!!.className)
        // -34.0, 151.0 is the position expected when no fix has been seen yet.
        assertEquals(-34.0, intent.getDoubleExtra("LAT", 0.0), 0.0)
        assertEquals(151.0, intent.getDoubleExtra("LON", 0.0), 0.0)
    }

    /**
     * Builds the activity, by default from an intent with no extras, and returns the text the map
     * wrote into the fragment's view.
     */
    private fun <T : AppCompatActivity> map(type: Class<T>, intent: Intent = Intent(app, type)): String {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        return (activity.supportFragmentManager.findFragmentById(R.id.map)!!.view as TextView).text.toString()
    }

    @Test
    fun mapButtonAfterFixShowsItOnTheMap() {
        val main = start(last = fix(47.5))
        main.findViewById<Button>(R.id.button_showMap).performClick()
        // The marker and camera come from the intent's extras, and MapsActivity sets the zoom
        // limits 10 and 20.
        assertEquals("Marker Pozíció: 47.5, 19.0\nCamera: 47.5, 19.0\nZoom: 10.0–20.0", map(MapsActivity::class.java, shadowOf(main).nextStartedActivity))
    }

    @Test
    fun mapsActivityWithoutExtrasShowsDefaultPosition() {
        assertEquals("Marker Pozíció: -34.0, 151.0\nCamera: -34.0, 151.0\nZoom: 10.0–20.0", map(MapsActivity::class.java))
    }

    @Test
    fun mapsActivity2ShowsSydney() {
        // MapsActivity2 sets no zoom limits, so both show as "-".
        assertEquals("Marker Marker in Sydney: -34.0, 151.0\nCamera: -34.0, 151.0\nZoom: -–-", map(MapsActivity2::class.java))
    }
}
