/*
 * Wraps one player that draws into a SurfaceView and lays a subtitle TextView over the bottom of
 * it. Player callbacks update the cached state and position and are passed on to a single
 * VideoPlayerListener. Each position report also picks the cue covering that time and redraws it,
 * with a tappable span on each word. Subtitle tracks are registered by id and read from disk only
 * when selectSubtitle parses the chosen SRT file into cues. A seek asked for before the source is
 * prepared is held and applied once it is. The sentence accessors (text, start time, like id,
 * collected flag) refer to the cue matched last.
 */
package com.lorvevia.ergedd.ui.phone.player;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.lorvevia.ergedd.data.Overlay;
import com.lorvevia.ergedd.ui.phone.adapter.listener.SentenceCollectionListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.SentenceMoreListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.WordSelectListener;
import com.lorvevia.ergedd.view.srt.SrtCue;
import com.lorvevia.ergedd.view.srt.SrtParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The full-screen video view: an AliPlayer drawing into a surface, with the subtitle of the
 * playing moment shown over it. Each word of the subtitle can be tapped to look it up, a tap
 * beside the words asks for the sentence menu, and the sentence under the playhead can be read,
 * collected and repeated by the screen.
 */
public class AliVideoView extends FrameLayout {

    /**
     * A word starts with an ASCII letter and may continue with letters, apostrophes and hyphens.
     * In "It's well-known, 2 cats" it finds It's, well-known and cats.
     */
    private static final Pattern WORD = Pattern.compile("[A-Za-z][A-Za-z'-]*");

    protected final AliPlayer player;
    private final TextView subtitleView;
    private VideoPlayerListener listener;
    private ProxyCacheServer cacheServer;
    private boolean cacheEnable = true;
    /**
     * The last state the player reported. isPlaying, isPaused and isPrepared read this instead of
     * asking the player.
     */
    private int state = IPlayer.idle;
    /**
     * The latest position in milliseconds from CurrentPosition info events. playUrl and resetView
     * set it back to 0.
     */
    private long position;
    /**
     * The seek target held until the source is prepared. 0 means none.
     */
    private long pendingSeek;
    private String subBgUrl;

    /**
     * Maps each track id to its subtitle path, in insertion order. A repeated id replaces its
     * path.
     */
    private final Map<String, String> subtitleUrls = new LinkedHashMap<>();
    private List<SrtCue> cues = new ArrayList<>();
    /**
     * The cue matched at the current position, or null between cues. showSentenceAt compares it by
     * identity to skip redrawing the same cue.
     */
    private SrtCue sentence;
    private boolean subtitleEnabled = true;
    private boolean sentenceCollected;
    private WordSelectListener queryWordListener;
    private SentenceMoreListener sentenceMoreListener;
    private SentenceCollectionListener sentenceCollectionListener;

    public AliVideoView(Context context) {
        this(context, null);
    }

    public AliVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        SurfaceView surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setGravity(Gravity.CENTER);
        // LinkMovementMethod is what makes the ClickableSpans set on words respond to taps.
        subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
        subtitleView.setOnClickListener(v -> {
            if (sentenceMoreListener != null) {
                sentenceMoreListener.onMoreClick();
            }
        });
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // The player is created on the application context, so it isn't tied to the activity that
        // holds this view.
        player = AliPlayerFactory.createAliPlayer(context.getApplicationContext());
        // With auto play on, playback begins as soon as preparation finishes, so playUrl alone
        // starts the video.
        player.setAutoPlay(true);
        player.setDisplay(surface.getHolder());
        player.setOnStateChangedListener(newState -> {
            state = newState;
            if (listener != null) listener.onStateChanged(newState);
        });
        player.setOnPreparedListener(() -> {
            // A seek asked for before preparation is applied here and then cleared, so it runs
            // once per prepare.
            if (pendingSeek > 0) player.seekTo(pendingSeek);
            pendingSeek = 0;
            if (listener != null) listener.onPrepared();
        });
        player.setOnRenderingStartListener(() -> {
            if (listener != null) listener.onFirstFrameRendered();
        });
        player.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                if (listener != null) listener.onLoadingBegin();
            }

            @Override
            public void onLoadingProgress(int percent, float netSpeed) {
            }

            @Override
            public void onLoadingEnd() {
                if (listener != null) listener.onLoadingEnd();
            }
        });
        player.setOnInfoListener(this::onInfo);
        player.setOnCompletionListener(() -> {
            if (listener != null) listener.onCompletion();
        });
        player.setOnErrorListener(errorInfo -> {
            if (listener != null) listener.onError(errorInfo);
        });
    }

    private void onInfo(InfoBean infoBean) {
        // Only position reports move the subtitle. Every info event, this one included, still goes
        // to the listener.
        if (infoBean.getCode() == InfoCode.CurrentPosition) {
            position = infoBean.getExtraValue();
            showSentenceAt(position);
            if (listener != null) listener.onPositionUpdate(position);
        }
        if (listener != null) listener.onInfo(infoBean);
    }

    public void setVideoViewListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public void setCacheServer(ProxyCacheServer cacheServer) {
        this.cacheServer = cacheServer;
    }

    public void setCacheEnable(boolean cacheEnable) {
        this.cacheEnable = cacheEnable;
    }

    /** Plays url from its start; with caching on, from the cached file once there is one. */
    public void playUrl(String url) {
        String source = url;
        // The proxy URL is the cached file's path once that file exists, and url itself otherwise.
        // Caching starts only when a listener is set, because cache posts its progress to that
        // listener.
        if (cacheEnable && cacheServer != null && url != null) {
            source = cacheServer.getProxyUrl(url);
            if (listener != null) {
                cacheServer.cache(url, listener);
            }
        }
        // The position is cleared here so that getPosition and getStartAt read 0 until the new
        // video reports its time.
        position = 0;
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(source);
        player.setDataSource(urlSource);
        player.prepare();
    }

    public void start() {
        player.start();
    }

    public void resume() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void pausePlayback() {
        player.pause();
    }

    public void stopPlayback() {
        player.stop();
    }

    /** Back to no video: the player is stopped and the position and subtitle cleared. */
    public void resetView() {
        player.stop();
        position = 0;
        clearSubtitle();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return state == IPlayer.started;
    }

    public boolean isPaused() {
        return state == IPlayer.paused;
    }

    public boolean isPrepared() {
        // Completion counts as prepared, so a seek after the end goes straight to the player
        // instead of being held.
        return state == IPlayer.prepared || state == IPlayer.started || state == IPlayer.paused || state == IPlayer.completion;
    }

    public void seekTo(long position) {
        // A second call before preparation replaces the target of the first one.
        if (!isPrepared()) {
            pendingSeek = position; // applied once the source is prepared
            return;
        }
        player.seekTo(position);
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getPosition() {
        return position;
    }

    public void setSpeed(float speed) {
        player.setSpeed(speed);
    }

    public int getVideoWidth() {
        // These are the sizes of this view, not of the decoded video frames.
        return getWidth();
    }

    public int getVideoHeight() {
        return getHeight();
    }

    // ---- subtitles

    public void setSubBgUrl(String subBgUrl) {
        this.subBgUrl = subBgUrl;
    }

    public String getSubBgUrl() {
        return subBgUrl;
    }

    /** Makes the subtitle file at url (a path, or a file:// address) one of the tracks of this video. */
    public void addSubtitle(String id, String name, String url, String videoId, String albumId, Overlay overlay) {
        // Only the id-to-path pair is kept here; selectSubtitle reads the file later.
        subtitleUrls.put(id, url);
    }

    /** Shows the track id from now on. */
    public void selectSubtitle(String id) {
        // An unknown id, or a file that can't be read or parsed, leaves no cues. The subtitle is
        // still enabled and visible but shows nothing.
        String url = subtitleUrls.get(id);
        cues = new ArrayList<>();
        if (url != null) {
            try {
                File file = new File(url.startsWith("file://") ? url.substring(7) : url);
                cues = new SrtParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                cues = new ArrayList<>();
            }
        }
        subtitleEnabled = true;
        subtitleView.setVisibility(VISIBLE);
        // This draws the cue for the current position at once instead of waiting for the next
        // position report.
        showSentenceAt(position);
    }

    public void clearSubtitle() {
        // The registered tracks are cleared along with the cues, so a new video has to add its
        // tracks again.
        subtitleUrls.clear();
        cues = new ArrayList<>();
        // With sentence null, the next showSentenceAt draws whatever cue it finds.
        sentence = null;
        subtitleView.setText("");
    }

    public void disableSubtitle() {
        // The cues and the current sentence are kept. The flag stays off until resetSubtitle or
        // selectSubtitle sets it again.
        subtitleEnabled = false;
        subtitleView.setText("");
    }

    public void hideSubtitle() {
        // This only hides the view. Cues are still matched and the text is still set while it is
        // hidden.
        subtitleView.setVisibility(GONE);
    }

    /** Lifts the subtitle bottom pixels from the foot of the video, above a bar laid over it. */
    public void setSubtitleBottom(int bottom) {
        // A negative translation moves the view up: bottom 120 lifts it 120 px.
        subtitleView.setTranslationY(-bottom);
    }

    public void resetSubtitle() {
        subtitleEnabled = true;
        subtitleView.setVisibility(VISIBLE);
        showSentenceAt(position);
    }

    private void showSentenceAt(long at) {
        SrtCue found = null;
        for (SrtCue cue : cues) {
            // The start is inclusive and the end exclusive: a cue from 1000 to 3000 ms covers 2999
            // but not 3000, so back-to-back cues never both match. The first match in list order
            // wins.
            if (at >= cue.getStartTime() && at < cue.getEndTime()) {
                found = cue;
                break;
            }
        }
        // For the same cue as last time, or still no cue, nothing is redrawn and the collected
        // flag is left as it is.
        if (found == sentence) {
            return;
        }
        sentence = found;
        // sentence is updated even while subtitles are disabled, so getSentence, getStartAt and
        // getLikeId still follow the playhead.
        if (found == null || !subtitleEnabled) {
            subtitleView.setText("");
            return;
        }
        // A translation, when there is one, goes on a second line. The matcher runs on the text
        // alone, whose offsets match the start of the combined string, so only the first line gets
        // word spans.
        SpannableString text = new SpannableString(TextUtils.isEmpty(found.getTranslation())
                ? found.getText() : found.getText() + "\n" + found.getTranslation());
        Matcher m = WORD.matcher(found.getText());
        while (m.find()) {
            final String word = m.group();
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (queryWordListener != null) {
                        queryWordListener.onQueryWord(word);
                    }
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        subtitleView.setText(text);
        // A newly shown cue starts uncollected, and the collection listener is told false.
        setSentenceCollected(false);
    }

    /** The text of the sentence under the playhead, or "" between sentences. */
    public String getSentence() {
        return sentence != null ? sentence.getText() : "";
    }

    public boolean hasSentence() {
        return sentence != null;
    }

    /** Start of the sentence under the playhead in milliseconds, or the position between sentences. */
    public long getStartAt() {
        // At 12500 ms inside a cue that starts at 11800 this returns 11800; between cues it
        // returns 12500.
        return sentence != null ? sentence.getStartTime() : position;
    }

    public int getLikeId() {
        // Returns 0 between cues; otherwise the id last stored on the cue.
        return sentence != null ? sentence.id() : 0;
    }

    /** The id the collection has the sentence on screen under, as the collect answer gives it. */
    public void setLikeId(int likeId) {
        if (sentence != null) {
            // The id is stored on the cue object, so it stays with that sentence until
            // selectSubtitle parses the file again and makes new cues.
            sentence.setId(likeId);
        }
    }

    public void setRereadPosition(long rereadPosition) {
        // This goes through seekTo, so a reread position set before preparation is held as well.
        seekTo(rereadPosition);
    }

    /** True while the sentence under the playhead is in the user's collection. */
    public boolean isSentenceCollected() {
        return sentenceCollected;
    }

    public void setSentenceCollected(boolean collected) {
        // The listener is told on every call, even when the value doesn't change.
        sentenceCollected = collected;
        if (sentenceCollectionListener != null) {
            sentenceCollectionListener.onCollectionChanged(collected);
        }
    }

    public void setQueryWordListener(WordSelectListener listener) {
        queryWordListener = listener;
    }

    public void setOnSentenceMoreListener(SentenceMoreListener listener) {
        sentenceMoreListener = listener;
    }

    public void setOnSentenceCollectionListener(SentenceCollectionListener listener) {
        sentenceCollectionListener = listener;
    }
}
