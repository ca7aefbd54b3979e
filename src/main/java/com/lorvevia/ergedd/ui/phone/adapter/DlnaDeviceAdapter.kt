/*
 * Lists DeviceInfo entries, showing only each device's name, and passes row taps to listener
 * together with the tapped entry and its positions. setData replaces the whole list and redraws
 * every row.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.apowersoft.dlnasender.api.bean.DeviceInfo
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener

class DlnaDeviceAdapter: RecyclerView.Adapter<DlnaDeviceAdapter.VH>() {
    val items = ArrayList<DeviceInfo>()
    var listener: ItemClickListener? = null
    inner class VH(view: View): RecyclerView.ViewHolder(view) {
        val deviceNameView: TextView by lazy { itemView.findViewById(R.id.device_name) }
        /**
         * Reads the entry by adapter position when the row is tapped, not when it is bound, so it
         * follows the current list.
         */
        val clickListener = View.OnClickListener {
            listener?.onItemClick(it, items[position], bindingAdapterPosition, position)
        }

        init {
            itemView.setOnClickListener(clickListener)
        }

    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val data = items[position]
        val name = data.name
        holder.deviceNameView.text = name
        // Sets the same listener that the holder's init already attached.
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val vh = VH(LayoutInflater.from(parent.context).inflate(R.layout.item_dlna_device, parent, false))
        return vh
    }

    fun setData(d: List<DeviceInfo>) {
        items.run {
            clear()
            addAll(d)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
