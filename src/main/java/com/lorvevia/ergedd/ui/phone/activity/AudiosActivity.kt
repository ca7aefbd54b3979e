/*
 * Shows one audio album taken from the intent and fills its track list from the backend. onCreate
 * sets up the header and hands the intent's album to the adapter first, so the rows have an album
 * before the request returns. loadAudios then swaps in the loaded album and its audios. Two
 * AudioService subscriptions redraw every row on any track or play-state change, and onDestroy
 * disposes them.
 */
package com.lorvevia.ergedd.ui.phone.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brironix.ergedd.api.Api
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.service.AudioService
import com.lorvevia.ergedd.ui.base.UIBaseActivity
import com.lorvevia.ergedd.ui.phone.adapter.AudioAdapter
import com.lorvevia.ergedd.util.ImageLoader
import io.reactivex.disposables.Disposable

/**
 * An audio album (extra "KEY_ALBUM"): its cover, name and audio list from the backend. A tap on
 * an audio plays the album from there through AudioService; the mini player bar sits below.
 */
class AudiosActivity : UIBaseActivity() {
    private val adapter = AudioAdapter()
    private var album: Album? = null
    private var audioSub: Disposable? = null
    private var stateSub: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audios)
        setStatusBarAndNavigation()
        // The cast is to a nullable Album, so a missing extra leaves album null. The headers then
        // show no text, and loadAudios returns at once without a request.
        album = intent.getSerializableExtra("KEY_ALBUM") as Album?
        findViewById<View>(R.id.title_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_text).text = album?.name
        findViewById<TextView>(R.id.tvAlbumName).text = album?.name
        ImageLoader.loadImage(album?.image, findViewById<ImageView>(R.id.ivPic), true, R.drawable.default_image_square)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter.setAlbum(album)
        adapter.setSourcePrefix("audio_")
        adapter.setSource("audioalbum")
        recyclerView.adapter = adapter
        // Track and state changes redraw the rows so the current audio's mark follows playback.
        audioSub = AudioService.observeAudio().subscribe { adapter.notifyDataSetChanged() }
        stateSub = AudioService.observePlayState().subscribe { adapter.notifyDataSetChanged() }
        loadAudios()
    }

    private fun loadAudios() {
        val album = album ?: return
        Api.getInstance().getAlbum(album.id).enqueue(object : BaseApiListener<Album>() {
            override fun onApiSuccess(data: Album?) {
                // The loaded album carries the free views the purchase rule reads.
                adapter.setAlbum(data ?: album)
                // The list is cleared before adding, so a repeated success replaces the rows
                // rather than appending. A null audio list leaves the list empty and the count
                // reads zero.
                adapter.getDataList().clear()
                adapter.getDataList().addAll(data?.audios ?: emptyList())
                adapter.notifyDataSetChanged()
                // The count is read from the adapter after the refill. For example, twelve audios
                // format the default progress string with 12.
                findViewById<TextView>(R.id.tvCount).text =
                    String.format(getString(R.string.audio_progress_default), adapter.getItemCount())
            }

            override fun onApiFailure(error: ApiErrorMessage?) {
                // On failure the list is left as it was; only the count line shows the failure
                // text.
                findViewById<TextView>(R.id.tvCount).setText(R.string.audios_load_fail)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without disposal both subscriptions stay live and keep redrawing this closed screen's
        // adapter whenever AudioService emits.
        audioSub?.dispose()
        stateSub?.dispose()
    }
}
