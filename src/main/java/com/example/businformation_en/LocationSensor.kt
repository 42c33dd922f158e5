/*
 * Gets a single device location from the fused location provider and reports it through the
 * location LiveData and two callbacks. fusedLocation asks for one high-accuracy fix; if that
 * request fails or 8 seconds pass, loadLastLocation falls back to the last known location and
 * gives up after another 4 seconds. Each attempt captures requestGeneration after its own
 * cancel(), and every listener and timer compares against it, so stale results from superseded
 * attempts are dropped. publish and fail both end the attempt through cancel() before notifying.
 */
package com.example.businformation_en

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

class LocationSensor(private val activity: MainActivity) {

    private val _location = MutableLiveData<Location>()
    val location: LiveData<Location> = _location

    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(activity)
    private val mainHandler = Handler(Looper.getMainLooper())
    private var locationCallback: LocationCallback? = null
    /**
     * Incremented only by cancel(); a running attempt stays live only while this still equals the
     * value it captured.
     */
    private var requestGeneration = 0

    /**
     * Invoked before the LiveData value changes, so an observer reading location here still sees
     * the previous value.
     */
    var onLocationUpdated: (() -> Unit)? = null
    var onLocationFailed: ((String) -> Unit)? = null

    /**
     * The permission result is delivered to the given activity under request code 1001, not to
     * this class.
     */
    fun requestLocationPermission(activity: Activity) {
        if (!hasPermission()) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                1001
            )
        }
    }

    fun cancel() {
        // Bumping the generation first makes any in-flight listener a no-op even if the removal
        // below misses it.
        requestGeneration++
        locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        locationCallback = null
        // A null token clears every runnable on this handler, which covers both the 8 second and 4
        // second timers.
        mainHandler.removeCallbacksAndMessages(null)
    }

    private fun hasPermission(): Boolean {
        // True when either fine or coarse location is granted.
        return ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
    }

    @Suppress("MissingPermission")
    fun fusedLocation() {
        cancel()
        // For example, if the previous attempt held 2, cancel() raises it to 3 and results tagged
        // 2 are then ignored.
        val generation = requestGeneration

        if (
            ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            fail(generation, "位置情報の権限がありません。設定から許可してください。")
            return
        }

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                if (generation != requestGeneration) return
                // A null fix is skipped, leaving the 8 second timer to trigger the fallback.
                result.lastLocation?.let { publish(generation, it) }
            }
        }

        // One update only, so the provider stops after the first fix.
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1_000L)
            .setMaxUpdates(1)
            .build()

        try {
            fusedLocationClient.requestLocationUpdates(
                request,
                locationCallback!!,
                Looper.getMainLooper()
            ).addOnFailureListener {
                // If the request itself fails, the fallback runs at once instead of waiting for
                // the timer.
                if (generation == requestGeneration) loadLastLocation(generation)
            }

            // Covers a request that succeeds but never delivers a fix.
            mainHandler.postDelayed({
                if (generation == requestGeneration) loadLastLocation(generation)
            }, 8_000L)
        } catch (_: SecurityException) {
            fail(generation, "位置情報の権限を確認してください。")
        }
    }

    @Suppress("MissingPermission")
    private fun loadLastLocation(generation: Int) {
        // Stops the live request and the 8 second timer without changing the generation, so this
        // attempt can still publish.
        locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        locationCallback = null
        mainHandler.removeCallbacksAndMessages(null)

        if (
            ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            fail(generation, "位置情報の権限を確認してください。")
            return
        }

        // If this fires before lastLocation answers, fail() cancels the attempt and the late
        // answer is dropped.
        mainHandler.postDelayed({
            fail(generation, "現在地を取得できません。位置情報設定を確認するか、地図からバス停を選んでください。")
        }, 4_000L)

        try {
            fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                if (generation != requestGeneration) return@addOnSuccessListener
                if (location != null) publish(generation, location)
                else fail(generation, "現在地を取得できません。地図からバス停を選ぶこともできます。")
            }.addOnFailureListener {
                // fail() performs the generation check here.
                fail(generation, "現在地の取得に失敗しました。")
            }
        } catch (_: SecurityException) {
            fail(generation, "位置情報の権限を確認してください。")
        }
    }

    private fun publish(generation: Int, location: Location) {
        // publish and fail clear timers and callbacks via cancel() before notifying.
        if (generation != requestGeneration) return
        cancel()
        onLocationUpdated?.invoke()
        _location.value = location
    }

    private fun fail(generation: Int, message: String) {
        if (generation != requestGeneration) return
        cancel()
        onLocationFailed?.invoke(message)
    }
}
