/*
 * Lists audios with their number and name and highlights the current one. bind prefers
 * AudioService's current audio over the one set here, and shows the playing mark only while the
 * service is playing. Outside edit mode, a tap asks AudioService to play the whole list from the
 * tapped row. It uses the album set here or, without one, the service's current album. It then
 * redraws every row and logs a tracking event built from the source strings set here.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.Audio
import com.lorvevia.ergedd.service.AudioService
import com.lorvevia.ergedd.track.TrackHelper
import com.lorvevia.track.TrackSdk

/**
 * Audio rows: number and name, the current audio highlighted with the playing mark while it
 * plays. A tap plays the tapped audio with the whole list as the play list, in the album set
 * here or, without one, the album already playing.
 */
class AudioAdapter : RecyclerView.Adapter<AudioAdapter.VH>() {
    /**
     * getDataList returns this live list. Callers fill it directly and must notify the adapter
     * themselves.
     */
    private val dataList = mutableListOf<Audio>()
    private var currentAudio: Audio? = null
    private var album: Album? = null
    private var source = ""
    private var sourcePrefix = ""
    private var editMode = false

    fun getDataList(): MutableList<Audio> = dataList

    fun setCurrentAudio(audio: Audio?) {
        currentAudio = audio
    }

    fun setAlbum(album: Album?) {
        this.album = album
    }

    fun setSource(source: String) {
        this.source = source
    }

    fun setSourcePrefix(sourcePrefix: String) {
        this.sourcePrefix = sourcePrefix
    }

    /** In edit mode a tap does not play. */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_audio, parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(dataList[position], position)
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val indexView: TextView = view.findViewById(R.id.tvIndex)
        private val nameView: TextView = view.findViewById(R.id.tvName)
        private val playingView: ImageView = view.findViewById(R.id.ivPlaying)

        fun bind(audio: Audio, position: Int) {
            // The service's audio wins, so the highlight follows tracks changed elsewhere.
            val current = AudioService.currentAudio() ?: currentAudio
            // Rows are matched by id, so a different Audio object with the same id still counts as
            // current.
            val isCurrent = current != null && current.id == audio.id
            // Numbering is 1-based: position 0 shows "1".
            indexView.text = (position + 1).toString()
            nameView.text = audio.name
            itemView.isSelected = isCurrent
            playingView.visibility = if (isCurrent && AudioService.isPlaying()) View.VISIBLE else View.GONE
            // The holder is its own click listener, and the listener is set again on each bind.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val position = bindingAdapterPosition
            // A row with no adapter position, such as one just removed, ignores the tap.
            if (editMode || position == RecyclerView.NO_POSITION) return
            val audio = dataList[position]
            val playAlbum = album ?: AudioService.currentAlbum()
            AudioService.play(v.context, playAlbum, dataList, position)
            // Every row is redrawn because the previously highlighted row must lose its mark as
            // well.
            notifyDataSetChanged()
            TrackSdk.onEvent(
                "function_audio", "audio_click", null,
                sourcePrefix + audio.id + "_" + TrackHelper.formatName(audio.name),
                "audioalbum_" + (playAlbum?.id ?: 0) + "_" + TrackHelper.formatName(playAlbum?.name),
                source, null,
            )
        }
    }
}
