/*
 * Drives an expandable vocabulary list in which each word in list is a group row and its
 * translations form a single child row. Group rows show the word and its phonetic. In select mode
 * they also show an icon, and a tap on it toggles the word in selectedWords and posts an
 * ActionEvent saying whether all, some or none of the words are selected. Expanding a group posts
 * an AudioPlayEvent with the word's audio URL, switches the row to its expanded layout and records
 * a tracking event. The child row shows the translations, with every match of the patterns from
 * Utility.getDictionaryPos colored.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.WordData
import com.lorvevia.ergedd.event.ActionEvent
import com.lorvevia.ergedd.event.AudioPlayEvent
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.track.TrackSdk
import de.greenrobot.event.EventBus
import java.util.ArrayList
import java.util.regex.Pattern
import pokercc.android.expandablerecyclerview.ExpandableAdapter

class VocabularyBookAdapter : ExpandableAdapter<ExpandableAdapter.ViewHolder>() {

    /**
     * Holds the selected words by equality with items of list. setWords does not prune it, so it
     * can still hold words that are no longer listed.
     */
    private var selectedWords:ArrayList<Any> = ArrayList<Any>()
    /**
     * When true, every group bind uses the expanded layout; otherwise every group bind uses the
     * collapsed one.
     */
    private var detailsExpanded:Boolean = false
    /**
     * Controls whether the selection icon is visible on group rows.
     */
    private var selectMode:Boolean = false


    val list = ArrayList<Any>()

    var listener : ItemClickListener? = null

    /**
     * containsAll on an empty list returns true, so with no words at all this reports everything
     * as selected.
     */
    fun isAllSelected():Boolean {
        return selectedWords?.containsAll(list)?:false
    }

    /**
     * Replaces the selection with every current word and redraws all rows.
     */
    fun selectAll() {
        selectedWords.clear()
        selectedWords.addAll(list)
        notifyDataSetChanged()
    }

    fun exitSelectMode(){
        selectedWords?.clear()
        updateSelectMode(false)
    }

    /**
     * Appends only words not already in list, comparing them with equals. Duplicates inside words
     * are also dropped, because the first copy is in list by the time the second is checked. For
     * example, list [a, b] and words [b, c, c] give [a, b, c]. Rows are redrawn only when at least
     * one word was added.
     */
    fun addWords(words:List<WordData>) {
        var update = false
        if (!words.isEmpty()) {
            for (wordData in words) {
                if (!list.contains(wordData)) {
                    list.add(wordData)
                    update = true
                }
            }
        }
        if (update) {
            notifyDataSetChanged()
        }
    }

    /**
     * Replaces the list as given, without removing duplicates, and leaves the current selection
     * untouched.
     */
    fun setWords(words:List<WordData>) {
        list.clear()
        list.addAll(words)
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedWords?.clear()
        notifyDataSetChanged()
    }

    /**
     * Adds the word when it is absent and removes it when present, then redraws every row so the
     * icons match.
     */
    fun toggleSelected(wordData: WordData) {
        if (selectedWords == null) {
            selectedWords = ArrayList<Any>()
        }
        if (selectedWords.contains(wordData)) {
            selectedWords.remove(wordData)
        } else {
            selectedWords.add(wordData)
        }
        notifyDataSetChanged()
    }

    /**
     * The value is only stored here and nothing is notified. It shows up on the next bind through
     * onBindGroupViewHolder.
     */
    fun setDetailsExpanded(expanded: Boolean) {
        detailsExpanded = expanded
    }

    inner class VHChild(itemView:View) : ExpandableAdapter.ViewHolder(itemView) {

        val word_translate by lazy {
            itemView.findViewById<TextView>(R.id.word_translate)
        }

    }

    inner class VH(itemView:View) : ExpandableAdapter.ViewHolder(itemView) {
        val content_layout by lazy {
            itemView.findViewById<RelativeLayout>(R.id.content_layout)
        }

        val word_text by lazy {
            itemView.findViewById<TextView>(R.id.word_text)
        }

        val word_pronounce by lazy {
            itemView.findViewById<TextView>(R.id.word_pronounce)
        }

        val word_select by lazy {
            itemView.findViewById<ImageView>(R.id.word_select)
        }

        val word_collection by lazy {
            itemView.findViewById<TextView>(R.id.word_collection)
        }

        val word_boundary by lazy {
            itemView.findViewById<View>(R.id.word_boundary)
        }

        /**
         * Reading the lazy views here resolves them when the holder is created. Both click
         * handlers route back to this adapter.
         */
        init {
            word_collection.setOnClickListener {
                onIconClick(this@VocabularyBookAdapter,this@VH,it)
            }
            word_select.setOnClickListener {
                onSelectClick(this@VocabularyBookAdapter,this@VH,it)
            }
        }

        private fun onIconClick(adapter: VocabularyBookAdapter, wordViewHolder: VH, view: View) {
            // The word of the tapped group row, whichever groups are expanded.
            adapter.listener?.onItemClick(view,list[adapter.getGroupPosition(wordViewHolder)],wordViewHolder.bindingAdapterPosition,wordViewHolder.getLayoutPosition())
        }

        private fun onSelectClick(adapter: VocabularyBookAdapter, wordViewHolder: VH, view: View) {
            // Uses the same row-to-word mapping as onIconClick.
            val wordData = adapter.list[adapter.getGroupPosition(wordViewHolder)]
            // Toggles first, so the event posted below describes the selection after the tap. With
            // three words and two already selected, tapping the third posts ACTION_ALL_SELECTED,
            // and tapping a selected one instead posts ACTION_PART_SELECTED. Clearing the last
            // selected word posts ACTION_ALL_UNSELECTED.
            adapter.toggleSelected(wordData as WordData)
            val selected = adapter.getSelectedWords()
            if (selected != null && selected.size != 0) {
                if (adapter.isAllSelected()) {
                    EventBus.getDefault().post(ActionEvent("ACTION_ALL_SELECTED"))
                } else {
                    EventBus.getDefault().post(ActionEvent("ACTION_PART_SELECTED"))
                }
            } else {
                EventBus.getDefault().post(ActionEvent("ACTION_ALL_UNSELECTED"))
            }
        }
    }

    override fun onCreateGroupViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        return VH(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_vocabulary_book, viewGroup, false))
    }

    override fun onCreateChildViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        return VHChild(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_vocabulary_book_child, viewGroup, false))
    }

    override fun onBindGroupViewHolder(
        groupholder: ViewHolder, groupPosition: Int, isExpanded: Boolean,
        payloads: MutableList<Any?>
    ) {
        val wordViewHolder = groupholder as VH
        val wordData = list[groupPosition] as WordData
        //图标
        if (selectedWords != null && selectedWords.size > 0) {
            if (selectedWords.contains(wordData)) {
                wordViewHolder.word_select.isSelected = true
            } else {
                wordViewHolder.word_select.isSelected = false
            }
        } else {
            wordViewHolder.word_select.isSelected = false
        }

        wordViewHolder.word_text.text = wordData.word
            // The phonetic is wrapped in slashes, so a phonetic of abc is shown as /abc/.
            wordViewHolder.word_pronounce.text = "/" + wordData.phonetic + "/"
            if (selectMode) {
                wordViewHolder.word_select.visibility = View.VISIBLE
            } else {
                wordViewHolder.word_select.visibility = View.GONE
            }

        // detailsExpanded picks the layout on every bind, whatever onGroupViewHolderExpandChange
        // last applied to this recycled holder.
        if (detailsExpanded) {
            applyExpandedLayout(wordViewHolder)
        } else {
            applyCollapsedLayout(wordViewHolder)
        }
    }

    /**
     * Changing the mode redraws all rows, because icon visibility is decided only in
     * onBindGroupViewHolder.
     */
    fun updateSelectMode(mode:Boolean) {
        selectMode = mode
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own selection list, not a copy, so changes a caller makes to it change
     * the selection.
     */
    fun getSelectedWords(): ArrayList<Any>? {
        return selectedWords
    }

    override fun onGroupViewHolderExpandChange(
        groupholder: ViewHolder, groupPosition: Int, duration: Long, isExpanded: Boolean
    ) {
        val wordViewHolder = groupholder as VH
        val wordData = list[groupPosition] as WordData
        // Audio is requested only on expansion. Collapsing only restores the collapsed layout.
        if (isExpanded) {
            val audioUrl = wordData.audio_url
            EventBus.getDefault().post(AudioPlayEvent(audioUrl))
            applyExpandedLayout(wordViewHolder)
        } else {
            applyCollapsedLayout(wordViewHolder)
        }
        // The tracking event is sent on both expanding and collapsing, with the word as its value.
        TrackSdk.onEvent("neword", "neword.word.click", "0", null, null, wordData.word, null)
    }

    override fun onBindChildViewHolder(
        groupholder: ViewHolder, groupPosition: Int, childPosition: Int,
        payloads: MutableList<Any?>
    ) {
        // Every child row is a VHChild, because onCreateChildViewHolder creates only that type.
        val vhChild = groupholder as VHChild
        val wordData = list[groupPosition] as WordData
        val translations = wordData.translations
        // When translations is null or empty, word_translate is cleared.
        if (!TextUtils.isEmpty(translations)) {
            // Colors the pattern matches inside the translations before showing them.
            val ssb: SpannableStringBuilder = highlightPartOfSpeech(
                vhChild.itemView.context,
                translations
            )
            vhChild.word_translate?.apply {
                this.text= ssb
            }
        } else {
            vhChild.word_translate?.text = ""
        }
    }

    /**
     * Hides the collection button and the pronunciation, shows the boundary, and gives the content
     * 17 dp side margins and 20 dp top and bottom margins. A fresh LayoutParams replaces whatever
     * params the row had before.
     */
    fun applyCollapsedLayout(wordViewHolder: VH) {
        wordViewHolder.word_collection.visibility = View.GONE
        wordViewHolder.word_pronounce.visibility = View.GONE
        wordViewHolder.word_boundary.visibility = View.VISIBLE
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.leftMargin = Utility.dp2px(17)
        layoutParams.rightMargin = Utility.dp2px(17)
        layoutParams.topMargin = Utility.dp2px(20)
        layoutParams.bottomMargin = Utility.dp2px(20)
        wordViewHolder.content_layout.layoutParams = layoutParams
    }

    /**
     * Mirrors applyCollapsedLayout: the collection button and pronunciation are shown, the
     * boundary is hidden, and the bottom margin drops to 0 dp while the other margins stay the
     * same.
     */
    fun applyExpandedLayout(wordViewHolder: VH) {
        wordViewHolder.word_collection.visibility = View.VISIBLE
        wordViewHolder.word_pronounce.visibility = View.VISIBLE
        wordViewHolder.word_boundary.visibility = View.GONE
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.leftMargin = Utility.dp2px(17)
        layoutParams.rightMargin = Utility.dp2px(17)
        layoutParams.topMargin = Utility.dp2px(20)
        layoutParams.bottomMargin = Utility.dp2px(0)
        wordViewHolder.content_layout.layoutParams = layoutParams
    }

    override fun getGroupCount(): Int {
        return list.size
    }

    override fun getChildCount(groupPosition: Int): Int {
        // Every word has exactly one child row: its translations.
        return 1
    }

    /**
     * Each pattern is compiled on every call and matched against the whole text. Every match gets
     * its own color span, so text matched by several patterns receives several spans. For example,
     * a match with start 0 and end 2 colors the first two characters. SPAN_INCLUSIVE_INCLUSIVE
     * makes text inserted at either edge of a span take the color too. With no matches, the text
     * is returned uncolored.
     */
    fun highlightPartOfSpeech(context: Context, paraphrase: String): SpannableStringBuilder {
        val ssb = SpannableStringBuilder(paraphrase)
        val regex = Utility.getDictionaryPos()
        for (i in regex.indices) {
            val pattern = Pattern.compile(regex[i])
            val matcher = pattern.matcher(paraphrase)
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                ssb.setSpan(
                    ForegroundColorSpan(context.resources.getColor(R.color.color_999999)),
                    start, end,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }
        return ssb
    }
}
