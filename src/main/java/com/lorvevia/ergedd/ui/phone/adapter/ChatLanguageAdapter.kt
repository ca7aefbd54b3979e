/*
 * Lists chat languages and ticks the one whose id matches the AI role id saved in Preferences. The
 * adapter only displays rows and forwards taps to the ItemClickListener. Nothing here changes the
 * saved id. The tick therefore moves only when rows are rebound after that id changes, and
 * setItems rebinds all of them.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.chat.ChatLanguageModel
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener

class ChatLanguageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: ItemClickListener? = null
    val items = ArrayList<ChatLanguageModel>()

    fun setItems(items: List<ChatLanguageModel>) {
        this.items.clear()
        this.items.addAll(items)
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * There is only one row type, so every holder is a ChatLanguageViewHolder and the cast in
     * onBindViewHolder holds.
     */
    override fun getItemViewType(position: Int): Int {
        return TYPE_LANGUAGE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = items[position]
        (holder as ChatLanguageViewHolder).let {
            it.languageText.text = data.name
            val roleId = Preferences.getInstance(AppContext.getContext()).aiLanguageRoleId
            // An empty or missing saved id ticks nothing. INVISIBLE, rather than GONE, keeps the
            // icon's space in the layout.
            if (!TextUtils.isEmpty(roleId) && roleId == data.id) {
                it.selectedIcon.visibility = View.VISIBLE
            } else {
                it.selectedIcon.visibility = View.INVISIBLE
            }
        }
        holder.itemView.setOnClickListener(holder.clickListener)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ChatLanguageViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_chat_language, parent, false)
    )

    inner class ChatLanguageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val selectedIcon by lazy { view.findViewById<ImageView>(R.id.chat_language_selected) }
        val languageText by lazy { view.findViewById<TextView>(R.id.chat_language_text) }
        val clickListener = View.OnClickListener { view ->
            onItemClick(this@ChatLanguageAdapter, this@ChatLanguageViewHolder, view)
        }

        init {
            view.setOnClickListener(clickListener)
        }

        private fun onItemClick(adapter: ChatLanguageAdapter, holder: ChatLanguageViewHolder, v: View) {
            // Passes the item at the holder's current position, plus its binding-adapter position
            // and that same position.
            adapter.listener?.onItemClick(v, adapter.items[holder.position], holder.bindingAdapterPosition, holder.position)
        }
    }

    companion object {
        private const val TYPE_LANGUAGE = 0
    }
}
