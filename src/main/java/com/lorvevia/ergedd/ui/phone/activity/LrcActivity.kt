/*
 * Shows the now-playing screen for AudioService: title, cover, album name, elapsed and total time,
 * a seek bar, play-mode and play/pause controls, and a scrolling lyrics view. onCreate picks a
 * layout by orientation, wires the click and seek-bar listeners, and subscribes to six
 * AudioService streams whose values drive the update methods, and onDestroy disposes those
 * subscriptions. Each new audio triggers loadLrc, which fetches the lyrics file over HTTP and
 * hands the text back through LrcFetchCallback to setLrcText and showLrc. The seeking flag is
 * shared between the seek-bar listener and updateProgress so playback ticks do not move the thumb
 * mid-drag.
 */
package com.lorvevia.ergedd.ui.phone.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.ActivityUtils
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.Audio
import com.lorvevia.ergedd.service.AudioService
import com.lorvevia.ergedd.track.TrackHelper
import com.lorvevia.ergedd.ui.base.UIBaseActivity
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.ergedd.view.dialog.AudioListDialog
import com.lorvevia.ergedd.view.new_lrc.LrcLine
import com.lorvevia.ergedd.view.new_lrc.LrcParser
import com.lorvevia.ergedd.view.new_lrc.LrcViewNew
import com.lorvevia.track.TrackSdk

import io.reactivex.disposables.Disposable

import okhttp3.OkHttpClient
import okhttp3.Request

class LrcActivity : UIBaseActivity() {
    /**
     * Each lazy view caches its first findViewById result, so none of these may be read before
     * setContentView runs in onCreate.
     */
    private val tvTitle by lazy { findViewById<CommonTextView>(R.id.title_text) }
    private val flPic by lazy { findViewById<View>(R.id.flPic) }
    private val ivPic by lazy { findViewById<ImageView>(R.id.ivPic) }
    private val viewClick by lazy { findViewById<View>(R.id.viewClick) }
    private val tvProgress by lazy { findViewById<CommonTextView>(R.id.tvProgress) }
    private val tvDuration by lazy { findViewById<CommonTextView>(R.id.tvDuration) }
    private val sbProgress by lazy { findViewById<SeekBar>(R.id.sbProgress) }
    private val ivMode by lazy { findViewById<ImageView>(R.id.ivMode) }
    private val tvMode by lazy { findViewById<TextView>(R.id.tvMode) }
    private val ivPlay by lazy { findViewById<ImageView>(R.id.ivPlay) }
    private val tvPlay by lazy { findViewById<TextView>(R.id.tvPlay) }
    private val lrcView by lazy { findViewById<LrcViewNew>(R.id.lrcView) }
    private val tvAlbumName by lazy { findViewById<TextView>(R.id.tvAlbumName) }

    /**
     * Each subscription made in onCreate is kept here so onDestroy can dispose it and stop the
     * service streams from updating views of a finished activity.
     */
    private var audioSub: Disposable? = null
    private var albumSub: Disposable? = null
    private var durationSub: Disposable? = null
    private var progressSub: Disposable? = null
    private var modeSub: Disposable? = null
    private var playStateSub: Disposable? = null

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; while set, updateProgress
     * leaves the seek bar's position to the user's finger.
     */
    var seeking = false

    /**
     * Entry point for LrcFetchCallback, which calls it through runOnUiThread, since showLrc
     * touches lrcView.
     */
    fun setLrcText(lrc: String) {
        showLrc(lrc)
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun toggleFlPic(view: View) {
        if (flPic.visibility == View.VISIBLE) {
            flPic.visibility = View.GONE
        } else {
            flPic.visibility = View.VISIBLE
        }
    }

    private fun onPlayModeClick(view: View) {
        // The mode is switched before it is read, so the event reports the newly selected mode,
        // using the same 0/1/other mapping as updateModeIcon.
        val service = AudioService
        AudioService.switchPlayMode()
        if (service.currentAudio() != null && service.currentAlbum() != null) {
            val mode = when (service.getPlayMode()) {
                0 -> "order"
                1 -> "singles"
                else -> "random"
            }
            TrackSdk.onEvent(
                "function_audio",
                "playmode", mode,
                "audio_${service.currentAudio()!!.id}_${TrackHelper.formatName(service.currentAudio()!!.name)}",
                "audioalbum_${service.currentAlbum()!!.id}_${TrackHelper.formatName(service.currentAlbum()!!.name)}",
            )
        }
    }

    private fun onPreviousClick(view: View) {
        val service = AudioService
        // The event is sent after the switch, so the ids it carries are those of the track now
        // playing, and nothing is sent when no audio or album is current.
        service.playPrevious()
        if (service.currentAudio() == null || service.currentAlbum() == null) return
        TrackSdk.onEvent(
            "function_audio",
            "playbutton", "previous",
            "audio_${service.currentAudio()!!.id}_${TrackHelper.formatName(service.currentAudio()!!.name)}",
            "audioalbum_${service.currentAlbum()!!.id}_${TrackHelper.formatName(service.currentAlbum()!!.name)}",
            "audioplayer", null,
        )
    }

    private fun onNextClick(view: View) {
        val service = AudioService
        service.playNext()
        if (service.currentAudio() == null || service.currentAlbum() == null) return
        TrackSdk.onEvent(
            "function_audio",
            "playbutton", "next",
            "audio_${service.currentAudio()!!.id}_${TrackHelper.formatName(service.currentAudio()!!.name)}",
            "audioalbum_${service.currentAlbum()!!.id}_${TrackHelper.formatName(service.currentAlbum()!!.name)}",
            "audioplayer", null,
        )
    }

    private fun onPlayPauseClick(view: View) {
        val service = AudioService
        // Which call is made depends on the state read just before, so one tap flips between
        // playing and paused.
        if (service.isPlaying()) {
            service.pause()
        } else {
            service.resume()
        }
        if (service.currentAudio() != null && service.currentAlbum() != null) {
            // isPlaying is read after the toggle, so it names the action just taken.
            val playState = if (service.isPlaying()) "play" else "pause"
            TrackSdk.onEvent(
                "function_audio",
                "playbutton", playState,
                "audio_${service.currentAudio()!!.id}_${TrackHelper.formatName(service.currentAudio()!!.name)}",
                "audioalbum_${service.currentAlbum()!!.id}_${TrackHelper.formatName(service.currentAlbum()!!.name)}",
                "audioplayer", null,
            )
        }
    }

    private fun onPlaylistClick(view: View) {
        val dialog = AudioListDialog()
        // The dialog is attached to the top activity's fragment manager rather than being looked
        // up from this activity.
        dialog.show((ActivityUtils.getTopActivity() as FragmentActivity).supportFragmentManager, "AudioListDialog")

        val service = AudioService
        if (service.currentAudio() != null && service.currentAlbum() != null) {
            TrackSdk.onEvent(
                "function_audio",
                "audio_list", null,
                "audio_${service.currentAudio()!!.id}_${TrackHelper.formatName(service.currentAudio()!!.name)}",
                "audioalbum_${service.currentAlbum()!!.id}_${TrackHelper.formatName(service.currentAlbum()!!.name)}",
                "audioplayer", null,
            )
        }
    }

    private fun updateAudioInfo(audio: Audio) {
        tvTitle.text = audio.name
        ImageLoader.loadImage(audio.image, ivPic, true, R.drawable.default_image_square)
        // Every audio change starts a new lyrics fetch, and the callback drops the result if the
        // audio has changed again before it arrives.
        loadLrc(audio)
    }

    private fun updateAlbumName(album: Album) {
        tvAlbumName.text = album.name
    }

    private fun updateDuration(duration: Int) {
        // The value is split as seconds, for example 125 gives min 2 and sec 5 for the format
        // string.
        val sec = duration % 60
        val min = duration / 60
        tvDuration.text = String.format(mActivity.getString(R.string.lrc_time_replace), min, sec)
        // The seek bar's max takes the same units as the values passed to updateProgress and
        // AudioService.seekTo.
        sbProgress.max = duration
    }

    private fun updateProgress(progress: Int) {
        val sec = progress % 60
        val min = progress / 60
        tvProgress.text = String.format(mActivity.getString(R.string.lrc_time_replace), min, sec)
        if (!seeking) {
            sbProgress.progress = progress
        }
        // The lyrics view is advanced on every tick, even during a drag, so lyrics follow playback
        // rather than the thumb.
        lrcView.updateTime(progress, false, false)
    }

    private fun updateModeIcon(mode: Int?) {
        // The else branch also catches null and any value above 1, showing the random-mode icon.
        when (mode) {
            0 -> {
                ivMode.setImageResource(R.drawable.icon_lrc_mode_list_background)
                tvMode.setText(R.string.list_loop_text)
            }

            1 -> {
                ivMode.setImageResource(R.drawable.icon_lrc_mode_single_background)
                tvMode.setText(R.string.list_single_text)
            }

            else -> {
                ivMode.setImageResource(R.drawable.icon_lrc_mode_random_background)
                tvMode.setText(R.string.list_random_text)
            }
        }
    }

    private fun schedulePlayIcon(state: Int?) {
        // The state value is not consulted; the icon is posted to ivPlay's queue and then reads
        // AudioService.isPlaying() when it runs on the UI thread.
        ivPlay.post {
            updatePlayIcon()
        }
    }

    private fun updatePlayIcon() {
        if (AudioService.isPlaying()) {
            ivPlay.setImageResource(R.drawable.icon_lrc_pause_background)
            tvPlay.setText(R.string.lrc_pause)
        } else {
            ivPlay.setImageResource(R.drawable.icon_lrc_play_background)
            tvPlay.setText(R.string.lrc_play)
        }
    }

    private fun toggleCover(view: View) {
        if (ivPic.visibility == View.VISIBLE) {
            ivPic.visibility = View.GONE
        } else {
            ivPic.visibility = View.VISIBLE
        }
    }

    private fun loadLrc(audio: Audio) {
        if (audio.lrc_file_url.isNullOrEmpty()) {
            return
        }
        // The request runs asynchronously on OkHttp's threads, and a new client is built for each
        // fetch.
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(audio.lrc_file_url!!)
            .build()
        client.newCall(request).enqueue(LrcFetchCallback(audio, this))
    }

    private fun showLrc(lrc: String) {
        // The parser's result must be mutable, because the padding below inserts into it.
        val list = LrcParser().parse(lrc)
        // When parsing yields nothing, each raw line of the text is shown at time 0, so unsynced
        // text still appears as a static list.
        if (list == null || list.isEmpty()) {
            val list = mutableListOf<LrcLine>()
            lrc.split("\n").forEach {
                list.add(LrcLine("00:00.00", 0, it))
            }
            lrcView.setLrc(list)
        } else {
            // Pad the lyrics with blank lines before and after
            val count = (Utility.getScreenHeight() - Utility.dp2px(204)) / 2 / Utility.dp2px(30)
            for (i in 0 until count) {
                // Inserting at index 0 places every blank line ahead of the first lyric, with time
                // 0.
                list.add(0, LrcLine("00:00.00", 0, ""))
            }
            for (i in 0 until count) {
                // Trailing blanks get Int.MAX_VALUE, so no playback time reaches them.
                list.add(LrcLine("99:99.99", Int.MAX_VALUE, ""))
            }
            lrcView.setLrc(list)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is chosen before any lazy view is touched, because both layouts must supply
        // the same view ids.
        if (DeviceUtils.isLandscape(mActivity)) {
            setContentView(R.layout.activity_lrc_horizontal)
        } else {
            setContentView(R.layout.activity_lrc)
        }
        setStatusBarAndNavigation()
        tvTitle.typeface = Utility.getTypeface(this)
        setStatusMargin(
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                Utility.dp2px(50)
            )
        )

        findViewById<View>(R.id.title_back).setOnClickListener {
            onBackClick(it)
        }
        viewClick.setOnClickListener {
            toggleFlPic(it)
        }
        lrcView.setOnClickListener {
            toggleCover(it)
        }

        ivMode.setOnClickListener {
            onPlayModeClick(it)
        }

        findViewById<View>(R.id.ivPre).setOnClickListener {
            onPreviousClick(it)
        }

        findViewById<View>(R.id.ivNext).setOnClickListener {
            onNextClick(it)
        }

        ivPlay.setOnClickListener {
            onPlayPauseClick(it)
        }

        sbProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            private var startProgress = 0
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
                // The starting position is remembered so the drag event can report its direction.
                startProgress = seekBar?.progress ?: 0
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The flag is cleared before seeking, so the next progress tick may set the thumb
                // again.
                seeking = false
                val service = AudioService
                service.seekTo(seekBar?.progress ?: 0)
                // Track the seek-bar drag
                if (service.currentAudio() != null && service.currentAlbum() != null) {
                    TrackSdk.onEvent(
                        "function_audio", "bardrag",
                        if (startProgress<(seekBar?.progress ?: 0)) "forward" else "back",
                        "audio_${service.currentAudio()!!.id}_${TrackHelper.formatName(service.currentAudio()!!.name)}",
                        "audioalbum_${service.currentAlbum()!!.id}_${TrackHelper.formatName(service.currentAlbum()!!.name)}")
                }
            }
        })

        findViewById<View>(R.id.ivList).setOnClickListener {
            onPlaylistClick(it)
        }

        val service = AudioService
        // The handlers for these streams write to views directly, so they are assumed to deliver
        // on the UI thread.
        audioSub = service.observeAudio().subscribe {
            updateAudioInfo(it)
        }
        albumSub = service.observeAlbum().subscribe {
            updateAlbumName(it)
        }
        durationSub = service.observeDuration().subscribe {
            updateDuration(it)
        }
        progressSub = service.observeProgress().subscribe {
            updateProgress(it)
        }
        modeSub = service.observePlayMode().subscribe {
            updateModeIcon(it)
        }
        playStateSub = service.observePlayState().subscribe {
            schedulePlayIcon(it)
        }
        val source = TrackHelper.getSource()
        val sourceDetail = TrackHelper.getSourceDetail()
        TrackSdk.onEvent(
            "player_show", "audioplayer_show",
            "album_"+(service.currentAlbum()?.id?.toString() ?: "0")+"_"+TrackHelper.formatName(service.currentAlbum()?.name),
            source, sourceDetail, "", null,
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each subscription is disposed if it was ever created, which releases the activity from
        // the service streams.
        audioSub?.dispose()
        albumSub?.dispose()
        durationSub?.dispose()
        progressSub?.dispose()
        modeSub?.dispose()
        playStateSub?.dispose()
    }
}
