package com.example.businformation_en

import android.content.Intent
import android.net.Uri
import android.os.Looper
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

/** Starts the app as a user would: MainActivity with the bundled lines.csv. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val pager = activity.findViewById<ViewPager2>(R.id.view_pager)
    private val label = activity.findViewById<TextView>(R.id.stop_page_type_label)

    private fun page(position: Int): LinearLayout {
        shadowOf(Looper.getMainLooper()).idle()
        val recycler = pager.getChildAt(0) as RecyclerView
        return (recycler.findViewHolderForAdapterPosition(position) as BusLinesAdapter.PageViewHolder).linesContainer
    }

    private fun text(card: android.view.View, id: Int) = card.findViewById<TextView>(id).text.toString()

    @Test
    fun showsBundledLinesAsStopPagesWithCards() {
        assertEquals(3, pager.adapter!!.itemCount)
        val card = page(0).getChildAt(0)
        assertEquals("🚏 駅前", text(card, R.id.card_direction))
        assertEquals("系統1：行き", text(card, R.id.card_route_role))
        assertEquals("駅前〜市役所線", text(card, R.id.card_route_name))
        assertEquals("5", text(card, R.id.card_wait_time))
        assertEquals("(10:15着・時刻表)", text(card, R.id.card_arrival_time))
        assertEquals(R.drawable.red_border_bg, shadowOf(card.background).createdFromResId)
    }

    @Test
    fun labelFollowsSwipes() {
        assertEquals("自宅行き", label.text.toString())
        pager.currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("その他の路線", label.text.toString())
        assertEquals(listOf("系統2：行き", "系統4：行き", "系統5：行き"),
            page(2).let { p -> (0 until p.childCount).map { text(p.getChildAt(it), R.id.card_route_role) } })
    }

    @Test
    fun mapButtonOpensStopOnMap() {
        page(0).getChildAt(0).findViewById<ImageButton>(R.id.card_map_button).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("geo:35.6812,139.7671?q=35.6812,139.7671(${Uri.encode("駅前")})", intent.dataString)
    }

    @Test
    fun refreshRebuildsPages() {
        val adapter = pager.adapter as BusLinesAdapter
        adapter.updateData(listOf(Lines("系統9", "港", 1, "09:00", "港線", true)))
        assertEquals(1, adapter.itemCount)
        assertEquals("🚏 港", text(page(0).getChildAt(0), R.id.card_direction))
    }

    @Test
    fun pagerScalesAndFadesPagesWhileDragging() {
        val firstPage = page(0).parent as android.view.View
        pager.beginFakeDrag()
        pager.fakeDragBy(-pager.width / 2f)
        assertEquals(0.96f, firstPage.scaleX, 0.001f)
        assertEquals(0.92f, firstPage.alpha, 0.001f)
        // Pages more than one width away are hidden.
        listOf(-1.5f, 1.5f).forEach { SmoothPageTransformer().transformPage(firstPage, it); assertEquals(0f, firstPage.alpha) }
    }
}
