/*
 * Opens the app's SQLite database through ORMLite and hands out one typed DAO per stored entity.
 * getHelper rebuilds the helper whenever the context it was built with is not the same object that
 * AppContext.getContext() now returns, so callers should fetch it through getHelper each time
 * rather than keep a reference. Tables are created on first open and again on any version change.
 * Each DAO is built on its first request and then reused by that helper instance.
 */
package com.lorvevia.ergedd.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lorvevia.ergedd.AppContext;

import java.sql.SQLException;

/**
 * The app's local database (ORMLite): albums watched, their videos and cached files, the last
 * video of each album, and play records kept while offline. One helper for the whole app.
 */
public class LocalDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "ergedd.db";
    /**
     * Raising this makes ORMLite call onUpgrade, which only adds missing tables, so columns of
     * tables already present stay as they are.
     */
    private static final int DATABASE_VERSION = 1;

    private static LocalDatabaseHelper helper;
    /**
     * The context the cached helper was made with; getHelper compares against it to decide whether
     * the helper can be reused.
     */
    private static Context helperContext;

    private RuntimeExceptionDao<Album, Integer> albumsDao;
    private RuntimeExceptionDao<Video, Integer> videosDao;
    private RuntimeExceptionDao<AlbumExtra, Integer> albumExtraDao;
    private RuntimeExceptionDao<VideoReportInfo, Integer> videoInfoDao;

    private LocalDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The one helper of the running application.
     */
    public static synchronized LocalDatabaseHelper getHelper() {
        Context context = AppContext.getContext();
        // The comparison is by identity, so only the very same Context object reuses the cached
        // helper.
        if (helper == null || helperContext != context) {
            helper = new LocalDatabaseHelper(context);
            helperContext = context;
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists lets onCreate run again on an existing database without
            // failing, which onUpgrade relies on.
            TableUtils.createTableIfNotExists(connectionSource, Album.class);
            TableUtils.createTableIfNotExists(connectionSource, Video.class);
            TableUtils.createTableIfNotExists(connectionSource, AlbumExtra.class);
            TableUtils.createTableIfNotExists(connectionSource, VideoReportInfo.class);
        } catch (SQLException e) {
            // SQLException is checked and the overridden callback cannot declare it, so it is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // No data is migrated and no columns are altered here; only tables that do not exist yet
        // get created.
        onCreate(database, connectionSource);
    }

    /**
     * synchronized makes concurrent first calls share one DAO; RuntimeExceptionDao reports SQL
     * failures as unchecked exceptions, so callers need no try/catch.
     */
    public synchronized RuntimeExceptionDao<Album, Integer> getAlbumsDao() {
        if (albumsDao == null) {
            albumsDao = getRuntimeExceptionDao(Album.class);
        }
        return albumsDao;
    }

    public synchronized RuntimeExceptionDao<Video, Integer> getVideosDao() {
        if (videosDao == null) {
            videosDao = getRuntimeExceptionDao(Video.class);
        }
        return videosDao;
    }

    public synchronized RuntimeExceptionDao<AlbumExtra, Integer> getAlbumExtraDao() {
        if (albumExtraDao == null) {
            albumExtraDao = getRuntimeExceptionDao(AlbumExtra.class);
        }
        return albumExtraDao;
    }

    public synchronized RuntimeExceptionDao<VideoReportInfo, Integer> getVideoInfoDAO() {
        if (videoInfoDao == null) {
            videoInfoDao = getRuntimeExceptionDao(VideoReportInfo.class);
        }
        return videoInfoDao;
    }
}
