package com.lorvevia.ergedd.ui.phone.player;

import com.lorvevia.ergedd.AppContext;

import java.io.File;

/**
 * The one cache server of the app's players, made on first use in the app's cache folder.
 */
public final class ProxyCacheServerUtils {

    public static final ProxyCacheServerUtils INSTANCE = new ProxyCacheServerUtils();

    private ProxyCacheServer cacheServer;

    private ProxyCacheServerUtils() {
    }

    public synchronized ProxyCacheServer getCacheServer() {
        if (cacheServer == null) {
            cacheServer = new ProxyCacheServer(new File(AppContext.getContext().getCacheDir(), "video-cache"));
        }
        return cacheServer;
    }

    public synchronized void shutdown() {
        if (cacheServer != null) {
            cacheServer.shutdown();
        }
    }
}
