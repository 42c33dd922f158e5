/*
 * Builds BusLinesAdapter directly over hand-made Lines, with no activity, and checks how lines are
 * grouped into stop pages, how cards are ordered on a page, which label each page gets, which
 * border each card gets, and when the map button shows. The helper cards() creates a view holder
 * on a bare FrameLayout, binds it to one position, and returns the cards inflated into
 * linesContainer.
 */
package com.example.businformation_en

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The page and card rules that the stop pages rest on. */
@RunWith(RobolectricTestRunner::class)
class BusLinesAdapterTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Every line has a wait of 5 and a route name of route plus "線", and the default coordinates
     * are shared, so lines with the same stop name land on one page.
     */
    private fun line(route: String, stop: String, home: Boolean, lat: Double? = 35.0, lon: Double? = 139.0) =
        Lines(route, stop, 5, "10:00", "${route}線", home, lat, lon)

    private fun adapter(lines: List<Lines>, saved: List<String> = emptyList()) =
        BusLinesAdapter(lines.toMutableList(), context, null, saved) {}

    private fun cards(adapter: BusLinesAdapter, position: Int): List<View> {
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, position)
        return (0 until holder.linesContainer.childCount).map { holder.linesContainer.getChildAt(it) }
    }

    private fun routes(adapter: BusLinesAdapter, position: Int) =
        cards(adapter, position).map { it.findViewById<TextView>(R.id.card_route_role).text.toString() }

    @Test
    fun savedLinesComeBeforeHomeOnlyLinesAndBordersTellThemApart() {
        // The saved name " B線 " carries spaces and still matches B. Saved B comes before home-only
        // A on the first page, and C, being neither saved nor home, gets a page of its own.
        val adapter = adapter(
            listOf(line("A", "駅", true), line("B", "駅", false), line("C", "駅", false)),
            saved = listOf(" B線 ")
        )
        assertEquals(2, adapter.itemCount)
        assertEquals(listOf("B：行き", "A：行き"), routes(adapter, 0))
        assertEquals(listOf("C：行き"), routes(adapter, 1))
        assertEquals("自宅行き", adapter.pageType(0))
        assertEquals("その他の路線", adapter.pageType(1))
        // Borders are read across both pages in card order: blue for saved, red for home, gray for
        // other.
        val borders = (cards(adapter, 0) + cards(adapter, 1)).map { shadowOf(it.background).createdFromResId }
        assertEquals(listOf(R.drawable.blue_border_bg, R.drawable.red_border_bg, R.drawable.gray_border_bg), borders)
    }

    @Test
    fun sameStopNameAtOtherCoordinatesIsAnotherPage() {
        // Only the latitude differs, 36.0 against 35.0, and that alone splits one stop name into
        // two pages.
        val adapter = adapter(listOf(line("A", "駅", true), line("B", "駅", true, lat = 36.0)))
        assertEquals(listOf(listOf("A：行き"), listOf("B：行き")), (0..1).map { routes(adapter, it) })
    }

    @Test
    fun noLinesMeansNoPagesAndOutOfRangePageTypeIsNull() {
        val adapter = adapter(emptyList())
        assertEquals(0, adapter.itemCount)
        // An empty adapter gives null rather than throwing, both at position 0 and at -1.
        assertNull(adapter.pageType(0))
        assertNull(adapter.pageType(-1))
    }

    @Test
    fun mapButtonIsHiddenWithoutBothCoordinates() {
        val adapter = adapter(listOf(line("A", "駅", true), line("B", "駅", true, lat = null), line("C", "駅", true, lon = null)))
        val visibility = (0..2).map { cards(adapter, it).single().findViewById<View>(R.id.card_map_button).visibility }
        // A missing latitude or a missing longitude alone hides the button. It becomes INVISIBLE,
        // not GONE, so the card keeps its layout.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), visibility)
    }
}
