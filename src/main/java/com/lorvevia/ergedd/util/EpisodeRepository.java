/*
 * Fetches an album from the API and hands its videos to a callback, stamping each video with the
 * requested album id.
 */
package com.lorvevia.ergedd.util;

import com.brironix.ergedd.api.Api;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the player gets the episodes (videos) of an album: the album as the server sends it. A
 * failed request gives an empty list.
 */
public class EpisodeRepository {

    public interface Callback {
        void onLoaded(List<Video> videos);
    }

    private static final EpisodeRepository INSTANCE = new EpisodeRepository();

    public static EpisodeRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Both the success and the failure path end in a call to onLoaded, and neither passes null to
     * it.
     */
    public void loadAlbumVideos(final int albumId, final Callback callback) {
        Api.getInstance().getAlbum(albumId).enqueue(new BaseApiListener<Album>() {
            @Override
            public void onApiSuccess(Album album) {
                // A null album or a null video list becomes an empty list, so the loop and the
                // callback need no null checks.
                List<Video> videos = album != null && album.getVideos() != null ? album.getVideos() : new ArrayList<>();
                // Each video gets the requested albumId. For example, loading album 12 sets 12 on
                // every video returned.
                for (Video video : videos) {
                    video.setAlbumId(albumId);
                }
                callback.onLoaded(videos);
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                callback.onLoaded(new ArrayList<>());
            }
        });
    }
}
