/*
 * Shows bus lines as swipeable pages, where each page is a vertical list of cards inflated by hand
 * into a LinearLayout. The incoming list is regrouped by buildStopPages into stopPages. Each stop
 * with home or saved routes gets its own page, and all other lines share one last page.
 * onBindViewHolder and getItemCount read only stopPages, so updateData must rebuild it before
 * notifying. pageType labels a page by whether it holds home-related lines.
 */
package com.example.businformation_en

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class BusLinesAdapter(
    private val busLines: MutableList<Lines>,
    private val context: Context,
    private val savedBusStopName: String?,
    private val savedRouteNames: List<String>,
    private val onMapClick: (Lines) -> Unit
) : RecyclerView.Adapter<BusLinesAdapter.PageViewHolder>() {

    private data class StopPage(
        val stopName: String,
        val lines: List<Lines>
    )

    /**
     * Holds the saved names trimmed, with blanks dropped; lookups also trim routeLongName, so "
     * Route A " matches "Route A".
     */
    private val savedRouteKeys = savedRouteNames
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .toSet()

    /**
     * Built once here, so any change to busLines needs the rebuild that updateData does, or counts
     * and binding go stale.
     */
    private var stopPages: List<StopPage> = buildStopPages(busLines)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.bus_page_item, parent, false)

        return PageViewHolder(view)
    }

    override fun getItemCount(): Int = stopPages.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val page = stopPages[position]
        // Holders are recycled, so the previous page's cards must be cleared first or they pile
        // up.
        holder.linesContainer.removeAllViews()

        page.lines.forEach { line ->
            val card = LayoutInflater.from(context)
                .inflate(R.layout.bus_line_card, holder.linesContainer, false)

            val title = card.findViewById<TextView>(R.id.card_direction)
            val directionRole = card.findViewById<TextView>(R.id.card_route_role)
            val routeLongName = card.findViewById<TextView>(R.id.card_route_name)
            val waitTime = card.findViewById<TextView>(R.id.card_wait_time)
            val scheduledTime = card.findViewById<TextView>(R.id.card_arrival_time)
            val mapButton = card.findViewById<ImageButton>(R.id.card_map_button)

            title.text = "🚏 ${line.busStopName}"
            title.isSelected = true
            directionRole.text = "${line.routeName}：行き"
            routeLongName.text = line.routeLongName
            waitTime.text = line.arrivalTime.toString()
            scheduledTime.text = "(${line.scheduledTime}着・時刻表)"

            // INVISIBLE rather than GONE keeps the button's space, so cards without coordinates
            // keep the same layout.
            mapButton.visibility =
                if (line.stopLatitude != null && line.stopLongitude != null) View.VISIBLE else View.INVISIBLE

            mapButton.setOnClickListener {
                onMapClick(line)
            }

            // Home routes take precedence, so a line that is both home and saved gets the red
            // border.
            if (line.isHomeRoute) {
                card.setBackgroundResource(R.drawable.red_border_bg)
            } else if (savedRouteKeys.contains(line.routeLongName.trim())) {
                card.setBackgroundResource(R.drawable.blue_border_bg)
            } else {
                card.setBackgroundResource(R.drawable.gray_border_bg)
            }

            holder.linesContainer.addView(card)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(newBusLines: List<Lines>) {
        // Replaces the contents of the list passed to the constructor, so the caller's list
        // changes too.
        busLines.clear()
        busLines.addAll(newBusLines)
        stopPages = buildStopPages(busLines)
        notifyDataSetChanged()
    }

    /**
     * Returns null for an out-of-range position; a page counts as home-related if any of its lines
     * is a home or saved route.
     */
    fun pageType(position: Int): String? {
        val page = stopPages.getOrNull(position) ?: return null
        return if (page.lines.any { isHomeRelatedLine(it) }) {
            "自宅行き"
        } else {
            "その他の路線"
        }
    }

    private fun isHomeRelatedLine(line: Lines): Boolean {
        return line.isHomeRoute || savedRouteKeys.contains(line.routeLongName.trim())
    }

    // One page per stop holding its home-related lines; all remaining lines go to a final shared page.
    private fun buildStopPages(lines: List<Lines>): List<StopPage> {
        // Keying on coordinates as well splits same-named stops at different places into separate
        // pages, and the linked map keeps first-seen order.
        val groupedByStop = linkedMapOf<Triple<String, Double?, Double?>, MutableList<Lines>>()

        lines.forEach { line ->
            val key = Triple(line.busStopName, line.stopLatitude, line.stopLongitude)
            groupedByStop.getOrPut(key) { mutableListOf() }.add(line)
        }

        val pages = mutableListOf<StopPage>()
        val otherLines = mutableListOf<Lines>()

        groupedByStop.forEach { (key, stopLines) ->
            val homeLines = stopLines
                .filter { isHomeRelatedLine(it) }

            if (homeLines.isNotEmpty()) {
                // Saved routes sort first and sortedBy is stable, so home lines [homeA, savedB,
                // homeC] become [savedB, homeA, homeC].
                val orderedHomeLines = homeLines.sortedBy {
                    if (savedRouteKeys.contains(it.routeLongName.trim())) 0 else 1
                }

                // The title uses the name alone, so same-named stops at different coordinates
                // yield pages with identical titles.
                pages.add(StopPage(key.first, orderedHomeLines))
            }

            val restLines = stopLines
                .filterNot { isHomeRelatedLine(it) }

            otherLines.addAll(restLines)
        }

        // The leftover page is added only when non-empty, so an empty input yields zero pages.
        if (otherLines.isNotEmpty()) {
            pages.add(StopPage("その他の路線", otherLines))
        }

        return pages
    }

    class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val linesContainer: LinearLayout = itemView.findViewById(R.id.stop_lines_container)
    }
}
