// Stand-in for Google Play services' fused location provider, which does not exist under
// Robolectric: a shadow of LocationServices whose client hands on to android.location.LocationManager.
// Only the three calls LocationSensor makes are served; any other call throws.
package com.example.businformation_en.stubs

import android.app.Activity
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient {
            val manager = activity.getSystemService(LocationManager::class.java)
            val listeners = HashMap<LocationCallback, LocationListener>()
            val provider = LocationManager.GPS_PROVIDER
            return Proxy.newProxyInstance(
                FusedLocationProviderClient::class.java.classLoader,
                arrayOf(FusedLocationProviderClient::class.java)
            ) { _, method, args ->
                when (method.name) {
                    "requestLocationUpdates" -> {
                        val callback = args[1] as LocationCallback
                        val listener = LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
                        listeners[callback] = listener
                        val request = args[0] as LocationRequest
                        // Updates come only from the GPS provider with a minimum distance of 0,
                        // and the request's priority is ignored, unlike Play services, whose fused
                        // provider combines several location sources.
                        manager.requestLocationUpdates(provider, request.intervalMillis, 0f, listener, args[2] as Looper)
                        Tasks.forResult(null)
                    }
                    "removeLocationUpdates" -> {
                        listeners.remove(args[0])?.let { manager.removeUpdates(it) }
                        Tasks.forResult(null)
                    }
                    "getLastLocation" -> Tasks.forResult(manager.getLastKnownLocation(provider))
                    else -> throw UnsupportedOperationException(method.name)
                }
            } as FusedLocationProviderClient
        }
    }
}
