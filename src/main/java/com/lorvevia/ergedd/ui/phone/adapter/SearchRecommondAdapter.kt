/*
 * Binds the search suggestion list. Row 0 always uses the header layout and is left unbound; every
 * later row shows its string with the first case-insensitive match of keyword coloured.
 * setDataList replaces the whole list and redraws it. keyword is read only at bind time, so
 * changing it does not recolour rows that are already bound until they are bound again.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.ui.phone.adapter.listener.RecommendItemListener
import java.util.Locale

/**
 * Search suggestions. Entry 0 of the list is the "header" row; the others are suggested texts, in
 * which the typed keyword is coloured. A tap on a suggestion hands its text to the listener.
 */
class SearchRecommondAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listener: RecommendItemListener? = null
    var keyword: String? = null
    private val dataList = ArrayList<String>()

    @SuppressLint("NotifyDataSetChanged")
    fun setDataList(list: List<String>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * Only the position decides the type, so the string at index 0 of dataList is never shown.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) TYPE_HEADER else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == TYPE_HEADER) R.layout.item_search_recommond_header else R.layout.item_search_recommond
        return VH(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position == 0) return
        val text = dataList[position]
        (holder as VH).textView.text = highlight(text)
        // The click listener is set again on every bind and captures this row's text and position.
        holder.itemView.setOnClickListener { v -> listener?.onItemClick(v, text, position) }
    }

    private fun highlight(text: String): CharSequence {
        val key = keyword?.trim()
        // Both sides are lowercased with Locale.ROOT so the match ignores case. For example,
        // keyword " Cat " trims to "Cat" and in "My cat" gives start 3. A null, empty or all-blank
        // keyword gives -1, and the text is returned unstyled.
        val start = if (TextUtils.isEmpty(key)) -1 else text.lowercase(Locale.ROOT).indexOf(key!!.lowercase(Locale.ROOT))
        if (start < 0) return text
        val span = SpannableString(text)
        // The span runs from start over the trimmed key's length, so in the example characters 3
        // to 6 are coloured.
        span.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.search_keyword)),
            start, start + key!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return span
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tv_recommond)
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }
}
