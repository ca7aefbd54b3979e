/*
 * Shows a vertical list of detail modules, one row layout per item, where each item's
 * template_type picks what the row shows. Type 1 shows text, types 2 to 4 show a nested list of
 * albums, categories or word cards, and type 5 shows an inline video player. The adapter links the
 * type-5 video rows through shared state: operationList ties each video id to the player view last
 * bound for it and records whether it plays, while currentVideoView and currentPlayButton track
 * the one started last. A single PlaybackEventDispatcher pauses or resumes that video as playback
 * focus changes, and playbackActive gates any resume. The host should call activate and deactivate
 * as the list gains or loses visibility, and releasePlayers once it is done with the players.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.SheetAlbumBean
import com.lorvevia.ergedd.data.SheetDescriptionBean
import com.lorvevia.ergedd.data.SheetScreenBean
import com.lorvevia.ergedd.data.SheetVideoOperationBean
import com.lorvevia.ergedd.router.Router
import com.lorvevia.ergedd.ui.phone.activity.ChildModeActivity
import com.lorvevia.ergedd.ui.phone.activity.VideoAlbumActivity
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils
import com.lorvevia.ergedd.ui.phone.player.SimpleAliVideoView
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerListener
import com.lorvevia.ergedd.util.AnimUtil
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.PlaybackEventDispatcher
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar
import com.lorvevia.track.TrackSdk
import java.io.File

class BabyLevelDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list for getItemCount and onBindViewHolder. setData replaces its contents and
     * redraws every row.
     */
    val dataList = ArrayList<SheetDescriptionBean>()
    /**
     * One entry per video id, holding the player view last bound for that id and whether it counts
     * as playing. registerVideoView adds or updates entries, setPlaying rewrites the flags, and
     * updatePlayIcon reads them back when a row is rebound.
     */
    private val operationList: MutableList<SheetVideoOperationBean> = mutableListOf()
    /**
     * The player started most recently and its play button. Starting another video pauses this one
     * first and resets its icon, so only one row plays at a time.
     */
    private var currentVideoView: SimpleAliVideoView? = null
    private var currentPlayButton: TextView? = null
    private var playbackDispatcher: PlaybackEventDispatcher? = null
    /**
     * Gates resuming on focus gain. activate sets it and deactivate clears it.
     */
    private var playbackActive: Boolean = false
    private var hideTimer: CountDownTimer? = null
    /**
     * One flag shared by every row's controller, not kept per row. The tap handler in VH therefore
     * also checks the row's own visibility.
     */
    private var controllerShown: Boolean = false
    private val animationDuration = 500

    /**
     * Casts the clicked data to SheetScreenBean and opens the album list for that category by
     * passing its id and name as extras.
     */
    private val categoryClickListener = object : ItemClickListener {
        override fun onItemClick(view: View, data: Any, position: Int, index: Int) {
            val screen = data as SheetScreenBean
            val intent = Intent(view.context, VideoAlbumActivity::class.java)
            intent.putExtra("PARAMS_CATEGORY_ID", screen.id)
            intent.putExtra("PARAMS_CATEGORY_NAME", screen.name)
            view.context.startActivity(intent)
        }
    }

    private val wordCardClickListener = object : ItemClickListener {
        override fun onItemClick(view: View, data: Any, position: Int, index: Int) {
            Router.navigate("hlerge://router.example/home/wordCard")
        }
    }

    /**
     * Finds each child view lazily on first access. The init block wires the player and the click
     * handlers once per holder, so rebinding a recycled row does not add them again.
     */
    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDetailTitle: TextView by lazy { itemView.findViewById(R.id.tv_detail_title) }
        val collectionChildMode: TextView by lazy { itemView.findViewById(R.id.collection_child_mode) }
        val rcyDetailList: RecyclerView by lazy { itemView.findViewById(R.id.rcy_detail_list) }
        val tvDetailContent: TextView by lazy { itemView.findViewById(R.id.tv_detail_content) }
        val rlVideo: RelativeLayout by lazy { itemView.findViewById(R.id.rl_video) }
        val tvVideoName: TextView by lazy { itemView.findViewById(R.id.tv_video_name) }
        val ivVideo: RoundedImageView by lazy { itemView.findViewById(R.id.iv_video) }
        val videoSheme: RelativeLayout by lazy { itemView.findViewById(R.id.video_sheme) }
        val cvDetail: CardView by lazy { itemView.findViewById(R.id.cv_detail) }
        val videoView: SimpleAliVideoView by lazy { itemView.findViewById(R.id.videoView) }
        val flVideo: FrameLayout by lazy { itemView.findViewById(R.id.fl_video) }
        val videoPlayerPlayStatus: TextView by lazy { itemView.findViewById(R.id.video_player_play_status) }
        val videoPlayerCurrentTime: CommonTextView by lazy { itemView.findViewById(R.id.video_player_current_time) }
        val videoPlayerTimeStatus: CommonTextView by lazy { itemView.findViewById(R.id.video_player_time_status) }
        val videoPlayerProgress: MarkSeekBar by lazy { itemView.findViewById(R.id.video_player_progress) }
        val controllerView: RelativeLayout by lazy { itemView.findViewById(R.id.controllerView) }

        init {
            // Plays video through the shared proxy cache server. The listener gets this holder, so
            // player callbacks update this row's own controls.
            videoView.setCacheServer(ProxyCacheServerUtils.INSTANCE.cacheServer)
            videoView.setVideoViewListener(PlayerListener(this@BabyLevelDetailAdapter, this@VH))
            videoView.setOnClickListener {
                // A tap on the video toggles this row's controller. Showing it also starts the
                // auto-hide timer.
                if (!controllerShown || controllerView.visibility != View.VISIBLE) {
                    startHideTimer(controllerView)
                } else {
                    hideController(controllerView)
                }
            }

            videoPlayerPlayStatus.setOnClickListener {
                togglePlayback(videoView, videoPlayerPlayStatus)
            }

            videoPlayerProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                // A seek applies only while the video is playing and its duration is known.
                // Otherwise the drag moves the bar but the player stays put. The bar runs 0 to 100
                // (set in onPrepared), so with a 125000 ms duration and progress 40, the target is
                // 125000 × 40 / 100 = 50000 ms.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    if (videoView.isPlaying && videoView.duration > 0) {
                        val to = ((videoView.duration * seekBar.progress) * 1.0f / 100).toInt()
                        videoView.seekTo(to.toLong())
                    }
                }
            })
            // Opens child mode with this row's album list, looked up through the holder's current
            // position. It does nothing when the list is empty and logs the click only when it
            // opens.
            collectionChildMode.setOnClickListener {
                Utility.preventRepeatClick(itemView)
                val sheetDescriptionBean = dataList[position]
                val list: List<SheetAlbumBean> = sheetDescriptionBean.album_data
                if (list.size > 0) {
                    TrackSdk.onEvent("function_click", "mode.change.click", "0", null, null)
                    ChildModeActivity.start(itemView.context, 2, list)
                }
            }
        }
    }

    private fun hideController(controllerView: RelativeLayout) {
        controllerShown = false
        AnimUtil.hide(controllerView, animationDuration)
    }

    /**
     * Releases the dispatcher, every registered player and the current one, then drops the
     * current-player references. The adapter should not play again after this.
     */
    fun releasePlayers() {
        playbackDispatcher?.release()
        if (operationList.size > 0) {
            for (index in operationList.indices) {
                val simpleAliVideoView = operationList[index].simpleAliVideoView
                simpleAliVideoView.release()
            }
        }
        currentVideoView?.release()
        currentVideoView = null
        currentPlayButton = null
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun isPlaybackActive(): Boolean {
        return playbackActive
    }

    /**
     * Clears the resume gate, pauses every registered video and marks it as not playing. It then
     * rebinds every row so updatePlayIcon shows play icons.
     */
    fun deactivate() {
        playbackActive = false
        pauseAllVideos()
        notifyDataSetChanged()
    }

    /**
     * Only re-enables resuming on focus gain; it does not restart any video.
     */
    fun activate() {
        playbackActive = true
    }

    private fun pauseAllVideos() {
        if (operationList.size > 0) {
            for (opt in operationList) {
                opt.isPlay = false
                opt.simpleAliVideoView.pause()
            }
        }
    }

    /**
     * If this video is playing, it pauses it and shows the play icon. Otherwise it pauses the
     * previous current video, moves the focus listener to this one, starts it and makes it
     * current. setPlaying keeps operationList in step so rebinding shows the same icon.
     */
    private fun togglePlayback(videoView: SimpleAliVideoView, playButton: TextView) {
        if (videoView.isPlaying) {
            videoView.pause()
            setPlaying(videoView, false)
            setPlayIcon(playButton, R.drawable.simple_play_btn)
        } else {
            currentVideoView?.let { previous ->
                previous.pause()
                currentPlayButton?.let { setPlayIcon(it, R.drawable.simple_play_btn) }
            }

            bindPlayerListener(videoView, playButton)
            videoView.start()
            setPlaying(videoView, true)
            setPlayIcon(playButton, R.drawable.simple_pause_btn)
            currentVideoView = videoView
            currentPlayButton = playButton
        }
    }

    /**
     * The dispatcher keeps one focus listener, and each call replaces it. Focus events therefore
     * act only on the video bound last. Gaining focus resumes only while playbackActive is set. A
     * permanent loss stops playback and a transient loss just pauses it.
     */
    fun bindPlayerListener(videoView: SimpleAliVideoView, playButton: TextView) {
        playbackDispatcher?.setFocusListener(object : PlaybackEventDispatcher.PlaybackFocusListener {
            override fun onFocusGain() {
                if (isPlaybackActive()) {
                    videoView.start()
                    setPlaying(videoView, true)
                    setPlayIcon(playButton, R.drawable.simple_pause_btn)
                }
            }

            override fun onFocusLoss() {
                videoView.stopPlayback()
                setPlaying(videoView, false)
                setPlayIcon(playButton, R.drawable.simple_play_btn)
            }

            override fun onFocusLossTransient() {
                videoView.pause()
                setPlaying(videoView, false)
                setPlayIcon(playButton, R.drawable.simple_play_btn)
            }
        })
    }

    /**
     * Works in three passes over template_type. The first sets which of text, nested list or video
     * area is visible. The second sizes the nested list. The third fills the content and hides
     * parts whose data is empty. Last, the title is shown or hidden by position alone, which
     * overrides what the passes set.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemBean = dataList[position]
        holder as VH
        holder.apply {
            tvDetailTitle.text = itemBean.title
            // Type 1 shows text, type 5 shows the video area, and every other type shows the
            // nested list.
            when (itemBean.template_type) {
                1 -> {
                    tvDetailContent.visibility = View.VISIBLE
                    rcyDetailList.visibility = View.GONE
                    rlVideo.visibility = View.GONE
                }

                5 -> {
                    tvDetailContent.visibility = View.GONE
                    rcyDetailList.visibility = View.GONE
                    rlVideo.visibility = View.VISIBLE
                }

                else -> {
                    tvDetailContent.visibility = View.GONE
                    rcyDetailList.visibility = View.VISIBLE
                    rlVideo.visibility = View.GONE
                }
            }

            when (itemBean.template_type) {
                // Album rows stretch the nested list to full width. All other types wrap it and
                // center it horizontally.
                2 -> {
                    val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    rcyDetailList.layoutParams = layoutParams
                }

                else -> {
                    val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    rcyDetailList.layoutParams = layoutParams
                }
            }

            when (itemBean.template_type) {
                // Types 1 and any value outside 2 to 5 take the text path. An empty text_data
                // hides both the title and the text.
                !in 2..5 -> {
                    val content: String = itemBean.text_data
                    if (!TextUtils.isEmpty(content)) {
                        holder.tvDetailContent.text = content
                        holder.tvDetailTitle.visibility = View.VISIBLE
                        holder.tvDetailContent.visibility = View.VISIBLE
                    } else {
                        holder.tvDetailTitle.visibility = View.GONE
                        holder.tvDetailContent.visibility = View.GONE
                    }
                }

                2 -> {
                    val videoList = itemBean.album_data
                    if (videoList == null || videoList.size == 0) {
                        holder.tvDetailTitle.visibility = View.GONE
                        holder.rcyDetailList.visibility = View.GONE
                        holder.collectionChildMode.visibility = View.GONE
                    } else {
                        if (itemBean.isShowChildMode) {
                            holder.collectionChildMode.visibility = View.VISIBLE
                        } else {
                            holder.collectionChildMode.visibility = View.GONE
                        }
                        // Each bind builds a new vertical album adapter. The child-mode entry
                        // shows only when isShowChildMode is set and the album list is not empty.
                        val itemAdapter = SheetVideoAdapter()
                        val layoutManager = LinearLayoutManager(holder.itemView.context)
                        holder.rcyDetailList.layoutManager = layoutManager
                        holder.rcyDetailList.adapter = itemAdapter
                        itemAdapter.setItems(videoList)
                        holder.tvDetailTitle.visibility = View.VISIBLE
                        holder.rcyDetailList.visibility = View.VISIBLE
                    }
                }

                3 -> {
                    val categoryList = itemBean.screen_data
                    if (categoryList == null || categoryList.size == 0) {
                        holder.tvDetailTitle.visibility = View.GONE
                        holder.rcyDetailList.visibility = View.GONE
                    } else {
                        val itemAdapter = SheetCategoryAdapter()
                        // Tablets show categories in one horizontal row. Phones use a grid of 4
                        // columns, so 10 categories take 3 rows.
                        if (DeviceUtils.isPad(holder.itemView.context)) {
                            holder.rcyDetailList.layoutManager = LinearLayoutManager(holder.itemView.context, RecyclerView.HORIZONTAL, false)
                        } else {
                            holder.rcyDetailList.layoutManager = GridLayoutManager(holder.itemView.context, 4)
                        }

                        holder.rcyDetailList.adapter = itemAdapter
                        // A category tile opens the album list of its category.
                        itemAdapter.onItemClickListener = categoryClickListener
                        itemAdapter.setItems(categoryList)
                        holder.tvDetailTitle.visibility = View.VISIBLE
                        holder.rcyDetailList.visibility = View.VISIBLE
                    }
                }

                4 -> {
                    val cardList = itemBean.card_data
                    if (cardList == null || cardList.size == 0) {
                        holder.tvDetailTitle.visibility = View.GONE
                        holder.rcyDetailList.visibility = View.GONE
                    } else {
                        val itemAdapter = SheetWordCardAdapter()
                        holder.rcyDetailList.layoutManager = LinearLayoutManager(holder.itemView.context, RecyclerView.HORIZONTAL, false)
                        holder.rcyDetailList.adapter = itemAdapter
                        // Hands the word-card adapter this row's position in the outer list.
                        itemAdapter.setSelectedPosition(position)
                        // A word card opens the word card page.
                        itemAdapter.listener = wordCardClickListener
                        itemAdapter.setItems(cardList)
                        holder.tvDetailTitle.visibility = View.VISIBLE
                        holder.rcyDetailList.visibility = View.VISIBLE
                    }
                }

                5 -> {
                    val itemData = itemBean.video_data
                    if (itemData == null) {
                        holder.tvDetailTitle.visibility = View.GONE
                        holder.rlVideo.visibility = View.GONE
                    } else {
                        // Points this video id's entry at the holder's player. A recycled holder
                        // then carries the id of its new row, so setPlaying and updatePlayIcon
                        // find it.
                        registerVideoView(itemData.id, videoView)
                        val content = itemData.name
                        holder.tvVideoName.text = content
                        holder.videoSheme.visibility = View.VISIBLE
                        holder.cvDetail.visibility = View.GONE
                        val coverUrl = itemData.image

                        if (!TextUtils.isEmpty(coverUrl)) {
                            ImageLoader.loadImage(coverUrl, holder.ivVideo, true, R.drawable.default_image_horizontal)
                        }

                        val url = itemData.cdn_url
                        // A tap on the video frame pauses any current video. If the item has a
                        // non-empty cdn_url, it also shows the controller, moves the focus
                        // listener here, plays the URL and makes this row current. With no URL,
                        // the tap only pauses the current video.
                        holder.flVideo.setOnClickListener {
                            currentVideoView?.let {
                                it.pause()
                                currentPlayButton?.let { setPlayIcon(it, R.drawable.simple_play_btn) }
                            }

                            if (url != null && !url.isEmpty()) {
                                startHideTimer(holder.controllerView)
                                bindPlayerListener(videoView, videoPlayerPlayStatus)
                                holder.videoView.playUrl(url)
                                setPlaying(videoView, true)
                                currentVideoView = videoView
                                currentPlayButton = videoPlayerPlayStatus
                            }
                        }

                        // Restores the play or pause icon from this id's isPlay flag, since the
                        // recycled button may still show another row's state.
                        updatePlayIcon(itemData.id, holder.videoPlayerPlayStatus)
                        holder.tvDetailTitle.visibility = View.GONE
                        holder.rlVideo.visibility = View.VISIBLE
                    }
                }
            }

            // The first module is shown without a title
            if (position == 0) {
                holder.tvDetailTitle.visibility = View.GONE
            } else {
                holder.tvDetailTitle.visibility = View.VISIBLE
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The adapter keeps a single dispatcher, built from the parent's context by the first
        // holder creation.
        if (playbackDispatcher == null) playbackDispatcher = PlaybackEventDispatcher(parent.context)
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_baby_detail, parent, false)
        return VH(view)
    }

    /**
     * Every template type uses the same item_baby_detail layout, and onBindViewHolder switches
     * visibility inside it.
     */
    override fun getItemViewType(position: Int): Int = 0

    /**
     * Shows zero elapsed time and an empty progress bar, as after preparing or finishing a video.
     */
    private fun resetProgressViews(currentTimeView: CommonTextView, progressBar: SeekBar) {
        currentTimeView.text = Utility.formatTime(0)
        progressBar.progress = 0
    }

    fun setData(list: List<SheetDescriptionBean>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Sets the shared flag before the fade-in starts, so a tap during the animation already hides
     * the controller.
     */
    private fun showController(controllerView: RelativeLayout) {
        controllerShown = true
        AnimUtil.fadeIn(controllerView, animationDuration)
    }

    // Shows the controller and hides it again after five seconds
    fun startHideTimer(controllerView: RelativeLayout) {
        showController(controllerView)
        // The timer runs 5000 ms with 1000 ms ticks, and only onFinish acts. Each call creates a
        // new timer and stores it in hideTimer.
        hideTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                // Clears the stored timer, unless a later one has replaced it, before hiding.
                if (hideTimer === this) hideTimer = null
                hideController(controllerView)
            }
        }
        hideTimer?.start()
    }

    /**
     * Puts a row back to its idle look after an error or the end of a video. It stops the player,
     * marks no video as playing, resets the view and turns caching off. It then sets the play icon
     * and shows the cover instead of the player card.
     */
    fun resetVideoView(videoView: SimpleAliVideoView, playButton: TextView, videoSheme: RelativeLayout, cvDetail: CardView) {
        videoView.stopPlayback()
        setPlaying(videoView, false)
        videoView.resetView()
        videoView.setCacheEnable(false)
        setPlayIcon(playButton, R.drawable.player_icon_play_new)
        videoSheme.visibility = View.VISIBLE
        cvDetail.visibility = View.GONE
    }

    /**
     * Stops the pending auto-hide so the controller stays as it is.
     */
    fun cancelHideTimer() {
        hideTimer?.cancel()
        hideTimer = null
    }

    /**
     * Updates the entry whose videoId matches and otherwise appends a new entry marked not
     * playing. Each id therefore has at most one entry, and an empty list always takes the append
     * path.
     */
    private fun registerVideoView(id: Int, videoView: SimpleAliVideoView) {
        if (null == operationList || operationList.size == 0) {
            val opt = SheetVideoOperationBean().apply {
                videoId = id
                this.isPlay = false
                simpleAliVideoView = videoView
            }
            operationList.add(opt)
        } else {
            var registered = false
            for (operation in operationList) {
                if (id == operation.videoId) {
                    operation.simpleAliVideoView = videoView
                    registered = true
                    break
                }
            }

            if (!registered) {
                val opt = SheetVideoOperationBean().apply {
                    videoId = id
                    this.isPlay = false
                    simpleAliVideoView = videoView
                }
                operationList.add(opt)
            }
        }
    }

    /**
     * Records the video of videoView as the one playing (the others not), or none as playing, so
     * updatePlayIcon shows the right icon when a row is rebound.
     */
    private fun setPlaying(videoView: SimpleAliVideoView, playing: Boolean) {
        // Marks every entry whose view is videoView as playing and all others as not playing. With
        // playing false, every entry is cleared.
        operationList.forEach { it.isPlay = playing && it.simpleAliVideoView == videoView }
    }

    /**
     * Walks the entries and shows the play icon for each one that is not a playing match. It stops
     * at the first entry for this id that is playing and shows pause, so the final icon is pause
     * only if such an entry exists. With no entries, the button is left unchanged.
     */
    private fun updatePlayIcon(id: Int, videoPlayerPlayStatus: TextView) {
        if (null == operationList || operationList.size <= 0)
            return
        operationList.forEach {
            if (id == it.videoId && it.isPlay) {
                setPlayIcon(videoPlayerPlayStatus, R.drawable.simple_pause_btn)
                return
            }else{
                setPlayIcon(videoPlayerPlayStatus, R.drawable.simple_play_btn)
            }
        }
    }

    /** The play/pause button's circle and its word: 暂停 on the pause circle, 播放 on a play one. */
    private fun setPlayIcon(button: TextView, icon: Int) {
        button.setBackgroundResource(icon)
        button.setText(if (icon == R.drawable.simple_pause_btn) R.string.lrc_pause else R.string.lrc_play)
    }

    /**
     * Converts milliseconds to whole seconds before computing a percentage. With a duration of
     * 125000 ms and a position of 50000 ms, this gives 125 s and 50 s, so progress is 50 × 100 /
     * 125 = 40. An unknown or zero duration leaves progress at 0.
     */
    fun updateProgress(currentTime: Int, videoView: SimpleAliVideoView, currentTimeView: CommonTextView, totalTimeView: CommonTextView, progressBar: SeekBar) {
        val videoDuration = (videoView.duration / 1000).toInt()
        val totalTime = Utility.formatTime(videoDuration)
        val position = currentTime / 1000
        val currentTimeText = Utility.formatTime(position)
        var progress = 0

        if (videoDuration > 0) {
            progress = position * 100 / videoDuration
        }

        totalTimeView.text = totalTime
        progressBar.progress = progress
        currentTimeView.text = currentTimeText
    }

    /**
     * Forwards player callbacks for one holder's video view to the adapter's helpers. Only errors,
     * preparing, cache progress, completion and position updates change the row.
     */
    private class PlayerListener(private val adapter: BabyLevelDetailAdapter, private val vh: BabyLevelDetailAdapter.VH) : VideoPlayerListener {
        override fun onStateChanged(newState: Int) {

        }

        override fun onLoadingBegin() {

        }

        override fun onLoadingEnd() {

        }

        override fun onInfo(infoBean: InfoBean?) {

        }

        /**
         * Any player error returns the row to its cover and play icon.
         */
        override fun onError(errorInfo: ErrorInfo?) {
            adapter.resetVideoView(vh.videoView, vh.videoPlayerPlayStatus, vh.videoSheme, vh.cvDetail)
        }

        override fun onPrepared() {
            // Sets the bar range to 100 so both the playback percentage and the cache percentage
            // fit it. It then swaps the cover for the player card and shows pause.
            vh.videoPlayerProgress.max = 100
            vh.videoSheme.visibility = View.GONE
            vh.cvDetail.visibility = View.VISIBLE
            adapter.setPlayIcon(vh.videoPlayerPlayStatus, R.drawable.simple_pause_btn)
            adapter.resetProgressViews(vh.videoPlayerCurrentTime, vh.videoPlayerProgress)
        }

        override fun onCacheStart(file: File?, url: String?) {

        }

        override fun onCacheUpdate(file: File?, url: String?, percent: Int) {
            // The cache percentage drives the secondary bar, which also runs 0 to 100.
            vh.videoPlayerProgress.secondaryProgress = percent
        }

        override fun onCacheAvailable(file: File?, url: String?) {

        }

        override fun onCompletion() {
            // First fills in the total time by reporting the full duration as the position. It
            // then resets the player and the icon, and finally zeroes the elapsed time and the
            // bar.
            adapter.updateProgress(vh.videoView.duration.toInt(), vh.videoView, vh.videoPlayerCurrentTime, vh.videoPlayerTimeStatus, vh.videoPlayerProgress)
            adapter.resetVideoView(vh.videoView, vh.videoPlayerPlayStatus, vh.videoSheme, vh.cvDetail)
            adapter.resetProgressViews(vh.videoPlayerCurrentTime, vh.videoPlayerProgress)
        }

        override fun onPositionUpdate(currentPosition: Long) {
            // Called as playback advances, so the elapsed time, total time and bar stay current.
            adapter.updateProgress(currentPosition.toInt(), vh.videoView, vh.videoPlayerCurrentTime, vh.videoPlayerTimeStatus, vh.videoPlayerProgress)
        }

    }
}
