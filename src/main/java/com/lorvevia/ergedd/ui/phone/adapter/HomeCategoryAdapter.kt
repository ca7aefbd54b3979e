/*
 * Shows category banners, each with an image and a title, and opens a banner's link when it is
 * tapped. setData replaces the items and stores the tab position and name they belong to.
 * onItemClick reads these back to send a tracking event and set TrackHelper's state before
 * navigating through Router. Pads and phones get different item layouts and different edge
 * padding.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.annotation.SuppressLint
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.BannerData
import com.lorvevia.ergedd.router.Router
import com.lorvevia.ergedd.track.TrackHelper
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.track.TrackSdk

class HomeCategoryAdapter : RecyclerView.Adapter<HomeCategoryAdapter.VH>() {
    /**
     * Set only by setData and reported with every click for tracking.
     */
    private var tabPosition: Int = 0
    private var tabName: String? = null

    private val items: ArrayList<BannerData> = ArrayList()

    fun getItems(): ArrayList<BannerData> {
        return items
    }

    fun getTabPosition(): Int {
        return tabPosition
    }

    fun getTabName(): String? {
        return tabName
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        // Only the first and last items get outer padding: 19dp before the first and 40dp after
        // the last on pads, and 7dp and 17dp on phones. Middle items are reset to zero because
        // holders are recycled between positions. With a single item, only the first-item padding
        // applies, since position 0 matches the first test.
        if (DeviceUtils.isPad(holder.itemView.context)) {
            if (position == 0) holder.getLayout().setPadding(Utility.dp2px(19), 0, 0, 0)
            else if (position == itemCount - 1) holder.getLayout().setPadding(0, 0, Utility.dp2px(40), 0)
            else holder.getLayout().setPadding(0, 0, 0, 0)
        } else {
            if (position == 0) holder.getLayout().setPadding(Utility.dp2px(7), 0, 0, 0)
            else if (position == itemCount - 1) holder.getLayout().setPadding(0, 0, Utility.dp2px(17), 0)
            else holder.getLayout().setPadding(0, 0, 0, 0)
        }
        holder.getTitleView().text = item.title
        ImageLoader.loadImage(item.image, holder.getImageView(), true, R.drawable.default_image_horizontal)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        if (DeviceUtils.isPad(parent.context)) {
            val v = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_category_horizontal, parent, false)
            return VH(v)
        } else {
            val v = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_category, parent, false)
            return VH(v)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<BannerData>, tabPosition: Int, tabName: String?) {
        this.tabPosition = tabPosition
        this.tabName = tabName
        this.items.clear()
        this.items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        private val imageLazy: Lazy<RoundedImageView> = lazy { view.findViewById(R.id.iv_category) }
        fun getImageView(): RoundedImageView = imageLazy.value

        private val titleLazy: Lazy<TextView> = lazy { view.findViewById(R.id.tv_category) }
        fun getTitleView(): TextView = titleLazy.value

        private val layoutLazy: Lazy<LinearLayout> = lazy { view.findViewById(R.id.iv_video_layout) }
        fun getLayout(): LinearLayout = layoutLazy.value

        private val clickListener = View.OnClickListener {
            onItemClick(this@HomeCategoryAdapter, this, it)
        }

        init {
            view.setOnClickListener(clickListener)
        }
    }

    private fun onItemClick(adapter: HomeCategoryAdapter, holder: VH, view: View) {
        // A banner whose link is null or empty ignores the click, with no event sent and no
        // navigation.
        val link = adapter.getItems()[holder.position].link
        if (!TextUtils.isEmpty(link)) {
            val uri = Uri.parse(link)
            // Both values come from the link's query string. A missing one is null, and string
            // concatenation turns it into the text "null" in the event label.
            val id = uri.getQueryParameter("id")
            val name = uri.getQueryParameter("name")

            // The position is sent one-based as a string; for example, the third banner is sent as
            // "3".
            TrackSdk.onEvent("home_show", "home_click",
                    "tab_${adapter.getTabPosition()}_${TrackHelper.formatName(adapter.getTabName())}",
                    "" + (holder.position + 1), "classify",
                    "classify_" + id + TrackHelper.formatName(name), null)
            // Type, position and tab are all set on every click; HomeGameAdapter, by contrast,
            // skips the tab for tab 0.
            TrackHelper.setType("classify")
            TrackHelper.setPosition(holder.position + 1)
            TrackHelper.setTabPosition(adapter.getTabPosition())
            // A null name is recorded as "".
            TrackHelper.setTabName(adapter.getTabName() ?: "")

            Router.navigate(link)
        }
    }
}
