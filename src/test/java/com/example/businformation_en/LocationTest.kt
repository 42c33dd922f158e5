/*
 * Launches MainActivity under Robolectric, where fixes are simulated on LocationManager and reach
 * the app through ShadowLocationServices. The tests check the permission request and its toast,
 * reordering on a fix, the fallback at 8 seconds to the last known location, the toast when no
 * location exists, and silence after cancel. Pages are read with routesByPage from
 * MainActivityTest.kt, and the main looper is advanced by hand to pass the timeout.
 */
package com.example.businformation_en

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Locating the user through MainActivity, with Play services' client handed on to LocationManager. */
@RunWith(RobolectricTestRunner::class)
class LocationTest {

    private val app = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(LocationManager::class.java)
    /**
     * For the bundled CSV this fix gives the nearestFirst order, which differs from CSV order both
     * in which page comes first and in the card order on the last page.
     */
    private val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.6890; longitude = 139.6920 }

    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private val nearestFirst = listOf(listOf("系統3：行き"), listOf("系統1：行き"), listOf("系統4：行き", "系統2：行き", "系統5：行き"))

    @Test
    fun asksForPermissionOnStartAndTellsTheUserWhenMissing() {
        val activity = launch().get()
        val requested = shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        // Both fine and coarse permissions are requested at launch, and with neither granted the
        // missing-permission toast appears at once.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), requested)
        assertEquals("位置情報の権限がありません。設定から許可してください。", ShadowToast.getTextOfLatestToast())

        grant()
        // MainActivity ignores the code and the results and simply asks for a location again.
        activity.onRequestPermissionsResult(1001, requested.toTypedArray(), intArrayOf(0, 0))
        shadowOf(locationManager).simulateLocation(fix)
        assertEquals(nearestFirst, routesByPage(activity))
    }

    @Test
    fun fixReordersPagesNearestStopFirst() {
        grant()
        val activity = launch().get()
        shadowOf(locationManager).simulateLocation(fix)
        assertEquals(nearestFirst, routesByPage(activity))
    }

    @Test
    fun noFixIn8SecondsFallsBackToLastKnownLocation() {
        grant()
        // The fix is set before launch, so it is only available as the last known location.
        shadowOf(locationManager).simulateLocation(fix)
        val activity = launch().get()
        // At 7 seconds the pages are still in CSV order; the fallback applies at the 8-second
        // mark.
        idleFor(7)
        assertEquals("系統1：行き", routesByPage(activity)[0][0])
        idleFor(1)
        assertEquals(nearestFirst, routesByPage(activity))
    }

    @Test
    fun noLastKnownLocationTellsTheUser() {
        grant()
        launch()
        idleFor(8)
        assertEquals("現在地を取得できません。地図からバス停を選ぶこともできます。", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resultAfterCancelPublishesNothing() {
        grant()
        val controller = launch()
        // This sensor is separate from the activity's own sensor. It is started and cancelled, and
        // its activity is then destroyed, so the later fix and 12 idle seconds must leave its
        // LiveData empty and raise no toast.
        val sensor = LocationSensor(controller.get())
        sensor.fusedLocation()
        sensor.cancel()
        controller.destroy()
        shadowOf(locationManager).simulateLocation(fix)
        idleFor(12)
        assertNull(sensor.location.value)
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
