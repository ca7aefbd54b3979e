/*
 * Shows a home tab's game entries and opens a game's link when it is tapped. setData replaces the
 * items and records the tab position and name. Each click then fills TrackHelper with the game's
 * one-based position and name, plus the tab for any tab after the first, and navigates through
 * Router. Pads use a wrap-content card with a right margin and the game's image. Phones use a
 * full-width icon whose height follows the screen's shorter side, and load the game's icon.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.GameDataBean
import com.lorvevia.ergedd.router.Router
import com.lorvevia.ergedd.track.TrackHelper
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.DimenUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.floatingview.utils.ScreenUtils

class HomeGameAdapter : RecyclerView.Adapter<HomeGameAdapter.VH>() {
    private var tabPosition: Int = 0
    private var tabName: String? = null

    private val items: ArrayList<GameDataBean> = ArrayList()

    fun getItems(): ArrayList<GameDataBean> {
        return items
    }

    fun getTabPosition(): Int {
        return tabPosition
    }

    fun getTabName(): String? {
        return tabName
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val bean = items[position]
        // The name view is looked up on every bind; if the layout has none, the text is skipped.
        holder.itemView.findViewById<TextView?>(R.id.tv_game_name)?.text = bean.name
        if (DeviceUtils.isPad(holder.itemView.context)) {
            // Layout params are rebuilt on each bind, giving every pad card a 22dp right margin.
            val itemMainParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            itemMainParams.rightMargin = Utility.dp2px(22)
            holder.getItemMain().layoutParams = itemMainParams
            ImageLoader.loadImage(bean.image, holder.getIcon(), true, R.drawable.default_image_square)
        } else {
            // Using the shorter side keeps the height the same in either orientation.
            val screenWidth = Math.min(ScreenUtils.getScreenWidth(holder.itemView.context), ScreenUtils.getScreenHeight(holder.itemView.context))
            // The width less 14dp on each side, scaled by 97/332 in integer math. For example,
            // with a 360px side and 14dp as 42px, (360 - 84) * 97 / 332 = 80px.
            val iconH = (screenWidth - 2 * DimenUtils.dp(14f)) * 97 / 332
            val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, iconH)
            holder.getIcon().layoutParams = lp
            // Phones load bean.icon while pads load bean.image, each with its own fallback
            // drawable.
            ImageLoader.loadImage(bean.icon, holder.getIcon(), true, R.drawable.default_image_horizontal)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        if (DeviceUtils.isPad(parent.context)) {
            val v = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_home_game_horizontal, parent, false)
            return VH(v)
        } else {
            val v = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_home_game, parent, false)
            return VH(v)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<GameDataBean>, tabPosition: Int, tabName: String?) {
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
        private val iconLazy: Lazy<ImageView> = lazy { view.findViewById(R.id.iv_game) }
        fun getIcon(): ImageView = iconLazy.value

        private val itemMainLazy: Lazy<RelativeLayout> = lazy { view.findViewById(R.id.item_main) }
        fun getItemMain(): RelativeLayout = itemMainLazy.value

        private val clickListener = View.OnClickListener {
            onItemClick(this, this@HomeGameAdapter, it)
        }

        init {
            view.setOnClickListener(clickListener)
        }
    }

    private fun onItemClick(holder: VH, adapter: HomeGameAdapter, view: View) {
        // The game is read at the holder's position at click time; a row without one (removed, or
        // not laid out since setData) ignores the click.
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        TrackHelper.setType("game")
        TrackHelper.setPosition(position + 1)
        // Tab details are set only for tab positions above 0; otherwise TrackHelper's tab fields
        // are left untouched.
        if (adapter.getTabPosition() > 0) {
            TrackHelper.setTabPosition(adapter.getTabPosition())
            TrackHelper.setTabName(adapter.getTabName() ?: "")
        }
        // Position and index both get the same one-based value, e.g. 3 for the third game.
        TrackHelper.setIndex(position + 1)
        TrackHelper.setName(adapter.getItems()[position].name)

        // The link is read from the same position as the tracked name, so both describe the
        // clicked game.
        Router.navigate(adapter.getItems()[position].link)
    }
}
