package com.example.businformation_en

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2

/**
 * Shows the bundled bus lines as one swipeable page per stop.
 */
class MainActivity : Activity() {

    private lateinit var adapter: BusLinesAdapter
    private lateinit var viewPager: ViewPager2
    private lateinit var pageTypeLabel: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val settings = getSharedPreferences("settings", MODE_PRIVATE)
        adapter = BusLinesAdapter(
            loadLines(),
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
        val uri = Uri.parse("geo:$coordinates?q=$coordinates(${Uri.encode(line.busStopName)})")
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
