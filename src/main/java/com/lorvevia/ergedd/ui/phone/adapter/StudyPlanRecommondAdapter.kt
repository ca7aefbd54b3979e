/*
 * Shows a list of BannerData cards whose width and margins depend on the device type and the card
 * position. Each tap opens a target chosen from the card's type and link. It then sends a tracking
 * event and stores page type, position, sheet type and sheet name in TrackHelper. Callers fill
 * list directly, set sheetType and sheetName for tracking, and notify the adapter themselves.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.BannerData
import com.lorvevia.ergedd.ui.phone.activity.BabyLevelDetailActivity
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.router.Router
import com.lorvevia.ergedd.track.TrackHelper
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.track.TrackSdk

class StudyPlanRecommondAdapter() : RecyclerView.Adapter<StudyPlanRecommondAdapter.VH>() {
    val list: ArrayList<BannerData> = ArrayList()
    var sheetType = 0
    /**
     * Gets taps on banner cards whose link contains "/study_plan".
     */
    var clickListener: ItemClickListener? = null
    var sheetName: String? = null

    override fun onBindViewHolder(holder: VH, i: Int) {
        val data = list[i]
        // Tablet cards are 392dp wide with 40dp outer margins and 34dp gaps; with a single card
        // the i == 0 branch wins, so it gets no 40dp right margin.
        if (DeviceUtils.isPad(holder.itemView.context)) {
            val layoutParams = RelativeLayout.LayoutParams(Utility.dp2px(392), ViewGroup.LayoutParams.WRAP_CONTENT)
            if (i==0){
                layoutParams.leftMargin = Utility.dp2px(40)
                layoutParams.rightMargin = Utility.dp2px(0)
            }else if (i==itemCount-1){
                layoutParams.leftMargin = Utility.dp2px(34)
                layoutParams.rightMargin = Utility.dp2px(40)
            }else{
                layoutParams.leftMargin = Utility.dp2px(34)
                layoutParams.rightMargin = Utility.dp2px(0)
            }
            holder.main_layout.layoutParams = layoutParams
        } else {
            // Phone cards are 302dp wide with 17dp on the left; only the last one adds 17dp on the
            // right.
            val layoutParams = RelativeLayout.LayoutParams(Utility.dp2px(302), ViewGroup.LayoutParams.WRAP_CONTENT)
            if (i==itemCount-1){
                layoutParams.leftMargin = Utility.dp2px(17)
                layoutParams.rightMargin = Utility.dp2px(17)
            }else{
                layoutParams.leftMargin = Utility.dp2px(17)
                layoutParams.rightMargin = Utility.dp2px(0)
            }
            holder.main_layout.layoutParams = layoutParams
        }


        holder.ctv_name.text=data.title
        // The image is requested with a rounded placeholder drawable while it loads.
        ImageLoader.loadImage(data.image, holder.iv_path, true, R.drawable.default_image_horizontal)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return if (DeviceUtils.isPad(parent.context)) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_study_plan_recommond_horizontal, parent, false)
            VH(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_study_plan_recommond, parent, false)
            VH(view)
        }
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val iv_path: RoundedImageView by lazy { itemView.findViewById(R.id.iv_path) }
        val ctv_name: TextView by lazy { itemView.findViewById(R.id.ctv_name) }
        val main_layout: RelativeLayout by lazy { itemView.findViewById(R.id.main_layout) }
        private val onClickListener: View.OnClickListener = View.OnClickListener {
            // position picks the card, and both bindingAdapterPosition and position go to the
            // listener.
            val data = list[position]
            val type = data.type
            val link = data.link
            val id = data.id
            val title = data.title
            // A banner with a non-empty link goes to clickListener for study-plan links or to
            // Router for any other link; every other card opens BabyLevelDetailActivity with its
            // id and title.
            if ("banner" == type && !TextUtils.isEmpty(link)) {
                if (link.indexOf("/study_plan") != -1) {
                    clickListener?.onItemClick(view, data, bindingAdapterPosition, position)
                } else {
                    Router.navigate(link)
                }
            } else {
                BabyLevelDetailActivity.start(view.context, id, title, false, true)
            }
            // For sheetType 2 and the first card this logs the label "tab_2_" plus the formatted
            // sheet name, and the 1-based position "1".
            TrackSdk.onEvent(
                "home_show",
                "home_click",
                "tab_${sheetType}_${TrackHelper.formatName(sheetName)}",
                "${(position + 1)}",
                "sheet",
                "sheet_${id}_${TrackHelper.formatName(title)}", null
            )
            TrackHelper.setPageType("star")
            TrackHelper.setPosition(position + 1)
            TrackHelper.setSheetType(sheetType)
            // The non-null assertion means sheetName must be set before any card is tapped.
            TrackHelper.setSheetName(sheetName!!)
        }

        init {
            // Set once per holder, so the data is looked up again from list on each tap.
            itemView.setOnClickListener(onClickListener)
        }
    }
}
