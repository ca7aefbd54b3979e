/*
 * Lays out a row of six labelled player controls inside a LinearLayout: speed, background audio,
 * repeat, subtitle, follow-along and AI. Their taps are routed to the hosting
 * VideoPlayerActivityV5, the PlayMoreListener, popups and dialogs. The host pushes state in
 * through the public setters (speed index, subtitle list and index, audio and repeat looks). It
 * also hands over the subtitle-line RecyclerView and PlayerLineAdapter through bindLineList, which
 * repeat, follow and AI read to find the selected line. Speed and subtitle popups are built on the
 * first tap, then reused and toggled. Follow-along runs a chain: record permission, then storage
 * or manage permission by API level, then the follow popup, with a settings dialog as the
 * fallback.
 */
package com.lorvevia.ergedd.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Subtitle
import com.lorvevia.ergedd.data.TripeSpeed
import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter
import com.lorvevia.ergedd.ui.phone.adapter.SpeedAdapter
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.PlayMoreListener
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.util.ToastUtil
import com.lorvevia.ergedd.util.permission.utils.IPermissionListener
import com.lorvevia.ergedd.util.permission.utils.PermissionManager2
import com.lorvevia.ergedd.view.dialog.ConfirmDialog
import com.lorvevia.ergedd.view.dialog.VerticalAIDialog
import kotlin.jvm.JvmField

class VerticalPlayerFunctionView : LinearLayout {
    /**
     * Filled by ButterKnife.bind in initView; setupClickListeners dereferences all six labels with
     * !!, so the inflated layout must contain every one of these ids.
     */
    @JvmField
    @BindView(R.id.tv_vertical_play_speed)
    var tvVerticalPlaySpeed: TextView? = null
    @JvmField
    @BindView(R.id.tv_vertical_play_audio)
    var tvVerticalPlayAudio: TextView? = null
    @JvmField
    @BindView(R.id.tv_vertical_play_repeat)
    var tvVerticalPlayRepeat: TextView? = null
    @JvmField
    @BindView(R.id.tv_vertical_play_subtitle)
    var tvVerticalPlaySubtitle: TextView? = null
    @JvmField
    @BindView(R.id.tv_vertical_play_follow)
    var tvVerticalPlayFollow: TextView? = null
    @JvmField
    @BindView(R.id.tv_vertical_play_ai)
    var tvVerticalPlayAi: TextView? = null
    
    /**
     * Receives chosen speeds and subtitles; when null, a selection still updates this view but
     * reaches nothing else.
     */
    private var playMoreListener: PlayMoreListener? = null
    private var speedPopup: PopupWindow? = null
    private var speedRecycler: RecyclerView? = null
    private var speedAdapter: SpeedAdapter? = null
    private var subtitlePopup: PopupWindow? = null
    private var subtitleRecycler: RecyclerView? = null
    private var subtitleAdapter: SubtitlePopupAdapter? = null
    /**
     * Kept so the previous follow popup can be released before a new one replaces it.
     */
    private var followPopup: VerticalFollowPopupWindow? = null
    private var aiDialog: VerticalAIDialog? = null
    /**
     * Supplied by bindLineList; until then repeat does nothing, AI reports no subtitle, and follow
     * opens with a null sentence.
     */
    private var lineRecycler: RecyclerView? = null
    private var lineAdapter: PlayerLineAdapter? = null
    /**
     * True when opening the AI dialog paused a playing small video, so the close handler knows to
     * resume it; rewritten each time the dialog opens.
     */
    private var resumeAfterAi = false
    private var confirmDialog: ConfirmDialog? = null
    /**
     * Loaded once in initView; a position in this list is also used as a position in speedIcons.
     */
    private var speedList: List<TripeSpeed>? = null
    private var speedIndex = -1 // 当前倍速索引
    private var subtitleList: List<Subtitle>? = null
    /**
     * Not reset by setSubtitleData; the popup treats it as 0 whenever it falls outside the current
     * list.
     */
    private var subtitleIndex = 0 // 当前字幕索引

    /**
     * One icon per speed position, looked up by speedIndex or by the clicked position in the speed
     * popup.
     */
    private val speedIcons = arrayOf(
        R.drawable.ic_vertical_play_speed0,
        R.drawable.ic_vertical_play_speed1,
        R.drawable.ic_vertical_play_speed2,
        R.drawable.ic_vertical_play_speed3,
        R.drawable.ic_vertical_play_speed4,
        R.drawable.ic_vertical_play_speed5
    )

    /**
     * All three constructors go through initView, so the view is set up the same way whether built
     * in code or inflated from XML.
     */
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle) {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflating with this as root attaches the layout's children to this LinearLayout, which
        // must happen before ButterKnife.bind can find the labels.
        LayoutInflater.from(context).inflate(R.layout.view_vertical_player_function, this)
        ButterKnife.bind(this)

        // Dereferences the bound labels, so it must run after the bind call.
        setupClickListeners()
        speedList = Utility.getSpeedList()

        tvVerticalPlaySubtitle?.alpha = .5f  // 无字幕时默认置灰
    }

    fun setBackgroundPlayVideo(isLocked: Boolean) {
        // The locked state shows the selected icon in color_E62222; the unlocked state shows the
        // plain icon in color_333333.
        val drawableRes = if (isLocked) R.drawable.ic_vertical_play_audio_selected else R.drawable.ic_vertical_play_audio
        val colorRes = if (isLocked) R.color.color_E62222 else R.color.color_333333
        tvVerticalPlayAudio!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawableRes, 0, 0)
        tvVerticalPlayAudio!!.setTextColor(resources.getColor(colorRes))
    }

    fun setOnPlayMoreListener(listener: PlayMoreListener?) {
        playMoreListener = listener
    }

    fun setPlayerLineReread(isLocked: Boolean) {
        // Same scheme as setBackgroundPlayVideo, applied to the repeat label.
        val drawableRes = if (isLocked) R.drawable.ic_vertical_play_repeat_selected else R.drawable.ic_vertical_play_repeat
        val colorRes = if (isLocked) R.color.color_E62222 else R.color.color_333333
        tvVerticalPlayRepeat!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawableRes, 0, 0)
        tvVerticalPlayRepeat!!.setTextColor(resources.getColor(colorRes))
    }

    fun setSelectedSpeedIndex(index: Int) {
        // An out-of-range index falls back to the last speed: with six speeds, both 9 and -1
        // become 5. With no speed list, speedIndex keeps its previous value.
        var nextIndex = index
        val list = speedList
        if (!list.isNullOrEmpty()) {
            speedAdapter?.updateItems(list, nextIndex)
            if (nextIndex < 0 || nextIndex >= list.size) {
                nextIndex = list.size - 1
            }
            speedIndex = nextIndex
        }
        tvVerticalPlaySpeed!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, speedIcons[speedIndex], 0, 0)
        // An external change also closes the speed popup if it is open.
        if (speedPopup?.isShowing == true) {
            speedPopup?.dismiss()
        }
    }

    fun setSubtitleData(list: List<Subtitle>?) {
        // Stored even when empty; the subtitle button and toggleSubtitlePopup both check it before
        // anything opens.
        subtitleList = list
        if (list.isNullOrEmpty()) {
            tvVerticalPlaySubtitle?.alpha = .5f  // 无字幕时默认置灰
            // With nothing to choose, the label falls back to the fixed text 字幕.
            tvVerticalPlaySubtitle?.text = "字幕"
        } else {
            tvVerticalPlaySubtitle?.alpha = 1f
        }
    }

    fun setSelectedSubtitleIndex(index: Int) {
        val list = subtitleList
        // Ignored until setSubtitleData has supplied a non-empty list; after that, the index is
        // stored, pushed to the popup adapter if one exists, and its name is shown on the label.
        if (list.isNullOrEmpty()) {
            return
        }
        subtitleIndex = index
        subtitleAdapter?.setItems(list, index)
        tvVerticalPlaySubtitle?.text = subtitleList?.get(index)?.name
    }

    fun bindLineList(recycler: RecyclerView?, adapter: PlayerLineAdapter?) {
        // Both objects belong to the caller; this view only reads the selected position and the
        // row views.
        lineRecycler = recycler
        lineAdapter = adapter
    }

    // 刷新字幕列表的选中与复读状态
    fun refreshLineState() {
        // Redraws every row, so a changed selection or reread state shows up in the list.
        lineAdapter?.notifyDataSetChanged()
    }

    fun startAiLecture() {
        // The AI dialog and its playback control need the player activity; any other host ends
        // here without a message.
        val activity = context as? VideoPlayerActivityV5
        if (activity == null) {
            return
        }
        // Runs before the checks, so it also applies to taps that end in a toast.
        Utility.preventRepeatClick(tvVerticalPlayAi)
        val adapter = lineAdapter
        if (adapter == null || adapter.list.isNullOrEmpty()) {
            ToastUtil.show("当前没有可解析的字幕")
            return
        }
        // The selected line must be a valid position in the adapter's list; otherwise the same
        // toast is shown.
        val index = adapter.getSelectedPosition()
        if (index < 0 || index >= adapter.list.size) {
            ToastUtil.show("当前没有可解析的字幕")
            return
        }
        val cue = adapter.list[index]
        // Text and translation are joined by a newline: text Hello with translation 你好 gives
        // Hello\n你好, and an empty translation leaves just the text. Trimming then turns
        // whitespace-only content into an empty string.
        val builder = StringBuilder()
        builder.append(cue.text)
        if (!TextUtils.isEmpty(cue.translation)) {
            builder.append("\n").append(cue.translation)
        }
        val content = builder.toString().trim()
        if (content.isEmpty()) {
            ToastUtil.show("当前没有可解析的字幕")
            return
        }
        showAiDialog(activity, content)
    }

    private fun setupClickListeners() {
        // One listener serves all six labels and dispatches on the view id. The activity is looked
        // up on each tap, so a failed cast skips only the checks and actions that use it.
        val clickListener = View.OnClickListener { view ->
            val activity = context as? VideoPlayerActivityV5
            when (view.id) {
                R.id.tv_vertical_play_speed -> {
                    // While playback is locked, speed, repeat, follow and AI are refused with the
                    // please_quit_dlna toast; audio and subtitle are not checked.
                    if (activity?.isPlaybackLocked() == true) {
                        ToastUtil.show(R.string.please_quit_dlna)
                        return@OnClickListener
                    }
                    toggleSpeedPopup()
                }
                R.id.tv_vertical_play_audio -> {
                    // 切换竖屏版本自带背景播放功能
                    if (activity?.isAudioLocked == true) {
                        // When audio is already locked, this unlocks background play; otherwise
                        // toggleAudioLock is called.
                        activity.unlockBackgroundPlay()
                    } else {
                        activity?.toggleAudioLock()
                    }
                }
                R.id.tv_vertical_play_repeat -> {
                    if (activity?.isPlaybackLocked() == true) {
                        ToastUtil.show(R.string.please_quit_dlna)
                        return@OnClickListener
                    }
                    // 重读当前句字幕
                    rereadCurrentLine()
                }
                R.id.tv_vertical_play_subtitle -> {
                    // Uses the list stored by setSubtitleData, so an empty or null list never
                    // reaches the popup.
                    if (subtitleList.isNullOrEmpty()) {
                        ToastUtil.show("当前视频不支持切换字幕")
                        return@OnClickListener
                    }
                    toggleSubtitlePopup()
                }
                R.id.tv_vertical_play_follow -> {
                    if (activity?.isPlaybackLocked() == true) {
                        ToastUtil.show(R.string.please_quit_dlna)
                        return@OnClickListener
                    }
                    onFollowClick()
                }
                R.id.tv_vertical_play_ai -> {
                    if (activity?.isPlaybackLocked() == true) {
                        ToastUtil.show(R.string.please_quit_dlna)
                        return@OnClickListener
                    }
                    startAiLecture()
                }
            }
        }

        tvVerticalPlaySpeed!!.setOnClickListener(clickListener)
        tvVerticalPlayAudio!!.setOnClickListener(clickListener)
        tvVerticalPlayRepeat!!.setOnClickListener(clickListener)
        tvVerticalPlaySubtitle!!.setOnClickListener(clickListener)
        tvVerticalPlayFollow!!.setOnClickListener(clickListener)
        tvVerticalPlayAi!!.setOnClickListener(clickListener)
    }

    // 检查录音和存储权限
    private fun hasRecordAndStoragePermission(): Boolean {
        // Both permissions must hold; after the storage request, this result decides between the
        // follow popup and the settings dialog.
        val hasRecord = PermissionManager2.getInstance().hasRecordPermission(context)
        // From API 33 the storage requirement is checked as the manage permission. The checks
        // further down use the same threshold.
        val hasStorage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionManager2.getInstance().hasManagePermission(context)
        } else {
            PermissionManager2.getInstance().hasStoragePermission(context)
        }
        return hasRecord && hasStorage
    }

    // 显示权限设置弹窗
    private fun showPermissionDialog(activity: VideoPlayerActivityV5, requestManagePermission: Boolean) {
        // A new dialog is built on every call and replaces the stored reference; the flag decides
        // which settings screen its confirm button opens.
        confirmDialog = ConfirmDialog(context, false).apply {
            setListener(ConfirmActionListener(requestManagePermission, activity))
            show()
        }
    }

    // 跟读功能点击处理
    private fun onFollowClick() {
        val activity = context as? VideoPlayerActivityV5 ?: return
        val video = activity.currentVideo
        // A missing video or a non-positive id refuses follow-along before any permission prompt.
        val videoId = video?.id ?: 0
        if (videoId <= 0) {
            ToastUtil.show("当前视频不支持跟读功能")
            return
        }
        // Record permission is checked first. On denial, the dialog opens with the manage flag
        // false, so confirm leads to the general settings page; on success, the storage step
        // follows.
        if (!PermissionManager2.getInstance().hasRecordPermission(context)) {
            PermissionManager2.getInstance().startRequestPermission(
                context,
                PermissionManager2.record_perms,
                object : IPermissionListener {
                    override fun requestOtherPerFailure() {
                        showPermissionDialog(activity, false)
                    }

                    override fun requestOtherPerSuccess() {
                        requestFollowPermission(activity)
                    }
                }
            )
            return
        }
        requestFollowPermission(activity)
    }

    // 显示跟读弹窗
    private fun showFollowPopup(activity: VideoPlayerActivityV5) {
        val video = activity.currentVideo
        val videoId = video?.id ?: 0
        // The album id comes from the activity's static current album, then from the video's
        // albumId, then 0.
        val albumId = VideoPlayerActivityV5.currentAlbum?.id ?: activity.currentVideo?.albumId ?: 0
        val adapter = lineAdapter
        // The sentence is the trimmed text of the selected line, or null when there is no adapter,
        // an empty list or an invalid selection.
        val sentence = if (adapter != null && !adapter.list.isNullOrEmpty()) {
            val index = adapter.getSelectedPosition()
            if (index >= 0 && index < adapter.list.size) {
                val cue = adapter.list[index]
                ("" + cue.text).trim()
            } else {
                null
            }
        } else {
            null
        }
        // Releases the previous popup before replacing it; the video id is passed as both the
        // first and the third argument.
        followPopup?.release()
        followPopup = VerticalFollowPopupWindow.newInstance(videoId, albumId, videoId, sentence)
        followPopup?.show(activity.supportFragmentManager, "VerticalFollowPopupWindow")
    }

    // 隐藏导航栏
    private fun hideVideoNavigation() {
        val activity = context as? VideoPlayerActivityV5
        // Hands off to the activity's initStatusBar; the popups call this after they dismiss, and
        // the subtitle popup also after it shows.
        activity?.initStatusBar()
    }

    // 切换倍速弹窗显示/隐藏
    private fun toggleSpeedPopup() {
        // Built once and reused; later calls only refresh the items and the scroll position.
        if (speedPopup == null) {
            val contentView = LayoutInflater.from(context).inflate(R.layout.popup_speed_list, null)
            speedRecycler = contentView.findViewById(R.id.rv_speed_list)
            speedRecycler?.layoutManager = LinearLayoutManager(context)
            speedAdapter = SpeedAdapter()
            val list = speedList
            // Highlight rule: a null list selects 0, an in-range speedIndex selects itself, and
            // anything else selects the last item. With six speeds and speedIndex -1, that is 5.
            val initialIndex = when {
                list == null -> 0  // 默认第一个
                speedIndex >= 0 && speedIndex < list.size -> speedIndex
                else -> list.size - 1
            }
            speedAdapter!!.updateItems(list ?: emptyList(), initialIndex)
            // On tap, this records the position, notifies the listener, closes the popup, shows
            // the icon for that position and returns true.
            speedAdapter!!.listener = ItemClickListener { _, item, position, _ ->
                val data = item as TripeSpeed
                speedIndex = position
                playMoreListener?.onSpeedSelected(data, position)
                if (speedPopup?.isShowing == true) {
                    speedPopup?.dismiss()
                }
                tvVerticalPlaySpeed!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, speedIcons[position], 0, 0)
                true
            }
            speedRecycler?.adapter = speedAdapter
            speedRecycler?.setHasFixedSize(true)

            // 81dp wide with wrap-content height; focusable and outside-touchable so a tap
            // elsewhere closes it, and every dismiss runs hideVideoNavigation.
            val width = Utility.dp2px(81)
            speedPopup = PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            speedPopup!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            speedPopup!!.isOutsideTouchable = true
            speedPopup!!.isFocusable = true
            speedPopup!!.setOnDismissListener { hideVideoNavigation() }
        } else {
            val list = speedList
            val updateIndex = when {
                list == null -> 0
                speedIndex >= 0 && speedIndex < list.size -> speedIndex
                else -> list.size - 1
            }
            speedAdapter!!.updateItems(list ?: emptyList(), updateIndex)
            speedRecycler?.scrollToPosition(updateIndex)
        }

        // A tap on the label while the popup is open closes it instead of reopening it.
        val popup = speedPopup ?: return
        if (popup.isShowing) {
            popup.dismiss()
            return
        }
        // Posted so the label has been laid out and its height is known. The offset assumes a
        // 300dp popup and puts its bottom 4dp above the label: at density 3 with a 120px label,
        // -(900+120+12) = -1032px.
        tvVerticalPlaySpeed!!.post {
            if (speedRecycler != null) {
                var scrollIndex = 0
                // The scroll target falls back to 0 when speedIndex lies outside the adapter.
                if (speedIndex >= 0 && speedIndex < speedAdapter!!.getItemCount()) {
                    scrollIndex = speedIndex
                }
                speedRecycler!!.scrollToPosition(scrollIndex)
            }
            val popupHeight = Utility.dp2px(300)
            val verticalOffset = -(popupHeight + tvVerticalPlaySpeed!!.height + Utility.dp2px(4))
            val horizontalOffset = Utility.dp2px(2)
            speedPopup!!.showAsDropDown(tvVerticalPlaySpeed, horizontalOffset, verticalOffset)
        }
    }

    // 切换字幕弹窗
    private fun toggleSubtitlePopup() {
        // There is nothing to show for a null or empty list.
        val allSubtitles = subtitleList ?: return
        if (allSubtitles.isEmpty()) {
            return
        }
        // Allows 50dp per subtitle with a 50dp minimum, so three subtitles give 150dp. The height
        // is applied to the RecyclerView on every call, so a changed list resizes the popup.
        val popupHeight = Utility.dp2px(allSubtitles.size * 50).coerceAtLeast(Utility.dp2px(50))
        if (subtitlePopup == null) {
            val contentView = LayoutInflater.from(context).inflate(R.layout.popup_subtitle_list, null)
            subtitleRecycler = contentView.findViewById(R.id.rv_subtitle_list)
            subtitleRecycler?.layoutManager = LinearLayoutManager(context)
            subtitleAdapter = SubtitlePopupAdapter()
            // The stored index becomes 0 when it lies outside the list.
            val index = if (subtitleIndex >= 0 && subtitleIndex < allSubtitles.size) subtitleIndex else 0
            subtitleAdapter!!.setItems(allSubtitles, index)
            subtitleAdapter!!.setOnSubtitleItemClickListener(object : SubtitlePopupAdapter.OnSubtitleItemClickListener {
                // Updates the label and subtitleIndex, notifies the listener, closes the popup and
                // returns true.
                override fun onSubtitleItemClick(data: Subtitle, position: Int): Boolean {
                    tvVerticalPlaySubtitle?.text = data.name
                    subtitleIndex = position
                    playMoreListener?.onSubtitleSelected(data)
                    subtitlePopup?.dismiss()
                    return true
                }
            })
            subtitleRecycler?.adapter = subtitleAdapter
            subtitleRecycler?.setHasFixedSize(true)
            val layoutParams = subtitleRecycler?.layoutParams
            if (layoutParams != null) {
                layoutParams.height = popupHeight
                subtitleRecycler?.layoutParams = layoutParams
            }
            val width = Utility.dp2px(81)
            subtitlePopup = PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            subtitlePopup!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            subtitlePopup!!.isOutsideTouchable = true
            subtitlePopup!!.isFocusable = true
            subtitlePopup!!.setOnDismissListener { hideVideoNavigation() }
        } else {
            val index = if (subtitleIndex >= 0 && subtitleIndex < allSubtitles.size) subtitleIndex else 0
            subtitleAdapter!!.setItems(allSubtitles, index)
            subtitleRecycler?.scrollToPosition(index)
            val layoutParams = subtitleRecycler?.layoutParams
            if (layoutParams != null) {
                layoutParams.height = popupHeight
                subtitleRecycler?.layoutParams = layoutParams
            }
        }

        val popup = subtitlePopup ?: return
        if (popup.isShowing) {
            popup.dismiss()
            return
        }
        // Posted so the label has its size. The vertical offset puts the popup's bottom 4dp above
        // the label. The horizontal offset centres the 81dp popup on the label: a 300px label and
        // a 243px popup at density 3 give (300-243)/2 = 28px.
        tvVerticalPlaySubtitle?.post {
            val itemCount = subtitleAdapter?.getItemCount() ?: 0
            var scrollIndex = 0
            if (subtitleIndex >= 0 && subtitleIndex < itemCount) {
                scrollIndex = subtitleIndex
            }
            subtitleRecycler?.scrollToPosition(scrollIndex)
            val verticalOffset = -(popupHeight + (tvVerticalPlaySubtitle?.height ?: 0) + Utility.dp2px(4))
            val popupWidth = Utility.dp2px(81)
            val labelWidth = tvVerticalPlaySubtitle?.width ?: 0
            val horizontalOffset = (labelWidth - popupWidth) / 2
            subtitlePopup!!.showAsDropDown(tvVerticalPlaySubtitle, horizontalOffset, verticalOffset)
            // Unlike the speed popup, this one also calls hideVideoNavigation right after showing.
            hideVideoNavigation()
        }
    }

    /**
     * A nested, not inner, class, so it holds only the activity it was given and no reference to
     * this view.
     */
    class ConfirmActionListener(
        private val useManagePermission: Boolean,
        private val activity: VideoPlayerActivityV5
    ) : ConfirmDialog.ConfirmListener {
        /**
         * Cancelling does nothing, and the permission stays missing.
         */
        override fun cancel() {}

        override fun onConfirm() {
            // Manage settings open only when requested and on API 33 or later; every other case
            // opens the general permission settings.
            if (useManagePermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Utility.openManagePermissionSettings(activity)
            } else {
                Utility.openPermissionSettings(activity)
            }
        }
    }

    private fun requestFollowPermission(activity: VideoPlayerActivityV5) {
        // If storage access is already granted, the follow popup opens at once with no request.
        val hasStorage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionManager2.getInstance().hasManagePermission(context)
        } else {
            PermissionManager2.getInstance().hasStoragePermission(context)
        }
        if (hasStorage) {
            showFollowPopup(activity)
            return
        }
        // Requests manage_perms on API 33 and later, and storage_perms below that.
        PermissionManager2.getInstance().startRequestPermission(
            context,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) PermissionManager2.manage_perms else PermissionManager2.storage_perms,
            object : IPermissionListener {
                override fun requestOtherPerFailure() {
                    // Both callbacks re-check record and storage together, so the outcome depends
                    // on the grants after the request, not on which callback fired. Anything
                    // missing opens the settings dialog with the manage flag true.
                    if (hasRecordAndStoragePermission()) {
                        showFollowPopup(activity)
                    } else {
                        showPermissionDialog(activity, true)
                    }
                }

                override fun requestOtherPerSuccess() {
                    if (hasRecordAndStoragePermission()) {
                        showFollowPopup(activity)
                    } else {
                        showPermissionDialog(activity, true)
                    }
                }
            }
        )
    }

    // 展示AI讲解弹窗
    private fun showAiDialog(activity: VideoPlayerActivityV5, sentence: String) {
        val playInfo = activity.playInfo
        // Missing play info or a non-positive accompany_avatar_id refuses the AI lecture.
        val avatarId = playInfo?.accompany_avatar_id ?: 0
        if (avatarId <= 0) {
            ToastUtil.show("当前视频不支持AI讲解")
            return
        }
        // Tapping again while the dialog is added closes it instead of opening a second one.
        if (aiDialog != null && aiDialog?.isAdded() == true) {
            aiDialog?.dismiss()
            return
        }
        val smallVideoView = activity.smallVideoView
        // Only a small video that is playing right now gets paused, and only that video is resumed
        // when the dialog closes; a video that was already paused stays paused.
        resumeAfterAi = smallVideoView != null && smallVideoView.isPlaying()
        if (resumeAfterAi) {
            activity.smallVideoView?.pause()
        }
        val currentVideo = activity.currentVideo
        // A missing video id is sent as the string 0.
        val videoId = currentVideo?.id?.toString() ?: "0"
        aiDialog = VerticalAIDialog(avatarId.toString(), videoId, sentence)
        aiDialog?.setOnCloseListener {
            if (resumeAfterAi) {
                activity.smallVideoView?.resume()
            }
        }
        aiDialog?.show(activity.supportFragmentManager, "VerticalAIDialog")
    }

    // 隐藏字幕弹窗
    fun dismissSubtitlePopup() {
        // Lets the host close the subtitle popup; does nothing if the popup was never built.
        subtitlePopup?.dismiss()
    }

    // 重读当前句子
    private fun rereadCurrentLine() {
        // Requires bindLineList to have run and a selected position inside the adapter.
        val recycler = lineRecycler ?: return
        val adapter = lineAdapter ?: return
        val index = adapter.getSelectedPosition()
        if (index < 0 || index >= adapter.getItemCount()) {
            return
        }
        // Posted so the list has laid out. The holder is found only when that row is attached, so
        // an off-screen selected line is not reread. Clicking the row's line_reread button runs
        // the adapter's own reread handling.
        recycler.post {
            val viewHolder = recycler.findViewHolderForAdapterPosition(index)
            if (viewHolder != null) {
                val rereadView = viewHolder.itemView.findViewById<ImageView>(R.id.line_reread)
                rereadView?.performClick()
            }
        }
    }
}
