/*
 * Shows a horizontally paged list of banner images with the current title centred on top. setData
 * fills the adapter, turns on looping and the click handler, and registers a lifecycle observer.
 * On resume, a self-repeating Runnable on the main thread advances one page at a time. Pause,
 * destroy and detach remove it.
 */
package com.lorvevia.ergedd.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.viewpager2.widget.ViewPager2
import com.lorvevia.ergedd.data.BannerData
import com.lorvevia.ergedd.router.Router
import com.lorvevia.ergedd.track.TrackHelper
import com.lorvevia.ergedd.ui.phone.adapter.BannerAdapter
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.banner.BaseBannerAdapter
import com.lorvevia.track.TrackSdk

/**
 * Banner row of the study page: the banners' images in a looping pager that turns every few
 * seconds while the page's lifecycle is resumed. A tap opens the banner's link.
 */
class BannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val pager = ViewPager2(context)
    // the shown banner's title on its placeholder picture (not clickable: a tap goes to the page)
    private val title = TextView(context)
    private val adapter = BannerAdapter()
    private val items = ArrayList<BannerData>()
    /**
     * Uses the main looper so page turns run on the UI thread, whichever thread posted them.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself after each turn, so one post keeps the pager moving every 3 seconds until it
     * is removed.
     */
    private val turnPage = object : Runnable {
        override fun run() {
            pager.setCurrentItem(pager.currentItem + 1, true)
            handler.postDelayed(this, TURN_DELAY)
        }
    }
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> startTurning()
            Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_DESTROY -> stopTurning()
            else -> {}
        }
    }

    init {
        val padding = Utility.dp2px(15)
        setPadding(padding, padding / 2, padding, padding / 2)
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, Utility.dp2px(140)))
        pager.adapter = adapter
        title.textSize = 18f
        title.setTextColor(0xFF333333.toInt())
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // In loop mode the pager positions run past the end of the list, so the adapter
                // maps them back to a list index; getOrNull leaves the title empty for an
                // out-of-range index.
                title.text = items.getOrNull(adapter.getRealPosition(position))?.title
            }
        })
    }

    fun setData(lifecycle: Lifecycle?, list: List<BannerData>, pageIndex: Int, pageName: String?) {
        items.clear()
        items.addAll(list)
        // A banner without an image passes an empty string, so the adapter list stays the same
        // size as items.
        adapter.setItems(list.map { it.image ?: "" })
        // A single banner neither loops nor turns by itself.
        adapter.setLoop(list.size > 1)
        adapter.setPageClickListener(object : BaseBannerAdapter.PageClickListener {
            override fun onPageClick(position: Int) {
                val banner = items[position]
                // Reports the tab, the 1-based slot, and the banner's id and title before opening
                // its link.
                TrackSdk.onEvent(
                    "home_show", "home_click",
                    "tab_${pageIndex}_${TrackHelper.formatName(pageName)}",
                    "" + (position + 1), "banner",
                    "banner_" + banner.id + TrackHelper.formatName(banner.title), null
                )
                Router.navigate(banner.link)
            }
        })
        adapter.notifyDataSetChanged()
        title.text = list.firstOrNull()?.title
        if (list.size > 1) {
            // Starts in the middle of the looping range so the first page can also be swiped back.
            val middle = Int.MAX_VALUE / 2
            // Rounding down to a multiple of the list size keeps the start on a whole cycle: with
            // 4 banners, 1073741823 becomes 1073741820.
            pager.setCurrentItem(middle - middle % list.size, false)
        }
        // If the lifecycle is already resumed, adding the observer replays the events up to
        // ON_RESUME, which starts turning at once; with a null lifecycle the pages never turn by
        // themselves.
        lifecycle?.addObserver(lifecycleObserver)
    }

    private fun startTurning() {
        // Clears any pending turn first, so repeated resumes never stack two Runnables and double
        // the speed.
        stopTurning()
        if (items.size > 1) {
            handler.postDelayed(turnPage, TURN_DELAY)
        }
    }

    private fun stopTurning() {
        handler.removeCallbacks(turnPage)
    }

    override fun onDetachedFromWindow() {
        // Stops before detaching, so no turn is posted to a pager that is no longer on screen.
        stopTurning()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val TURN_DELAY = 3000L
    }
}
