/*
 * Shows a vertical list of study-plan rows, each row taking one of several looks from its
 * other_template_type. Game, banner, category and star rows build a new custom view on every bind
 * and put it into the holder's template frame, hiding the album grid. Charge-center rows use their
 * own holder, with an image whose height follows the screen width. Any other row shows an icon, a
 * title and a nested two-column album grid. setData or setDataWithSource replace the rows, while
 * addMoreItems and setMoreData fill moreList, which is added only to the grid of the last row.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.StudyPlan
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumClickListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.ExchangeCenterListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.MoreClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.BannerView
import com.lorvevia.ergedd.view.CategoryView
import com.lorvevia.ergedd.view.GameView
import com.lorvevia.ergedd.view.StarView
import com.lorvevia.ergedd.view.recyclerview.widget.GridSpacingItemDecoration

class StudyPlanAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Row position context handed to every game, banner, category and star view through its
     * setData.
     */
    var pageIndex = 0
    var pageName: String? = null
    var moreClickListener: MoreClickListener? = null
    var itemClickListener: AlbumClickListener? = null
    /**
     * These values are both the other_template_type codes read from a row and the view types
     * handed back to RecyclerView.
     */
    private val typeGame = 1
    private val typeBanner = 2
    private val typeCategory = 3
    private val typeStar = 4
    private val typeChargeCenter = 5
    /**
     * Rows being shown; replaced as a whole by setData or setDataWithSource, never changed one by
     * one.
     */
    val list: ArrayList<StudyPlan> = ArrayList()
    /**
     * Extra albums loaded later; neither setData nor setDataWithSource clears them, so they stay
     * attached to whichever row is last.
     */
    val moreList: MutableList<Album> = mutableListOf()
    /**
     * Only BannerView uses it; it stays null until setData is called.
     */
    var lifecycle: Lifecycle? = null

    /**
     * Appends the page and notifies a full change so the last row rebinds with the longer album
     * list.
     */
    fun addMoreItems(data: List<Album>) {
        moreList.addAll(data)
        notifyDataSetChanged()
    }

    var onExchangeCenterListener: ExchangeCenterListener? = null
    var sourceStr: String? = null
    /**
     * Replaces the rows together with their page context; moreList is left as it is.
     */
    fun setData(lifecycle: Lifecycle, data: List<StudyPlan>, pageIndex: Int, pageName: String?,sourceStr:String) {
        this.lifecycle = lifecycle
        this.sourceStr = sourceStr
        this.pageIndex = pageIndex
        this.pageName = pageName
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Unknown template codes give -1, which onCreateViewHolder and onBindViewHolder treat as a
     * plain album row; e.g. 3 gives typeCategory, 7 gives -1.
     */
    override fun getItemViewType(position: Int): Int {

        return when (list[position].other_template_type) {
            typeGame -> {
                typeGame
            }
            typeBanner -> {
                typeBanner
            }
            typeCategory -> {
                typeCategory
            }
            typeStar -> {
                typeStar
            }
            typeChargeCenter -> {
                typeChargeCenter
            }
            else -> {
                -1
            }
        }
    }

    /**
     * Same as setData, but keeps the earlier lifecycle, pageIndex and pageName.
     */
    fun setDataWithSource(data: List<StudyPlan>, source: String) {
        this.sourceStr = source
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Unlike addMoreItems, this throws away the albums loaded before.
     */
    fun setMoreData(data: List<Album>) {
        moreList.clear()
        moreList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Undoes showView for a holder recycled from a template row; the footer and subtitle are set
     * by the caller instead.
     */
    private fun showContent(rcyPlan: RecyclerView, otherTemplateLayout: FrameLayout, moreLayout: RelativeLayout) {
        rcyPlan.visibility = View.VISIBLE
        otherTemplateLayout.visibility = View.GONE
        moreLayout.visibility = View.VISIBLE
    }

    /**
     * removeAllViews comes first because a recycled holder may still hold the view of an earlier
     * template row, and the new one would be stacked beside it.
     */
    private fun showView(rcyPlan: RecyclerView, otherTemplateLayout: FrameLayout, homeFooter: TextView?, moreLayout: RelativeLayout, tvPlanSubtitle: TextView, view: View) {
        otherTemplateLayout.removeAllViews()
        otherTemplateLayout.addView(view)
        otherTemplateLayout.visibility = View.VISIBLE
        rcyPlan.visibility = View.GONE
        homeFooter?.visibility = View.GONE
        moreLayout.visibility = View.GONE
        tvPlanSubtitle.visibility = View.GONE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val data = list[i]
         if (holder.itemViewType == typeChargeCenter) {
             // The cast holds because onCreateViewHolder creates a ChargeCenterVH for exactly this
             // view type.
             val vh = holder as ChargeCenterVH
             // 根据宽度等比例换算高度
             val width = holder.itemView.context.resources.displayMetrics.widthPixels - Utility.dp2px(15 * 2)
             // Height keeps a 345:68 ratio to the width left after 15dp on each side; e.g. a width
             // of 990px gives 990 * 68 / 345 = 195px after integer division.
             val height = width * 68 / 345
             val params = vh.ivChargeCenter.layoutParams
             params.height = height
             vh.ivChargeCenter.layoutParams = params
             // A new listener is set on each bind, so a rebind replaces the old one.
             holder.itemView.setOnClickListener {
                 onExchangeCenterListener?.onExchangeCenter()
             }

         } else {
             val vh = holder as VH
             if (holder.getItemViewType() == typeGame) {
                 val listData = data.gameListBean
                 // A null or empty game list skips the row, so the holder keeps whatever it showed
                 // before.
                 if (listData != null && listData.size > 0) {
                     val gameView = GameView(
                         holder.itemView.context
                     )
                     gameView.setData(listData, pageIndex, pageName)
                     showView(
                         vh.rcy_plan, vh.other_template_layout, vh.homeFooter, vh.moreLayout, vh.tv_plan_subtile,
                         gameView
                     )
                 }
             } else if (holder.getItemViewType() == typeBanner) {
                 val listData = data.bannerDataList
                 if (listData != null && listData.size > 0) {
                     val bannerView = BannerView(
                         holder.itemView.context
                     )
                     // The lifecycle is null here if only setDataWithSource has been used.
                     bannerView.setData(lifecycle, listData, pageIndex, pageName)
                     showView(
                         vh.rcy_plan, vh.other_template_layout, vh.homeFooter, vh.moreLayout, vh.tv_plan_subtile,
                         bannerView
                     )
                 }
             } else if (holder.getItemViewType() == typeCategory) {
                 val listData = data.tagsDataList
                 if (listData != null && listData.size > 0) {
                     val categoryView = CategoryView(
                         holder.itemView.context
                     )
                     categoryView.setData(listData, pageIndex, pageName)
                     showView(
                         vh.rcy_plan, vh.other_template_layout, vh.homeFooter, vh.moreLayout, vh.tv_plan_subtile,
                         categoryView
                     )
                 }
             } else if (holder.getItemViewType() == typeStar) {
                 val listData = data.starsDataList
                 if (listData != null && listData.size > 0) {
                     val starView = StarView(
                         holder.itemView.context
                     )
                     starView.setData(listData, pageIndex, pageName)
                     showView(
                         vh.rcy_plan, vh.other_template_layout, vh.homeFooter, vh.moreLayout, vh.tv_plan_subtile,
                         starView
                     )
                 }
             } else {
                 // Album rows reuse VH holders that template rows may have switched to the frame,
                 // so visibility is restored first.
                 showContent(vh.rcy_plan, vh.other_template_layout, vh.moreLayout)
                 // The "v2" source picks the separate v2_icon field; any other or null source uses
                 // icon.
                 val icon = if ("v2".equals(sourceStr)) {
                     data.v2_icon
                 } else {
                     data.icon
                 }
                 // An empty or null icon hides the image, so no placeholder is shown.
                 if (TextUtils.isEmpty(icon)) {
                     vh.ivIcon.visibility = View.GONE
                 } else {
                     vh.ivIcon.visibility = View.VISIBLE
                     ImageLoader.loadImage(
                         icon, vh.ivIcon, true, R.drawable.default_image_circle
                     )
                 }
                 if (TextUtils.isEmpty(data.name)) {
                     vh.tvPlan.visibility = View.GONE
                 } else {
                     vh.tvPlan.visibility = View.VISIBLE
                     vh.tvPlan.text = data.name
                 }
                 // The title bar of an album row is made non-clickable, so moreClickListener is
                 // not reached from these rows by tapping.
                 vh.tv_plan_subtile.visibility = View.GONE
                 vh.ivMore.visibility = View.GONE
                 vh.ivMore.isClickable = false
                 vh.moreLayout.isClickable = false
                 // A new inner adapter and layout manager on each bind mean the nested grid never
                 // carries albums over from a recycled row.
                 val adapter = HomeAlbumListAdapter()
                 vh.rcy_plan.layoutManager = GridLayoutManager(holder.itemView.context, 2)
                 val horizontalSpacingSize =
                     DeviceUtils.dip2px(holder.itemView.context, 13f)
                 val verticalSpacingSize =
                     DeviceUtils.dip2px(holder.itemView.context, 10f)
                 // a recycled holder already carries the spacing decoration
                 if (vh.rcy_plan.itemDecorationCount == 0) {
                     vh.rcy_plan.addItemDecoration(
                         GridSpacingItemDecoration(
                             2, horizontalSpacingSize, verticalSpacingSize, false
                         )
                     )
                 }
                 val padding = DeviceUtils.dip2px(holder.itemView.context, 16f)
                 // 16dp padding on all four sides, on top of the 13dp by 10dp spacing between
                 // cells.
                 vh.rcy_plan.setPadding(padding, padding, padding, padding)
                 vh.rcy_plan.adapter = adapter
                 // The inner adapter gets this row's position in list.
                 adapter.setTabIndex(i)
                 adapter.listener = itemClickListener
                 val albumLists = data.albums
                 // A row without an album list shows an empty grid.
                 adapter.replaceAlbums(albumLists ?: ArrayList())
                 // The album pages loaded by scrolling continue the grid of the last row.
                 if (i == list.size - 1) {
                     // moreList is added after the row's own albums, keeping load order.
                     adapter.appendAlbums(moreList)
                 }
                 // homeFooter is only looked up on phones, so tablets never touch it; on phones
                 // only the last row shows the footer.
                 if (!DeviceUtils.isPad(holder.itemView.context)) {
                     if (i == list.size - 1) {
                         vh.homeFooter?.visibility = View.VISIBLE
                     } else {
                         vh.homeFooter?.visibility = View.GONE
                     }
                 }
             }
         }
    }
    /**
     * Charge-center rows share one layout on all devices; every other view type, -1 included, gets
     * the tablet or phone plan layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == typeChargeCenter) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_study_plan_charge_center, parent, false)
            return ChargeCenterVH(view)
        } else {
            return if (DeviceUtils.isPad(parent.context)) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_study_plan_horizontal, parent, false)
                VH(view)
            } else {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_study_plan, parent, false)
                VH(view)
            }
        }
    }
    /**
     * One holder type serves both template rows and album rows; the lazy lookups run only when a
     * view is first used.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: ImageView by lazy { itemView.findViewById(R.id.iv_icon) }
        val tvPlan: TextView by lazy { itemView.findViewById(R.id.tvPlan) }
        val ivMore: ImageView by lazy { itemView.findViewById(R.id.ivMore) }
        val moreLayout: RelativeLayout by lazy { itemView.findViewById(R.id.rl_title_layout) }
        val tv_plan_subtile: TextView by lazy { itemView.findViewById(R.id.tv_plan_subtile) }
        val rcy_plan: RecyclerView by lazy { itemView.findViewById(R.id.rcy_plan) }
        val other_template_layout: FrameLayout by lazy { itemView.findViewById(R.id.other_template_layout) }
        /**
         * Reports the holder's current adapter position and the tapped view to moreClickListener,
         * if one is set.
         */
        private val onClickListener: View.OnClickListener = View.OnClickListener {
            if (moreClickListener != null) {
                moreClickListener!!.onItemClick(bindingAdapterPosition, it)
            }
        }
        /**
         * Stays null on tablets, so every use goes through a safe call.
         */
        var homeFooter: TextView? = null

        init {
            if (!DeviceUtils.isPad(itemView.context)) {
                homeFooter = itemView.findViewById(R.id.home_footer)
            }
            // The listener is set once per holder, so it reads moreClickListener at click time and
            // sees later changes.
            moreLayout.setOnClickListener(onClickListener)
        }

    }

    inner class ChargeCenterVH(view: View) : RecyclerView.ViewHolder(view) {
        val ivChargeCenter: ImageView = view.findViewById(R.id.iv_charge_center)
    }
}
