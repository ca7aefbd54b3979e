/*
 * Playback state lives in the companion for the whole process: the Aliyun player, album, play
 * list, index, mode and state. play copies the list, starts the service, builds the player once
 * and hands off to playIndex. The player's listeners then feed duration, progress and track
 * completion back into the subjects. Every state change goes through setPlayState, which redraws
 * the notification. The notification's buttons come back as intent actions to onStartCommand. The
 * service instance is held from onCreate to onDestroy so the companion can attach the notification
 * and stop the service.
 */
package com.lorvevia.ergedd.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.source.UrlSource
import com.blankj.utilcode.util.ActivityUtils
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.Audio
import com.lorvevia.ergedd.data.User
import com.lorvevia.ergedd.helper.NotificationHelper
import com.lorvevia.ergedd.track.TrackHelper
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.track.TrackSdk
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.Random

/**
 * Background audio playback. The companion plays one album's audios in turn through the Aliyun
 * player and publishes the state as RxJava streams (replaying the latest value to a new
 * subscriber); the service keeps the playback notification and handles its button actions.
 * However a track starts, past the album's free views a non-VIP user gets the buy page instead.
 * Times are whole seconds.
 */
class AudioService : Service() {

    /**
     * Binding is not supported; callers use the companion's functions and observables.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // It is stored so showNotification can attach to this service and stopAudio can stop it.
        service = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // An intent without an action, which is what play sends, falls to the else branch and just
        // redraws the notification.
        when (intent?.action) {
            ACTION_PAUSE -> pause()
            ACTION_RESUME -> resume()
            ACTION_NEXT -> playNext()
            ACTION_PREV -> playPrevious()
            ACTION_UPDATE_MODE -> switchPlayMode()
            ACTION_EXIT -> stopAudio()
            else -> showNotification()
        }
        // If the system kills the process, the service is not recreated.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // This is cleared so the companion keeps no destroyed service; showNotification then
        // passes null.
        service = null
        super.onDestroy()
    }

    companion object {
        const val ACTION_PAUSE = "ACTION_PAUSE"
        const val ACTION_RESUME = "ACTION_RESUME"
        const val ACTION_NEXT = "ACTION_NEXT"
        const val ACTION_PREV = "ACTION_PREV"
        const val ACTION_UPDATE_MODE = "ACTION_UPDATE_MODE"
        const val ACTION_EXIT = "ACTION_EXIT"

        /** Play modes, in the order switchPlayMode walks them. */
        const val MODE_ORDER = 0
        const val MODE_SINGLE = 1
        const val MODE_RANDOM = 2

        /**
         * resume restarts the track from its start in STOPPED or IDLE and continues it in PAUSED.
         */
        const val STATE_IDLE = 0
        const val STATE_PLAYING = 1
        const val STATE_PAUSED = 2
        const val STATE_STOPPED = 3

        private var service: AudioService? = null
        private var player: AliPlayer? = null
        private var album: Album? = null
        /**
         * This is a copy of the list given to play, so later changes to the caller's list leave
         * the play order alone.
         */
        private val audioList = ArrayList<Audio>()
        /**
         * The index is -1 until the first track starts, so currentAudio returns null before then.
         */
        private var index = -1
        private var playState = STATE_IDLE
        private var playMode = MODE_ORDER
        private var duration = 0
        private val random = Random()

        /**
         * Audio and album have no default value, so a subscriber gets nothing until the first
         * track or album arrives.
         */
        private val audioSubject = BehaviorSubject.create<Audio>()
        private val albumSubject = BehaviorSubject.create<Album>()
        private val durationSubject = BehaviorSubject.createDefault(0)
        private val progressSubject = BehaviorSubject.createDefault(0)
        private val playModeSubject = BehaviorSubject.createDefault(MODE_ORDER)
        private val playStateSubject = BehaviorSubject.createDefault(STATE_IDLE)

        /**
         * Plays audios[index] of the album; the list stays the play list for previous and next.
         */
        fun play(context: Context, album: Album?, audios: List<Audio>, index: Int) {
            // The buy check runs before the list is replaced, so a paid track leaves the old list
            // and index in place. With a null album, the stored album is used for the check. An
            // index out of range skips the check, and playIndex then ignores it.
            if (index in audios.indices && openBuyPageIfPaid(album ?: this.album, audios[index], index)) return
            val list = ArrayList(audios)
            audioList.clear()
            audioList.addAll(list)
            // A null album keeps the previous one, so a new list plays under the album already
            // shown.
            if (album != null) {
                this.album = album
                albumSubject.onNext(album)
            }
            val appContext = context.applicationContext
            appContext.startService(Intent(appContext, AudioService::class.java))
            // The player is built once with the application context; later calls only switch its
            // data source.
            if (player == null) {
                player = createPlayer(appContext)
            }
            playIndex(index)
        }

        private fun createPlayer(context: Context): AliPlayer {
            val aliPlayer = AliPlayerFactory.createAliPlayer(context)
            // With autoplay on, prepare starts playback, which is why playIndex sets STATE_PLAYING
            // right after prepare.
            aliPlayer.setAutoPlay(true)
            aliPlayer.setOnPreparedListener(IPlayer.OnPreparedListener {
                // The player reports milliseconds, truncated here to seconds, so 185400 becomes
                // 185.
                duration = (aliPlayer.duration / 1000).toInt()
                durationSubject.onNext(duration)
            })
            aliPlayer.setOnInfoListener(IPlayer.OnInfoListener { info ->
                if (info.code == InfoCode.CurrentPosition) {
                    progressSubject.onNext((info.extraValue / 1000).toInt())
                }
            })
            aliPlayer.setOnCompletionListener(IPlayer.OnCompletionListener {
                // Single mode replays the same index. The other modes move on through playNext,
                // which wraps, so order mode never stops at the end of the list.
                if (playMode == MODE_SINGLE) playIndex(index) else playNext()
            })
            aliPlayer.setOnErrorListener(IPlayer.OnErrorListener {
                // An error only marks the state idle, so a later resume reloads the current track
                // from its start.
                setPlayState(STATE_IDLE)
            })
            return aliPlayer
        }

        private fun playIndex(i: Int) {
            // A bad index is ignored. A paid track pauses and opens the buy page without moving
            // index.
            if (i !in audioList.indices || openBuyPageIfPaid(album, audioList[i], i)) return
            index = i
            val audio = audioList[i]
            // Times reset to 0 before the source changes, so observers don't show the old track's
            // times until the new one is prepared.
            duration = 0
            durationSubject.onNext(0)
            progressSubject.onNext(0)
            audioSubject.onNext(audio)
            val source = UrlSource()
            source.setUri(audio.url)
            player?.setDataSource(source)
            player?.prepare()
            setPlayState(STATE_PLAYING)
        }

        /**
         * The purchase rule of VideoPlayerActivityV5: past the album's free views a non-VIP user
         * gets the buy page instead of the audio, and what was playing pauses.
         */
        private fun openBuyPageIfPaid(album: Album?, audio: Audio, i: Int): Boolean {
            // The first free_view_count tracks are free. With 3, indices 0 to 2 play and index 3
            // opens the buy page unless the user is VIP. No album means no limit.
            if (album == null || i < album.free_view_count || User.isVip()) return false
            pause()
            // For audio 42 named "A B", URL encoding gives audio_42_A+B.
            val entityId = "audio_" + audio.id + "_" + TrackHelper.formatName(audio.name)
            Utility.openPayPage(ActivityUtils.getTopActivity(), "" + album.id, "audio", entityId, "trial")
            TrackSdk.onEvent("buy", "buypage_click", "click", entityId, "trial")
            return true
        }

        private fun setPlayState(state: Int) {
            playState = state
            playStateSubject.onNext(state)
            // Every state change redraws the notification, so its play and pause button follows.
            showNotification()
        }

        private fun showNotification() {
            NotificationHelper.getInstance().showNotification(service, currentAudio(), null, isPlaying(), playMode)
        }

        fun currentAudio(): Audio? = if (index in audioList.indices) audioList[index] else null

        fun currentAlbum(): Album? = album

        fun getAudioList(): List<Audio> = audioList

        fun getCurrentIndex(): Int = index

        fun getDuration(): Int = duration

        fun getPlayMode(): Int = playMode

        fun isPlaying(): Boolean = playState == STATE_PLAYING

        fun pause() {
            // Pausing while not playing does nothing, so a stopped or idle state is never turned
            // into paused.
            if (!isPlaying()) return
            player?.pause()
            setPlayState(STATE_PAUSED)
        }

        /** After a stop the current audio is played again from its start. */
        fun resume() {
            if (currentAudio() == null || isPlaying()) return
            // A stopped or idle player has no prepared track to continue, so the track is loaded
            // again.
            if (playState == STATE_STOPPED || playState == STATE_IDLE) {
                playIndex(index)
                return
            }
            player?.start()
            setPlayState(STATE_PLAYING)
        }

        /** Order and single mode step through the list in a circle; random mode picks another audio. */
        fun playNext() {
            if (audioList.isEmpty()) return
            // With 5 tracks, order mode goes from index 4 back to 0.
            playIndex(if (playMode == MODE_RANDOM) randomIndex() else (index + 1) % audioList.size)
        }

        fun playPrevious() {
            if (audioList.isEmpty()) return
            // Adding the size keeps the sum non-negative, so with 5 tracks index 0 goes to 4.
            playIndex(if (playMode == MODE_RANDOM) randomIndex() else (index - 1 + audioList.size) % audioList.size)
        }

        private fun randomIndex(): Int {
            // With fewer than two tracks there is no other track to pick.
            if (audioList.size < 2) return 0
            val i = random.nextInt(audioList.size - 1)
            // This draws from size - 1 values and shifts those at or above index up by one, so the
            // current track is never picked. With size 4 and index 1, draws 0, 1, 2 become 0, 2,
            // 3.
            return if (i >= index) i + 1 else i
        }

        fun seekTo(second: Int) {
            if (currentAudio() == null) return
            // Seconds are turned into milliseconds, and progress is pushed at once rather than
            // waiting for the next position report.
            player?.seekTo(second * 1000L)
            progressSubject.onNext(second)
        }

        /** order -> single -> random -> order */
        fun switchPlayMode() {
            // The mode wraps over three values, so 2 + 1 becomes 0.
            playMode = (playMode + 1) % 3
            playModeSubject.onNext(playMode)
            showNotification()
        }

        /** Stops playback and takes the notification down with the service. */
        fun stopAudio() {
            if (currentAudio() == null) return
            player?.stop()
            // The flag is set before setPlayState redraws the notification, so that redraw already
            // sees it.
            NotificationHelper.getInstance().setStopRequested(true)
            setPlayState(STATE_STOPPED)
            // List, index and player stay in the companion, so a later resume replays the current
            // track from its start.
            service?.stopSelf()
        }

        /**
         * The subjects go out as Observable, so subscribers can read but cannot push values.
         */
        fun observeAudio(): Observable<Audio> = audioSubject

        fun observeAlbum(): Observable<Album> = albumSubject

        fun observeDuration(): Observable<Int> = durationSubject

        fun observeProgress(): Observable<Int> = progressSubject

        fun observePlayMode(): Observable<Int> = playModeSubject

        fun observePlayState(): Observable<Int> = playStateSubject
    }
}
