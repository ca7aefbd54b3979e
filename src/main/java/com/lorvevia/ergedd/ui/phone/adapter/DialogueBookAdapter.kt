/*
 * Shows SentenceData entries as rows with the sentence text and an album label, and keeps a list
 * of selected entries for a multi-select mode. Rows come in through setData, which replaces the
 * list, or appendItems, which adds only entries not yet present. Entries are matched with contains
 * and containsAll, so SentenceData equality decides both duplicates and selection. When selectMode
 * is on, each row shows a select icon; tapping it toggles that entry and posts an ActionEvent on
 * the default EventBus saying whether none, all or some entries are selected. Row taps go to
 * listener, and every change redraws all rows with notifyDataSetChanged.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.SentenceData
import com.lorvevia.ergedd.event.ActionEvent
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import de.greenrobot.event.EventBus

class DialogueBookAdapter: RecyclerView.Adapter<DialogueBookAdapter.VH>() {
    val items = ArrayList<SentenceData>()

    /**
     * Adds entries in input order and refreshes once, only if something was added; for example
     * items [A, B] plus [B, C] gives [A, B, C]. A value repeated inside d is added once, because
     * contains already sees the first copy.
     */
    fun appendItems(d: List<SentenceData>) {
        var hasAdded = false
        if (d.isNotEmpty()) {
            d.forEach {
                if (!items.contains(it)) {
                    hasAdded = true
                    items.add(it)
                }
            }
        }
        if (hasAdded)
            notifyDataSetChanged()
    }

    /**
     * 是否已经全选
     */
    private fun areAllSelected() = selectedItems?.containsAll(items) ?: false


    /**
     * 全部选择，但是不执行置空操作
     */
    fun selectAll() {
        // Makes the selection match every current entry; these are the same objects, so later
        // changes to items do not reach selectedItems.
        selectedItems!!.clear()
        selectedItems!!.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Setting selectMode to false also redraws every row, which hides the select icons.
     */
    fun exitSelectMode() {
        selectedItems?.clear()
        selectMode = false
    }

    /**
     * The setter redraws every row so each select icon's visibility follows the new mode.
     */
    var selectMode: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var listener: ItemClickListener? = null
    /**
     * toggleSelection creates a new list when this is null; the bind code and areAllSelected treat
     * null as nothing selected.
     */
    var selectedItems: ArrayList<SentenceData>? = ArrayList()

    inner class VH(view: View): RecyclerView.ViewHolder(view) {
        val sentenceText: TextView by lazy { itemView.findViewById(R.id.sentence_text) }
        val albumText: TextView by lazy { itemView.findViewById(R.id.album_text) }
        val selectView: ImageView by lazy { itemView.findViewById(R.id.sentence_select) }
        val clickListener = View.OnClickListener {
            listener?.onItemClick(it, items[position], bindingAdapterPosition, position)
        }

        init {
            // The entry is toggled before the selection is checked, so the posted event describes
            // the new state: an empty selection is all unselected, one that contains every item is
            // all selected, and anything else is partly selected.
            selectView.setOnClickListener {
                val item = items[position]
                toggleSelection(item)
                val selected = selectedItems
                if (selected == null || selected.size == 0){
                    //未选择
                    EventBus.getDefault().post(ActionEvent("ACTION_ALL_UNSELECTED"))
                } else if (areAllSelected()) {
                    //全选
                    EventBus.getDefault().post(ActionEvent("ACTION_ALL_SELECTED"))
                }else {
                    //部分选中
                    EventBus.getDefault().post(ActionEvent("ACTION_PART_SELECTED"))
                }
            }
            itemView.setOnClickListener(clickListener)
        }

    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val data = items[position]
        // The icon shows as selected only when selectedItems holds this entry.
        holder.selectView.isSelected = selectedItems?.run {
            return@run this.size > 0 && this.contains(data)
        } ?: false
        var sentence = data.sentence
        if (!sentence.isNullOrEmpty()){
            // Splits on newlines and drops trailing empty pieces. With two or more pieces, the
            // whole sentence is kept when the second piece is non-empty and is not "null" in any
            // letter case; otherwise only the first line shows. For example "Hi\nnull" shows "Hi",
            // and "Hi\nYo" shows both lines.
            var textSplit = sentence.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (textSplit.size > 1){
                var text1 = textSplit[0]
                var text2 = textSplit[1]
                if (!TextUtils.isEmpty(text2) && text2.lowercase() != "null"){
                    sentence = data.sentence
                }else{
                    sentence = text1
                }
            }
            holder.sentenceText.text = sentence
        } else {
            holder.sentenceText.text = ""
        }
        // The label is the from_album string, one space, then album_name.
        var from = holder.itemView.context.resources.getString(R.string.from_album)
        var album = from + " " + data.album_name
        holder.albumText.text = album
        if (selectMode) {
            holder.selectView.visibility = View.VISIBLE
        }else
            holder.selectView.visibility = View.GONE

        // Re-attaches the same listener that the holder's init already set.
        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val vh = VH(LayoutInflater.from(parent.context).inflate(R.layout.item_dialogue_book, parent, false))
        return vh
    }

    /**
     * Replaces items but leaves selectedItems as it was.
     */
    fun setData(d: List<SentenceData>) {
        items.run {
            clear()
            addAll(d)
            notifyDataSetChanged()
        }
    }

    fun clearSelection() {
        selectedItems?.clear()
        notifyDataSetChanged()
    }

    fun toggleSelection(sentenceData: SentenceData) {
        if(selectedItems==null){
            selectedItems = ArrayList()
        }
        if (selectedItems!!.contains(sentenceData))
            selectedItems!!.remove(sentenceData)
        else
            selectedItems!!.add(sentenceData)
        notifyDataSetChanged()
    }

}
