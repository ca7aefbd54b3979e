/*
 * Bottom-sheet dialog that shows the AudioService play queue and has a control that cycles the
 * play mode. When the view is created, the adapter is filled with the current audio and the queue.
 * Three subscriptions keep it current: play-mode changes swap the mode icon and label, while audio
 * and play-state changes redraw every row. All three are disposed in onDestroy, and the list ends
 * by scrolling to the item that is playing.
 */
package com.lorvevia.ergedd.view.dialog

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.service.AudioService
import com.lorvevia.ergedd.ui.phone.adapter.AudioAdapter
import com.lorvevia.ergedd.view.CommonTextView
import io.reactivex.disposables.Disposable

/**
 * 音频播放列表弹窗
 */
class AudioListDialog : BaseDialogFragment() {
    private var modeIcon: ImageView? = null
    private var modeText: CommonTextView? = null
    private var recyclerView: RecyclerView? = null
    private val adapter = AudioAdapter().apply {
        setSourcePrefix("albumlist_")
        setSource("player_list")
    }

    private var modeSubscription: Disposable? = null
    private var changeSubscription: Disposable? = null
    private var stateSubscription: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        configureWindow()
        return inflater.inflate(R.layout.dialog_audio_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the AudioService streams from calling into this dialog's views and
        // adapter once it is destroyed.
        modeSubscription?.dispose()
        changeSubscription?.dispose()
        stateSubscription?.dispose()
    }

    private fun bindViews(view: View) {
        modeIcon = view.findViewById(R.id.ivMode)
        modeText = view.findViewById(R.id.tvMode)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(view.context)
        adapter.setCurrentAudio(AudioService.currentAudio())
        // The queue's items are added to the adapter's own list only here. Later changes only
        // trigger notifyDataSetChanged, and the count label below also keeps the size from this
        // moment.
        adapter.getDataList().addAll(AudioService.getAudioList())
        adapter.setEditMode(false)
        recyclerView?.adapter = adapter
        view.findViewById<CommonTextView>(R.id.tvCount).text = String.format(
                view.context.getString(R.string.audio_progress_default), AudioService.getAudioList().size
        )
        // The icon and label share one listener that only asks the service to switch modes. The
        // visible mode changes when observePlayMode emits the new value.
        val clickListener = View.OnClickListener {
            AudioService.switchPlayMode()
        }
        modeIcon?.setOnClickListener(clickListener)
        modeText?.setOnClickListener(clickListener)
        modeSubscription = AudioService.observePlayMode().subscribe { mode ->
            when (mode) {
                0 -> {
                    modeIcon?.setImageResource(R.drawable.icon_lrc_mode_list_background)
                    modeText?.setText(R.string.list_loop_text)
                }

                1 -> {
                    modeIcon?.setImageResource(R.drawable.icon_lrc_mode_single_background)
                    modeText?.setText(R.string.list_single_text)
                }

                else -> {
                    modeIcon?.setImageResource(R.drawable.icon_lrc_mode_random_background)
                    modeText?.setText(R.string.list_random_text)
                }
            }
        }
        changeSubscription = AudioService.observeAudio().subscribe { _ ->
            adapter.notifyDataSetChanged()
        }
        stateSubscription = AudioService.observePlayState().subscribe {
            adapter.notifyDataSetChanged()
        }
        scrollToCurrent()
    }

    private fun scrollToCurrent() {
        // Runs after the adapter is attached, so the index can be checked against its item count.
        scrollToPosition(AudioService.getCurrentIndex())
    }

    private fun scrollToPosition(index: Int) {
        recyclerView?.let { list ->
            if (index in 0 until adapter.getItemCount()) {
                list.scrollToPosition(index)
            }
        }
    }

    /**
     * Shows the window as a full-width sheet at the bottom, 65.2% of the screen height, and hides
     * the navigation bar. It uses the insets controller on API 30 and later and immersive-sticky
     * flags below that. It needs the dialog to exist when onCreateView calls it.
     */
    private fun configureWindow() {
        val window = dialog!!.window
        window!!.setWindowAnimations(R.style.CacheClearDialogAnimStyle)
        val dl = window.attributes
        window.decorView.setPadding(0, 0, 0, 0)
        dl.width = WindowManager.LayoutParams.MATCH_PARENT
        // For example, 2000 from getScreenHeight() gives a height of 1304.
        dl.height = (ScreenUtils.getScreenHeight() * 0.652).toInt()
        dl.gravity = Gravity.BOTTOM
        window.attributes = dl

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            val controller = window.decorView.windowInsetsController
            controller?.hide(WindowInsets.Type.navigationBars())
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }
}
