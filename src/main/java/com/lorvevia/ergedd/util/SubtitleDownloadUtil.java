package com.lorvevia.ergedd.util;

import com.brironix.ergedd.api.Api;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.Video;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the subtitle files of each video in the app's files folder: the subtitles a video's play
 * info names are fetched there, and a subtitle is ready once it has its local path.
 */
public final class SubtitleDownloadUtil {

    public static final SubtitleDownloadUtil INSTANCE = new SubtitleDownloadUtil();

    public interface Callback {
        void onDownloaded(List<Subtitle> subtitles);
    }

    private final Map<Integer, List<Subtitle>> subtitlesByVideo = new HashMap<>();

    private SubtitleDownloadUtil() {
    }

    /** The subtitles of the video, as far as they are known; empty when none are. */
    public List<Subtitle> getSubtitles(int videoId) {
        List<Subtitle> list = subtitlesByVideo.get(videoId);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    /** Remembers the subtitles of the video and fetches the files that are not there yet. */
    public void downloadSubtitles(List<Subtitle> subtitles, Video video) {
        if (video == null || subtitles == null) {
            return;
        }
        subtitlesByVideo.put(video.getId(), new ArrayList<>(subtitles));
        preDownloadAll(video.getId(), null);
    }

    /** Fetches every subtitle of the video; the callback gets the list once all have been tried. */
    public void preDownloadAll(int videoId, final Callback callback) {
        final List<Subtitle> list = getSubtitles(videoId);
        if (list.isEmpty()) {
            if (callback != null) {
                callback.onDownloaded(list);
            }
            return;
        }
        final int[] left = {list.size()};
        for (Subtitle subtitle : list) {
            download(subtitle, (s, message) -> {
                if (--left[0] == 0 && callback != null) {
                    callback.onDownloaded(list);
                }
                return Unit.INSTANCE;
            });
        }
    }

    /** Fetches the file of one subtitle; done gets the subtitle and an error message, or null. */
    public void download(final Subtitle subtitle, final Function2<Object, Object, Unit> done) {
        final File file = fileOf(subtitle);
        if (file.exists()) {
            subtitle.setLocalPath(file.getAbsolutePath());
            done.invoke(subtitle, null);
            return;
        }
        Api.getInstance().downloadFile(subtitle.getUrl()).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                if (!response.isSuccessful() || body == null) {
                    done.invoke(subtitle, "字幕下载失败");
                    return;
                }
                try {
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
                    subtitle.setLocalPath(file.getAbsolutePath());
                    done.invoke(subtitle, null);
                } catch (Exception e) {
                    done.invoke(subtitle, "字幕保存失败");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                done.invoke(subtitle, "字幕下载失败");
            }
        });
    }

    private static File fileOf(Subtitle subtitle) {
        return new File(new File(AppContext.getContext().getFilesDir(), "subtitles"), subtitle.getId() + ".srt");
    }
}
