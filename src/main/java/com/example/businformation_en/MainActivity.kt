/*
 * Reads the bus lines from the lines.csv asset and shows them in a ViewPager2 through
 * BusLinesAdapter, with a label that names the current page's type. The saved stop and route names
 * from the "settings" preferences go to the adapter once, in onCreate. LocationSensor's LiveData
 * feeds each published Location to showNearestFirst, which hands the adapter a re-sorted copy of
 * the lines. Location is requested at start and again after any permission answer. onDestroy
 * cancels the sensor before it drops the observer.
 */
package com.example.businformation_en

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2

/**
 * Shows the bundled bus lines as one swipeable page per stop, nearest stop first once located.
 */
class MainActivity : Activity() {

    private lateinit var lines: MutableList<Lines>
    private lateinit var adapter: BusLinesAdapter
    private lateinit var locationSensor: LocationSensor
    /**
     * This is kept as a field so that onDestroy can remove the same instance, because
     * observeForever is not bound to the activity lifecycle.
     */
    private val locationObserver = Observer<Location> { showNearestFirst(it) }
    private lateinit var viewPager: ViewPager2
    private lateinit var pageTypeLabel: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Settings are read only here, so a changed saved route shows only after the activity is
        // recreated (see MainActivityTest).
        val settings = getSharedPreferences("settings", MODE_PRIVATE)
        lines = loadLines()
        // Saved route names come from an unordered string set, and an absent set becomes an empty
        // list.
        adapter = BusLinesAdapter(
            lines,
            this,
            settings.getString("savedBusStopName", null),
            settings.getStringSet("savedRouteNames", null)?.toList() ?: emptyList()
        ) { line -> openMap(line) }

        pageTypeLabel = findViewById(R.id.stop_page_type_label)
        viewPager = findViewById(R.id.view_pager)
        viewPager.adapter = adapter
        viewPager.setPageTransformer(SmoothPageTransformer())
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                pageTypeLabel.text = adapter.pageType(position)
            }
        })
        // This sets the label for the page shown at start, before any swipe has fired
        // onPageSelected.
        pageTypeLabel.text = adapter.pageType(viewPager.currentItem)

        locationSensor = LocationSensor(this)
        locationSensor.onLocationFailed = { message -> Toast.makeText(this, message, Toast.LENGTH_LONG).show() }
        locationSensor.location.observeForever(locationObserver)
        locationSensor.requestLocationPermission(this)
        // This is called without waiting for the permission answer; LocationTest shows a toast
        // through onLocationFailed when permission is missing.
        locationSensor.fusedLocation()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code and results are not checked, so any answer, granted or denied, retries
        // the location request.
        locationSensor.fusedLocation()
    }

    override fun onDestroy() {
        // The sensor is cancelled first so that a result arriving late publishes nothing
        // (LocationTest.resultAfterCancelPublishesNothing).
        locationSensor.cancel()
        locationSensor.location.removeObserver(locationObserver)
        super.onDestroy()
    }

    // Lines sorted by distance from the fix, so the nearest stop's page comes first; lines without
    // coordinates go last.
    private fun showNearestFirst(location: Location) {
        // This one-element array is reused as the output buffer of distanceBetween for every line,
        // and index 0 holds the metres.
        val distance = FloatArray(1)
        // The untouched CSV-ordered list is sorted on every fix. sortedBy is stable, so ties and
        // lines without coordinates (Float.MAX_VALUE) keep their CSV order.
        adapter.updateData(lines.sortedBy { line ->
            val latitude = line.stopLatitude ?: return@sortedBy Float.MAX_VALUE
            val longitude = line.stopLongitude ?: return@sortedBy Float.MAX_VALUE
            Location.distanceBetween(location.latitude, location.longitude, latitude, longitude, distance)
            distance[0]
        })
        // The page at the current position may now be a different stop, so its label is read
        // again.
        pageTypeLabel.text = adapter.pageType(viewPager.currentItem)
    }

    // lines.csv: a header line, then the Lines fields in constructor order; empty coordinates are null.
    private fun loadLines(): MutableList<Lines> =
        assets.open("lines.csv").bufferedReader().readLines().drop(1).filter { it.isNotBlank() }.map { row ->
            val f = row.split(",")
            Lines(f[0], f[1], f[2].toInt(), f[3], f[4], f[5].toBoolean(), f[6].toDoubleOrNull(), f[7].toDoubleOrNull())
        }.toMutableList()

    private fun openMap(line: Lines) {
        val coordinates = "${line.stopLatitude},${line.stopLongitude}"
        // The coordinates are used both as the map centre and as the query, with the encoded stop
        // name in parentheses as the pin label. An example is
        // "geo:35.6812,139.7671?q=35.6812,139.7671(...)".
        val uri = Uri.parse("geo:$coordinates?q=$coordinates(${Uri.encode(line.busStopName)})")
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
