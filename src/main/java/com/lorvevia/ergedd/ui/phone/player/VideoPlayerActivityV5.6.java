/*
 * Part of a video player screen that chooses a subtitle track for the current video, routes a
 * playback URI either to a separate playback start or to the in-screen player, fades in the
 * control bars, and checks the local database for an album's last played video. The methods share
 * the screen's fields: currentVideo and currentSentence drive subtitle choice, dlnaMode and
 * directPlayable choose the playback path, and controlsVisible keeps the fade-in from repeating.
 */
package com.lorvevia.ergedd.ui.phone.player;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.data.AlbumExtra;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.SubtitleDownloadUtil;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.AnimUtil;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import java.util.List;

@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {

    public Video currentVideo;
    public static int albumIndex;

    public boolean controlsVisible = false;

    public boolean dlnaMode = false;
    public boolean directPlayable = true;


    public String currentSentence;
    public RelativeLayout topBar2;
    public LinearLayout bottomControls;

    public LinearLayoutManager layoutManager2;

    public boolean isCacheEnabled = true;

    public VerticalPlayerFunctionView functionView;



    /**
     * Loads subtitles for the current video's id, or for 0 when there is no video, and ignores
     * null entries and any entry with the fixed excluded name. If currentSentence is empty, the
     * first usable entry wins. Otherwise the entry whose name matches currentSentence wins, and if
     * none matches, the first usable entry is used. For example, with [excluded, A, B] and
     * currentSentence "C", the fallback is A at index 1.
     */
    public final void selectSubtitle() {
        int index = 0;
        String selectedSubtitle = "";
        String selectedName = "";
        List<Subtitle> subtitleList = (List<Subtitle>) SubtitleDownloadUtil.INSTANCE.getSubtitleList(currentVideo != null ? currentVideo.getId() : 0);
        if (subtitleList != null && subtitleList.size() > 0) {
            // First usable subtitle, used when the previously chosen one is not in the list
            String fallbackUrl = "";
            String fallbackName = "";
            int fallbackIndex = 0;
            boolean found = false;
            for (int i = 0; i < subtitleList.size(); i++) {
                Subtitle subtitle = subtitleList.get(i);
                if (subtitle != null && !TextUtils.equals(subtitle.getName(), "\u4e2d\u6587")) {
                    if (TextUtils.isEmpty(currentSentence)) {
                        selectedSubtitle = subtitle.getUrl();
                        selectedName = subtitle.getName();
                        index = i;
                        found = true;
                        break;
                    }
                    // Only the first usable entry is kept as the fallback, because later passes
                    // find fallbackUrl already set.
                    if (TextUtils.isEmpty(fallbackUrl)) {
                        fallbackUrl = subtitle.getUrl();
                        fallbackName = subtitle.getName();
                        fallbackIndex = i;
                    }
                    if (TextUtils.equals(currentSentence, subtitle.getName())) {
                        selectedSubtitle = subtitle.getUrl();
                        selectedName = subtitle.getName();
                        index = i;
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                selectedSubtitle = fallbackUrl;
                selectedName = fallbackName;
                index = fallbackIndex;
            }
        }
        // currentSentence is written only when the function view exists, so without the view the
        // earlier choice is kept.
        if (functionView != null) {
            currentSentence = selectedName;
            functionView.setSelectedSubtitleIndex(index);
        }
        // An empty URL comes from an empty list or a list with only excluded entries; that case
        // refreshes the album list instead of fetching a file.
        if (!TextUtils.isEmpty(selectedSubtitle)) {
            fetchSubtitleFile(selectedSubtitle, selectedName);
        } else {
            refreshAlbumList();
        }
    }

    /**
     * In DLNA mode, or when direct play is off, startPlayback is posted to the UI thread because
     * the caller may be on another thread, which the log records. Otherwise the path goes to
     * setVideoPath on the calling thread.
     */
    public final void playUri(String uri) {
        if (dlnaMode || !directPlayable) {
            LogUtil.d("VideoPlayerActivityV5", "play uri dlna, current thread: " + Thread.currentThread().getName());
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoPlayerActivityV5.startPlayback(VideoPlayerActivityV5.this, uri, true);
                }
            });
            return;
        }
        setVideoPath(uri);
    }

    public final void showControls2() {
        // The visibility flag turns repeat calls into no-ops, so a running fade is not restarted.
        if (!controlsVisible) {
            controlsVisible = true;
            topBar2.setVisibility(View.VISIBLE);
            bottomControls.setVisibility(View.VISIBLE);
            AnimUtil.fadeIn(bottomControls, 500);
            AnimUtil.fadeIn(topBar2, 500);
        }
    }


    /**
     * Queries AlbumExtra rows with the given id and returns true if any row's last video id equals
     * videoid. No rows, or any exception during the query, gives false.
     */
    public final boolean hasLastVideo(int albumid, int videoid) {
        try {
            List<AlbumExtra> list = LocalDatabaseHelper.getHelper().getAlbumExtraDao().queryBuilder()
                    .where().eq("id", albumid).query();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    AlbumExtra albumExtra = list.get(i);
                    if (albumExtra != null) {
                        if (videoid == albumExtra.getLast_video_id())
                            return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
