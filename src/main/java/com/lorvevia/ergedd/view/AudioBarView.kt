/*
 * Mini player bar that stays hidden until AudioService emits an audio, then shows that audio's
 * name and image, tracks playback progress as a percentage and mirrors the pause state. All three
 * constructors inflate the same layout, hide the view and call bindObservers. That method wires
 * click handling and stores one Disposable per AudioService stream. onClick sends list-button taps
 * to a playlist dialog, progress-control taps to pause or resume, and any other tap to
 * LrcActivity, and reports list and play taps through TrackSdk when both a current audio and album
 * exist. Detaching disposes the subscriptions, and reattaching binds them again.
 */
package com.lorvevia.ergedd.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.service.AudioService
import com.lorvevia.ergedd.track.TrackHelper
import com.lorvevia.ergedd.ui.phone.activity.LrcActivity
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.view.dialog.AudioListDialog
import com.lorvevia.ergedd.view.dialog.BaseDialogFragment
import com.lorvevia.track.TrackSdk
import io.reactivex.disposables.Disposable

class AudioBarView : FrameLayout, View.OnClickListener {

    private val picView by lazy { findViewById<ImageView>(R.id.ivPic) }
    private val nameView by lazy { findViewById<TextView>(R.id.tvName) }
    private val progressView by lazy { findViewById<AudioPlayerControllerView>(R.id.ivPlayProgress) }
    private val listButton by lazy { findViewById<View>(R.id.ivList) }

    var audioChangeDisposable: Disposable? = null
    var progressDisposable: Disposable? = null
    var playStateDisposable: Disposable? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_audio_bar, this, true)
        visibility = View.GONE
        bindObservers()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_audio_bar, this, true)
        visibility = View.GONE
        bindObservers()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_audio_bar, this, true)
        visibility = View.GONE
        bindObservers()
    }

    fun bindObservers() {
        setOnClickListener(this)
        progressView.setOnClickListener(this)
        listButton.setOnClickListener(this)

        // Each emission makes the bar visible, so it stays GONE until the first audio arrives; the
        // image falls back to default_image_circle.
        audioChangeDisposable = AudioService.observeAudio().subscribe { t ->
            visibility = View.VISIBLE
            nameView.text = t.name
            ImageLoader.loadImage(t.image, picView, true, R.drawable.default_image_circle)
        }

        // Progress is scaled to 0..100 against getDuration(), for example 30000 of 120000 gives
        // 25; a duration of 0 yields Infinity or NaN in the double division, which toInt maps to
        // Int.MAX_VALUE or 0.
        progressDisposable = AudioService.observeProgress().subscribe { progress ->
            progressView.setProgress((progress * 1.0 / AudioService.getDuration() * 100).toInt())
        }

        // The emitted state is ignored; post queues refreshPlayState on the UI thread, and that
        // method reads isPlaying afresh.
        playStateDisposable = AudioService.observePlayState().subscribe { state ->
            post { refreshPlayState() }
        }
    }

    private fun refreshPlayState() {
        progressView.setPaused(!AudioService.isPlaying())
    }

    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.ivList) {
            // 播放列表
            val dialog: BaseDialogFragment = AudioListDialog()
            dialog.show((ActivityUtils.getTopActivity() as FragmentActivity).supportFragmentManager, "AudioListDialog")
            // The dialog is already shown, so this return only skips the tracking event when no
            // audio or album is current.
            if (AudioService.currentAudio() == null || AudioService.currentAlbum() == null) return
            TrackSdk.onEvent("function_audio", "audio_list", null,
                "audio_" + AudioService.currentAudio()!!.id + "_" + TrackHelper.formatName(AudioService.currentAudio()!!.name),
                "audioalbum_" + AudioService.currentAlbum()!!.id + "_" + TrackHelper.formatName(AudioService.currentAlbum()!!.name), "mini", null)
        } else if (v != null && v.id == R.id.ivPlayProgress) {
            // 播放控制
            if (AudioService.isPlaying()) {
                AudioService.pause()
            } else {
                AudioService.resume()
            }
            // The label below reads isPlaying after the pause or play call, so it names that call.
            if (AudioService.currentAudio() == null || AudioService.currentAlbum() == null) return
            TrackSdk.onEvent("function_audio",
                "playbutton",
                if (AudioService.isPlaying()) "play" else "pause",
                "audio_" + AudioService.currentAudio()!!.id + "_" + TrackHelper.formatName(AudioService.currentAudio()!!.name),
                "audioalbum_" + AudioService.currentAlbum()!!.id + "_" + TrackHelper.formatName(AudioService.currentAlbum()!!.name), "mini", null)
        } else {
            // Reached for taps on the bar itself, which registered this as its own click listener.
            context.startActivity(Intent(context, LrcActivity::class.java))
        }
    }

    /**
     * The constructor already bound the streams, so the first attach finds them undisposed and
     * does not bind twice; only audioChangeDisposable is checked, standing for all three.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attached again after a detach: the disposed subscriptions are made anew.
        if (audioChangeDisposable?.isDisposed == true) bindObservers()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        audioChangeDisposable?.dispose()
        progressDisposable?.dispose()
        playStateDisposable?.dispose()
    }
}
