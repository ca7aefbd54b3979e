/*
 * Shows exchange codes, each with either an expired label or its expiry time. setData replaces the
 * list and redraws every row, while addItem puts one record at the top.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.ExchangeCodeBean

class ExchangeRecordAdapter: RecyclerView.Adapter<ExchangeRecordAdapter.VH>() {
    val items = ArrayList<ExchangeCodeBean>()
    inner class VH(view: View): RecyclerView.ViewHolder(view) {
        val codeView: TextView = view.findViewById(R.id.tv_code)
        val expireTimeView: TextView = view.findViewById(R.id.tv_expire_time)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val data = items[position]
        // A null code shows as the prefix with nothing after it.
        holder.codeView.text = "兑换码：${data.code ?: ""}"
        // Expired records show only the expired label, with no date.
        if (data.isIs_expire)
            holder.expireTimeView.text = "已过期"
        else
            holder.expireTimeView.text = "到期时间：${data.expire_at}"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val vh = VH(LayoutInflater.from(parent.context).inflate(R.layout.item_exchange_record, parent, false))
        return vh
    }

    fun setData(data: List<ExchangeCodeBean>) {
        items.run {
            clear()
            addAll(data)
            notifyDataSetChanged()
        }
    }

    /**
     * Inserts at index 0 and tells the view only about that one insertion, so the other rows are
     * not rebound.
     */
    fun addItem(item: ExchangeCodeBean) {
        items.add(0, item)
        notifyItemInserted(0)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
