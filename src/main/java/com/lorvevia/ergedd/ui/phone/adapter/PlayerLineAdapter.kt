/*
 * Shows subtitle cues as a RecyclerView list, one row per SrtCue with its optional translation,
 * and wires each row's taps to playback, word lookup and the sentence collection service. setData
 * fills the shared list and ids, and each bind reads it together with selectedPosition and the
 * cue's expanded, selected and collected flags. A row tap expands that cue and notifies
 * itemClickListener. The collect icon first goes through the login flow when logged out, then
 * sends a like or unlike request. A word tap recolors the tapped word and restores the previously
 * highlighted row through highlightText and highlightColor.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.content.Context
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.DeleteContentData
import com.lorvevia.ergedd.track.TrackHelper
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.PlayStateListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.WordClickListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.WordSelectListener
import com.lorvevia.ergedd.util.JsonUtils
import com.lorvevia.ergedd.util.LoginHelper
import com.lorvevia.ergedd.util.TextSpanHelper
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.srt.SrtCue
import com.lorvevia.track.TrackSdk
import com.brironix.ergedd.api.ApiFactory
import com.brironix.ergedd.api.service.LearningApiService

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class PlayerLineAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Receives the tapped row's view, its cue, its binding position and its layout position after
     * toggleSelection has run.
     */
    @JvmField var itemClickListener: ItemClickListener? = null
    /**
     * Given the clicked word's text through onQueryWord whenever a word span is tapped.
     */
    @JvmField var wordSelectListener: WordSelectListener? = null
    /**
     * Gates the reread button through canPlay and starts or stops playback of one cue.
     */
    @JvmField var playStateListener: PlayStateListener? = null
    /**
     * Index of the row drawn in the dark text color; binding that row also fires a
     * collection-status request.
     */
    private var selectedPosition = 0
    /**
     * Spannable of the last row whose word was highlighted; the next word tap repaints all of it
     * with highlightColor.
     */
    private var highlightText: Spannable? = null
    /**
     * Color restored over highlightText on the next word tap; it must be non-null whenever
     * highlightText is, because the tap handler unwraps it with !!.
     */
    private var highlightColor: Int? = null
    @JvmField val list = ArrayList<SrtCue>()
    /**
     * When equal to "中文", rows get no clickable words; any other value, including the empty
     * default, enables them.
     */
    private var lineType: String = ""
    var videoId: String = ""
    var albumId: String = ""
    var videoName: String = ""
    var albumName: String = ""

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        private val lineLayout: RelativeLayout by lazy {
            itemView.findViewById<RelativeLayout>(R.id.line_layout)
        }
        private val lineText: TextView by lazy {
            itemView.findViewById<TextView>(R.id.line_text)
        }
        private val lineTextCn: TextView by lazy {
            itemView.findViewById<TextView>(R.id.line_text_cn)
        }
        private val collectionIcon: ImageView by lazy {
            itemView.findViewById<ImageView>(R.id.line_collection)
        }
        private val collectionedIcon: ImageView by lazy {
            itemView.findViewById<ImageView>(R.id.line_collectioned)
        }
        private val moreLayout: LinearLayout by lazy {
            itemView.findViewById<LinearLayout>(R.id.line_more_layout)
        }
        private val rereadIcon: ImageView by lazy {
            itemView.findViewById<ImageView>(R.id.line_reread)
        }

        /**
         * Uses the layout position for both toggleSelection and the list lookup; toggleSelection
         * calls no notify method, so the row only redraws on a later bind.
         */
        private val clickListener: View.OnClickListener = View.OnClickListener { v ->
            this@PlayerLineAdapter.toggleSelection(this.position)
            itemClickListener?.onItemClick(v, list[this.position], this.bindingAdapterPosition, this.position)
        }

        init {
            itemView.setOnClickListener(clickListener)
            // Logged-out users are sent into the login flow and nothing is toggled; the tap must
            // be repeated after login.
            collectionIcon.setOnClickListener {
                if (!Utility.isLogin()) {
                    val context = this.itemView.context
                    checkLogin(context)
                } else {
                    toggleCollection(this.position, this.collectionIcon, this.collectionedIcon)
                }
            }

            // Ignored unless a listener exists and reports canPlay; the cue's selected flag then
            // records whether its line is playing.
            rereadIcon.setOnClickListener {
                if (null != playStateListener && playStateListener!!.canPlay()) {
                    val cItem = list[this.position]
                    if (cItem.selected) {
                        this.rereadIcon.isSelected = false
                        playStateListener?.onStop()
                    } else {
                        this.rereadIcon.isSelected = true
                        playStateListener?.onPlayLine(cItem.startTime)
                    }
                    // The flag flips after the listener call, so a selected cue stops and an
                    // unselected one plays from its startTime.
                    cItem.setSelected(!cItem.selected)
                }
            }
        }

        fun getClickListener(): View.OnClickListener {
            return clickListener
        }
        // the lazy properties above already take the JVM name getCollectionIcon
        @JvmName("collectionIconView")
        fun getCollectionIcon(): ImageView {
            return collectionIcon
        }
        @JvmName("collectionedIconView")
        fun getCollectionedIcon(): ImageView {
            return collectionedIcon
        }
        @JvmName("lineLayoutView")
        fun getLineLayout(): RelativeLayout {
            return lineLayout
        }
        @JvmName("moreLayoutView")
        fun getMoreLayout(): LinearLayout {
            return moreLayout
        }
        @JvmName("rereadIconView")
        fun getRereadIcon(): ImageView {
            return rereadIcon
        }
        @JvmName("lineTextView")
        fun getLineText(): TextView {
            return lineText
        }
        @JvmName("lineTextCnView")
        fun getLineTextCn(): TextView {
            return lineTextCn
        }
    }

    /**
     * Tags the login source, then opens the login screen if preLogin succeeds, or the phone
     * verification screen if it fails.
     */
    private fun checkLogin(context: Context) {
        TrackHelper.setLoginFrom("video_login")
        LoginHelper.preLogin(object : LoginHelper.LoginResultCallback {
            override fun onSuccess() {
                ELoginActivity.startWithParams(context, 0, 0, true)
            }

            override fun onFailed(msg: String) {
                PhoneNumberVerifyActivity.startWithParams(context, 0, 0, true)
            }
        })
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Negative or out-of-range positions send nothing; the reply goes to SentenceStatusCallback
     * with the cue and both icons.
     */
    private fun requestCollectionStatus(position: Int, collection: ImageView?, collectioned: ImageView?) {
        if (position < 0) {
            return
        }
        if (list.size > position) {
            val line = list[position]
            if (null == line) {
                return
            }
            // Divided by 1000 before sending, so a startTime of 65000 is sent as 65.
            val s = line.startTime / 1000
            // trimIndent drops the blank first and last lines, so text Hello with translation 你好
            // gives Hello, a newline, then 你好; with an empty translation it gives Hello followed
            // by a newline.
            val text = """
            ${line.text}
            ${if (TextUtils.isEmpty(line.translation)) "" else line.translation}
            """.trimIndent()
            val call = ApiFactory.create(LearningApiService::class.java).getSentenceLikeStatus(albumId, videoId, s, text)
            call.enqueue(SentenceStatusCallback(line, collection, collectioned))
        }
    }

    /**
     * Replaces the whole cue list and the ids and names used in requests and tracking; null names
     * become empty strings. selectedPosition is kept as it was.
     */
    fun setData(d: List<SrtCue>, type: String, vId: String, aId: String, vName: String?, aName: String?) {
        this.lineType = type
        this.videoId = vId
        this.albumId = aId
        this.videoName = vName ?: ""
        this.albumName = aName ?: ""

        this.list.clear()
        this.list.addAll(d)
        notifyDataSetChanged()
    }

    /**
     * A full refresh rebinds the new selected row, and that bind sends a new collection-status
     * request.
     */
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        notifyDataSetChanged()
    }

    /**
     * Stores the value only, without redrawing; read by the next word tap.
     */
    fun setHighlightColor(highlightColor: Int?) {
        this.highlightColor = highlightColor
    }

    fun setHighlightText(highlightText: Spannable?) {
        this.highlightText = highlightText
    }

    /**
     * Only the tapped cue flips its expanded flag, every other cue collapses, and every cue's
     * reread flag is cleared. Tapping an already expanded row therefore leaves all rows collapsed;
     * an empty list does nothing.
     */
    fun toggleSelection(position: Int) {
        if (list.size > 0) {
            for (i in list.indices) {
                val line = list[i]
                if (position == i) {
                    line.isExpanded = !line.isExpanded()
                } else {
                    line.isExpanded = false
                }
                line.setSelected(false)
            }
        }
    }

    /**
     * Positions at or past the list size are ignored. Each branch records a tracking event, then
     * sends either an unlike or a like request. The callbacks receive the cue and both icons.
     */
    fun toggleCollection(position: Int, collectionIcon: ImageView?, collectionedIcon: ImageView?) {
        if (list.size > position) {
            val line = list[position]
            if (null == line) {
                return
            }
            if (line.collected) {
                // already collected: remove it from the collection
                val text = """
                ${line.content()}
                ${if (!TextUtils.isEmpty(line.translation)) line.translation else ""}
                """.trimIndent()
                TrackSdk.onEvent("function_video", "caption.collect.click", "0_1",
                    "video_" + videoId + "_" + TrackHelper.formatName(videoName),
                    "videoalbum_" + albumId + "_" + TrackHelper.formatName(albumName), text, null)
                // Unlike goes through a batch endpoint, so the single cue id is wrapped in a list
                // inside a JSON body.
                val ids = ArrayList<Int>()
                ids.add(line.id())
                val deleteContentData = DeleteContentData()
                deleteContentData.setKeys(ids)
                val mediaType = "application/json".toMediaTypeOrNull()
                val json = RequestBody.create(mediaType, JsonUtils.toJson(deleteContentData))
                val call = ApiFactory.create(LearningApiService::class.java).batchUnlikeSentences(json)
                call.enqueue(BatchUnlikeCallback(line, collectionIcon, collectionedIcon))
            } else {
                // Liking sends the start time divided by 1000, as the status request does, with
                // the text and translation joined by trimIndent.
                val s = line.startTime / 1000
                val text = """
                ${line.content()}
                ${if (!TextUtils.isEmpty(line.translation)) line.translation else ""}
                """.trimIndent()
                TrackSdk.onEvent("function_video", "caption.collect.click", "1_1",
                    "video_" + videoId + "_" + TrackHelper.formatName(videoName),
                    "videoalbum_" + albumId + "_" + TrackHelper.formatName(albumName), text, null)
                val call = ApiFactory.create(LearningApiService::class.java).likeSentence(albumId, videoId, s, text)
                call.enqueue(LikeSentenceCallback(line, collectionIcon, collectionedIcon))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val line = list[position]

        (holder as VH).getLineText().setText(line.content(), TextView.BufferType.SPANNABLE)
        // For a non-Chinese line type, the listener is handed to TextSpanHelper before
        // enableWordClick is applied to this row's text view.
        if ("中文" != lineType) {
            val wordClickListener = object : WordClickListener {
                override fun onWordClick(
                    text: String,
                    frontLen: Int,
                    endLen: Int,
                    position: Int,
                    builder: Spannable,
                    oldColor: Int
                ) {
                    if (null != wordSelectListener) {
                        wordSelectListener!!.onQueryWord(text)
                    }

                    highlightText?.setSpan(ForegroundColorSpan(highlightColor!!), 0, highlightText!!.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    builder.setSpan(ForegroundColorSpan(oldColor), 0, builder.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    builder.setSpan(ForegroundColorSpan(holder.itemView.context.resources.getColor(R.color.color_E62222)), frontLen, endLen, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    // Remembers this row and its base color so the next tap can undo this
                    // highlight.
                    highlightText = builder
                    highlightColor = oldColor
                }

                override fun updateDrawState(ds: TextPaint) {}
            }
            TextSpanHelper.setOnWordClickListener(wordClickListener)
            TextSpanHelper.enableWordClick(holder.getLineText())
        }
        // Required so ClickableSpans in the text receive touch events.
        holder.getLineText().movementMethod = LinkMovementMethod.getInstance()

        val translation = line.translation
        // Empty or null translation hides the second line rather than leaving a blank view.
        if (TextUtils.isEmpty(translation)) {
            holder.getLineTextCn().visibility = View.GONE
        } else {
            holder.getLineTextCn().text = translation
            holder.getLineTextCn().visibility = View.VISIBLE
        }

        // The selected row gets dark text and a fresh status request; other rows get grey text.
        if (position == selectedPosition) {
            holder.getLineText().setTextColor(holder.itemView.context.resources.getColor(R.color.color_333333))
            holder.getLineTextCn().setTextColor(holder.itemView.context.resources.getColor(R.color.color_333333))
            requestCollectionStatus(position, holder.getCollectionIcon(), holder.getCollectionedIcon())
            holder.getLineLayout().isSelected = true
        } else {
            holder.getLineText().setTextColor(holder.itemView.context.resources.getColor(R.color.color_8C8C8C))
            holder.getLineTextCn().setTextColor(holder.itemView.context.resources.getColor(R.color.color_8C8C8C))
            holder.getMoreLayout().visibility = View.GONE
            holder.getLineLayout().isSelected = false
        }
        // The cue's expanded flag decides the more-actions layout last, whichever branch above
        // ran.
        if (line.isExpanded()) {
            holder.getMoreLayout().visibility = View.VISIBLE
        } else {
            holder.getMoreLayout().visibility = View.GONE
        }

        // Both icons are reset on every bind, so recycled views don't show another cue's
        // collection state.
        if (line.isCollected()) {
            holder.getCollectionIcon().setImageResource(R.drawable.sentence_collectioned)
            holder.getCollectionedIcon().visibility = View.VISIBLE
        } else {
            holder.getCollectionIcon().setImageResource(R.drawable.sentence_uncollection)
            holder.getCollectionedIcon().visibility = View.INVISIBLE
        }
        // Reread state comes from the cue, so a recycled view shows only the current line's
        // playback flag.
        holder.getRereadIcon().isSelected = line.selected

        holder.itemView.setOnClickListener(holder.getClickListener())
    }

    /**
     * Inflated with attachToRoot false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_player_line, parent, false)
        return VH(view)
    }

    /**
     * Single view type; every row uses item_player_line.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    fun getHighlightColor(): Int? {
        return highlightColor
    }

    fun getHighlightText(): Spannable? {
        return highlightText
    }
}
