/*
 * Provides the pages of an image banner, one page per image address string. The base banner
 * adapter inflates item_banner for each page and asks this class to wrap it in a holder and to
 * load the image into it.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.view.banner.BaseBannerAdapter

class BannerAdapter : BaseBannerAdapter<String, BannerAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bannerView: ImageView = itemView.findViewById(R.id.iv_banner)
    }

    override fun bindItemView(holder: ViewHolder, data: String?, position: Int, pageSize: Int) {
        // A null or failed address falls back to the rounded placeholder shape; the true flag is
        // passed through to ImageLoader.
        ImageLoader.loadImage(data, holder.bannerView,true, R.drawable.shape_tblr_18_e8)
    }

    override fun createItemViewHolder(parent: ViewGroup, itemView: View, viewType: Int): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_banner
    }
}
