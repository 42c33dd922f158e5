/*
 * Holds helpers that read pages the way a user sees them, plus tests that start MainActivity with
 * the bundled lines.csv. page() moves the real ViewPager2, runs the main looper, and takes the
 * bound holder from the pager's inner RecyclerView; LocationTest reuses it as well. No location
 * permission is granted here, so pages stay in CSV order. The tests cover card content and
 * borders, saved routes read on restart, the label following swipes, the map intent, updateData,
 * and the page transformer.
 */
package com.example.businformation_en

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Swipes the pager of a started MainActivity to a page and returns that page's cards container. */
internal fun page(activity: MainActivity, position: Int): LinearLayout {
    val pager = activity.findViewById<ViewPager2>(R.id.view_pager)
    pager.currentItem = position
    // The pager scrolls and binds on the main looper, so until it is idled the holder for a new
    // position may not exist.
    shadowOf(Looper.getMainLooper()).idle()
    // This relies on ViewPager2's only child being its RecyclerView.
    val holder = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)
    return (holder as BusLinesAdapter.PageViewHolder).linesContainer
}

internal fun text(card: View, id: Int) = card.findViewById<TextView>(id).text.toString()

/** The route of each card, page by page, as the user sees them when swiping through. */
internal fun routesByPage(activity: MainActivity) =
    (0 until activity.findViewById<ViewPager2>(R.id.view_pager).adapter!!.itemCount).map { position ->
        page(activity, position).let { cards -> (0 until cards.childCount).map { text(cards.getChildAt(it), R.id.card_route_role) } }
    }

/** Starts the app as a user would: MainActivity with the bundled lines.csv. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * JUnit creates a new instance for each test, so every test gets a freshly started activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val pager = activity.findViewById<ViewPager2>(R.id.view_pager)

    @Test
    fun showsBundledLinesAsStopPagesWithCards() {
        assertEquals(listOf(listOf("系統1：行き"), listOf("系統3：行き"), listOf("系統2：行き", "系統4：行き", "系統5：行き")), routesByPage(activity))
        val card = page(activity, 0).getChildAt(0)
        assertEquals("🚏 駅前", text(card, R.id.card_direction))
        assertEquals("駅前〜市役所線", text(card, R.id.card_route_name))
        assertEquals("5", text(card, R.id.card_wait_time))
        assertEquals("(10:15着・時刻表)", text(card, R.id.card_arrival_time))
        // The first card has a red border, which BusLinesAdapterTest ties to a home line that is
        // not saved.
        assertEquals(R.drawable.red_border_bg, shadowOf(card.background).createdFromResId)
    }

    @Test
    fun savedRoutesFromSettingsJoinTheirStopPageFirst() {
        // commit() writes synchronously, so the restarted activity's onCreate reads the set. That
        // route belongs to 系統2, which then leads the first page ahead of 系統1.
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
            .putStringSet("savedRouteNames", setOf("駅前〜大学線")).commit()
        val restarted = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(listOf("系統2：行き", "系統1：行き"), routesByPage(restarted)[0])
    }

    @Test
    fun labelFollowsSwipes() {
        val label = activity.findViewById<TextView>(R.id.stop_page_type_label)
        assertEquals("自宅行き", label.text.toString())
        // page() is used only to swipe here; the label changes through onPageSelected.
        page(activity, 2)
        assertEquals("その他の路線", label.text.toString())
    }

    @Test
    fun mapButtonOpensStopOnMap() {
        page(activity, 0).getChildAt(0).findViewById<ImageButton>(R.id.card_map_button).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("geo:35.6812,139.7671?q=35.6812,139.7671(${Uri.encode("駅前")})", intent.dataString)
    }

    @Test
    fun refreshRebuildsPages() {
        (pager.adapter as BusLinesAdapter).updateData(listOf(Lines("系統9", "港", 1, "09:00", "港線", true)))
        assertEquals(listOf(listOf("系統9：行き")), routesByPage(activity))
    }

    @Test
    fun pagerScalesAndFadesPagesWhileDragging() {
        // The parent of the cards container is the page view that the transformer scales and
        // fades.
        val firstPage = page(activity, 0).parent as View
        pager.beginFakeDrag()
        // Dragging half a width to the left puts page 0 at position -0.5, which gives scale 0.96
        // and alpha 0.92.
        pager.fakeDragBy(-pager.width / 2f)
        assertEquals(0.96f, firstPage.scaleX, 0.001f)
        assertEquals(0.92f, firstPage.alpha, 0.001f)
        // Pages more than one width away are hidden.
        listOf(-1.5f, 1.5f).forEach { SmoothPageTransformer().transformPage(firstPage, it); assertEquals(0f, firstPage.alpha) }
    }
}
