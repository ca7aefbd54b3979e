/*
 * Writes albums, play records and album extras through LocalDatabaseHelper's DAOs and reads them
 * back with the queries the study page and player use. The tests check ordering by update time,
 * replacement of rows that share an id, and that the database id stays out of the JSON form of a
 * play record.
 */
package com.lorvevia.ergedd.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The local database as the player writes it and the study page and player read it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocalDatabaseHelperTest {

    @Test
    public void albumsSavedByThePlayerComeBackNewestFirst() throws Exception {
        Gson gson = new Gson();
        // Albums are built from JSON as the API would deliver them, with only id, name and type
        // set.
        Album first = gson.fromJson("{\"id\":3,\"name\":\"ABC\",\"type\":1}", Album.class);
        Album second = gson.fromJson("{\"id\":7,\"name\":\"Songs\",\"type\":2}", Album.class);
        first.saveDb();
        // The pause keeps the update_at stamps of the saves apart, so the descending order below
        // is well defined.
        Thread.sleep(5);
        second.saveDb();
        Thread.sleep(5);
        // Saving album 3 again updates its row rather than adding one and makes it the newest.
        first.saveDb();

        // the query of the study page's local history
        List<Album> albums = LocalDatabaseHelper.getHelper().getAlbumsDao().queryBuilder()
                .orderBy("update_at", false).query();
        // Three saves of two ids leave two rows, album 3 first because it was saved last.
        assertEquals(2, albums.size());
        assertEquals(3, albums.get(0).getId());
        assertEquals("Songs", albums.get(1).getName());
        assertEquals(2, albums.get(1).getType());
    }

    @Test
    public void offlinePlayRecordsAndLastVideoAreKeptPerAlbum() throws Exception {
        LocalDatabaseHelper helper = LocalDatabaseHelper.getHelper();
        VideoReportInfo info = new VideoReportInfo();
        info.setVideo_id(11);
        info.setAlbum_id(3);
        info.setPlay_at(42);
        // createOrUpdate stores a play record for video 11 in album 3.
        helper.getVideoInfoDAO().createOrUpdate(info);

        List<VideoReportInfo> found = helper.getVideoInfoDAO().queryBuilder()
                .where().eq("video_id", 11).and().eq("album_id", 3).query();
        assertEquals(1, found.size());
        assertEquals(42L, found.get(0).getPlay_at());
        // The record's id does not appear in its Gson output.
        assertFalse(new Gson().toJson(info).contains("\"id\""));

        // Both extras share album id 3, so the second createOrUpdate replaces the first row
        // instead of adding one.
        for (int videoId : new int[]{11, 12}) {
            AlbumExtra extra = new AlbumExtra();
            extra.setId(3);
            extra.setLast_video_id(videoId);
            helper.getAlbumExtraDao().createOrUpdate(extra);
        }
        List<AlbumExtra> extras = helper.getAlbumExtraDao().queryBuilder().where().eq("id", 3).query();
        assertEquals(1, extras.size());
        // The remaining row holds the last video saved, 12.
        assertEquals(12, extras.get(0).getLast_video_id());
    }
}
