/*
 * Shows one dictionary entry in a dialog fragment: the word, its phonetic, an audio button, and
 * translation text with part-of-speech markers greyed out. newInstance packs the entry and an
 * orientation flag into the arguments, and onCreate unpacks them. onCreateView then sizes the
 * window and picks a layout from the flag, and onViewCreated binds and fills the views. Audio,
 * collect and dismiss actions go to listeners the host sets through the setters. The host pushes
 * collect results back with setLikeState and setLikeId, which change the same wordData that the
 * next collect tap reads.
 */
package com.lorvevia.ergedd.view.dialog

import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.WordInterpretationData
import com.lorvevia.ergedd.event.StopEvent
import com.lorvevia.ergedd.ui.phone.adapter.listener.OnCollectionWordListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.OnDialogDismissListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.OnPlayAudioListener
import com.lorvevia.ergedd.util.Utility

import de.greenrobot.event.EventBus

import java.util.regex.Pattern

/**
 * Listeners are plain fields, not saved in the arguments, so after the fragment is recreated the
 * host must set them again or taps do nothing.
 */
class WordDialog : BaseDialogFragment() {
    private var closeButton: ImageView? = null
    private var collectionButton: ImageView? = null
    private var wordText: TextView? = null
    private var audioTranslateText: TextView? = null
    private var audioButton: TextView? = null
    private var translationText: TextView? = null
    private var translationScrollView: NestedScrollView? = null
    private var wordData: WordInterpretationData? = null
    /**
     * Read when a click happens, not captured earlier, so both the word text and the audio button
     * send whatever bindViews stored.
     */
    private var audioUrl = ""
    /**
     * Overwritten in onCreate from the arguments, then cast to Boolean by setupWindow,
     * onCreateView and bindViews.
     */
    private var verticalLayout:Boolean? = false
    private var dismissListener: OnDialogDismissListener? = null
    private var playAudioListener: OnPlayAudioListener? = null
    private var collectionWordListener: OnCollectionWordListener? = null
    /**
     * Each entry from Utility.getDictionaryPos is compiled as a regular expression, so any
     * metacharacters in it act as pattern syntax rather than literal text. Every match gets a grey
     * color span, and overlapping matches from different entries just stack spans. Example: a
     * match with start 0 and end 2 colors characters 0 and 1, since end is exclusive.
     */
    private fun highlightPartOfSpeech(translations: String): SpannableStringBuilder {
        val spannable = SpannableStringBuilder(translations)
        val distinctPartOfSpeechs = Utility.getDictionaryPos()

        for (partOfSpeech in distinctPartOfSpeechs) {
            val pattern = Pattern.compile(partOfSpeech)
            val matcher = pattern.matcher(translations)
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                // Matching runs on the original string while spans go on the builder; both hold
                // identical text, so the offsets line up.
                spannable.setSpan(
                    ForegroundColorSpan(requireContext().resources.getColor(R.color.color_8C8C8C)),
                    start,
                    end,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }
        return spannable
    }

    private fun bindViews(view: View) {
        closeButton = view.findViewById<ImageView>(R.id.ivClose)
        collectionButton = view.findViewById<ImageView>(R.id.ivCollection)?.apply {
            setOnClickListener {
                // With no collection listener set, the tap is ignored entirely.
                if (collectionWordListener != null) {
                    var isLike = false
                    var word = ""
                    var likeId = 0
                    // Sends the current like state and id; when wordData is null, the defaults
                    // false, "" and 0 are sent instead.
                    if (wordData != null) {
                        isLike = wordData?.isIs_like!!
                        word = wordData?.word!!
                        likeId = wordData?.like_id!!
                    }
                    collectionWordListener?.onCollect(isLike, word, likeId)
                }
            }
        }

        wordText = view.findViewById<TextView>(R.id.tv_word).apply {
            this?.setOnClickListener {
                playAudioListener?.onPlayAudio(audioUrl)
            }
        }
        audioTranslateText = view.findViewById<TextView>(R.id.tv_audio_translate)
        audioButton = view.findViewById<TextView>(R.id.iv_audio)
            .apply {
                this?.setOnClickListener {
                    playAudioListener?.onPlayAudio(audioUrl)
                }
            }
        translationScrollView = view.findViewById<NestedScrollView>(R.id.ns_word_translate)
        translationText = view.findViewById<TextView>(R.id.tv_word_translate)
        closeButton?.setOnClickListener {
            dismiss()
        }
        // Runs only when onCreate restored an entry; otherwise the views keep their layout
        // defaults. The click listeners above are already attached at this point.
        wordData?.apply {
            if(this.isIs_like){
                collectionButton?.isSelected = true
            }else{
                collectionButton?.isSelected = false
            }
            wordText?.text = wordData?.word
            if(TextUtils.isEmpty(wordData?.phonetic)){
                audioTranslateText?.visibility = View.GONE
            }else{
                audioTranslateText?.visibility = View.VISIBLE
                audioTranslateText?.text = "/"+wordData?.phonetic+"/"
            }
            // Stored for both audio click handlers. The audio button is hidden when the url is
            // empty, but the word text stays clickable and would then send the empty url.
            audioUrl = wordData?.audio_url!!
            if(!TextUtils.isEmpty(audioUrl)){
                audioButton?.visibility = View.VISIBLE
            }else{
                audioButton?.visibility = View.GONE
            }
            // When there are translations, the scroll view keeps its layout visibility. When there
            // are none, it is shown only in the vertical layout.
            if(!TextUtils.isEmpty(wordData?.translations)){
                translationText?.text = highlightPartOfSpeech(wordData?.translations?:"")
            }else{
                if(verticalLayout as Boolean){
                    translationScrollView?.visibility = View.VISIBLE
                }else {
                    translationScrollView?.visibility = View.GONE
                }
            }
        }
    }


    private fun setupWindow() {
        val window = dialog!!.window
        // verticalLayout comes from the "isVertical" argument. True anchors the dialog full width at
        // the bottom with the slide style; false keeps it centered at content size.
        if(verticalLayout as Boolean){
            window!!.setWindowAnimations(R.style.CacheClearDialogAnimStyle)
        }

        // The attributes object is edited in place and written back below; that assignment is what
        // makes the window apply the new size and gravity.
        val layoutParams: WindowManager.LayoutParams? = window?.attributes
        window?.decorView?.setPadding(0, 0, 0, 0)
        if(verticalLayout as Boolean) {
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams?.gravity = Gravity.BOTTOM
        }else{
            layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams?.gravity = Gravity.CENTER
        }
        window?.attributes = layoutParams

        // Hides the navigation bar through the insets controller on API 30 and above, and through
        // the deprecated immersive-sticky flags on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11 (API Level 30)
            window?.decorView?.windowInsetsController?.apply {
                hide(WindowInsets.Type.navigationBars())
            }
        } else { // Below Android 11
            @Suppress("DEPRECATION")
            window?.decorView!!.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }
    /**
     * Posts a StopEvent on the default EventBus before updating. The stored flag is what the next
     * collect tap sends, and the button's selected state mirrors it.
     */
    fun setLikeState(isLiked:Boolean){
        EventBus.getDefault().post(StopEvent())
        wordData?.isIs_like = isLiked
        if(isLiked){
            collectionButton?.isSelected = true
        }else{
            collectionButton?.isSelected = false
        }
    }

    /** The id the collection has the word under now, for the next uncollect. */
    fun setLikeId(likeId: Int) {
        wordData?.like_id = likeId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateView, since setupWindow and the layout choice both read
        // verticalLayout.
        wordData = arguments?.getSerializable(dataKey) as WordInterpretationData
        verticalLayout = arguments?.getBoolean(verticalKey)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Window setup happens here because a DialogFragment's dialog already exists when
        // onCreateView runs. A true flag inflates dialog_word, false the full-screen layout.
        setupWindow()
        if(verticalLayout as Boolean) {
            return inflater.inflate(R.layout.dialog_word, container, false)
        }else{
            return inflater.inflate(R.layout.dialog_word_full_scrreen, container, false)
        }
    }
    override fun onDestroy() {
        // Reports the shown word, or an empty string when there is no entry. Because it fires on
        // destroy, it also runs when the fragment is torn down without an explicit dismiss.
        dismissListener?.onDismiss(if (wordData != null) wordData?.word else "")
        super.onDestroy()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    fun setOnCollctionWordListener(onCollctionWordListener: OnCollectionWordListener) {
        this.collectionWordListener = onCollctionWordListener
    }

    fun setOnDismissListener(onDismissListener: OnDialogDismissListener){
        this.dismissListener = onDismissListener
    }

    fun setOnPlayAudioListener(onPlayAudioListener: OnPlayAudioListener){
        this.playAudioListener = onPlayAudioListener
    }

    companion object {
        /**
         * These keys are shared by newInstance and onCreate; renaming one side alone breaks the
         * argument lookup.
         */
        private val dataKey: String = "data"
        private val verticalKey: String = "isVertical"
        @JvmStatic
        fun newInstance(data: WordInterpretationData, isVerticalScreen: Boolean): WordDialog {
            // Passing the entry through the arguments lets the fragment rebuild the same word
            // after recreation.
            return WordDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(dataKey, data)
                    putBoolean(verticalKey, isVerticalScreen)
                }
            }
        }
    }
}
