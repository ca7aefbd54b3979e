package com.lorvevia.ergedd.ui.phone.player;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps played streams in files: a URL already written to the cache folder is played from its
 * file, and caching a URL downloads it there, telling its listener about the start, the progress
 * and the finished file on the main thread.
 */
public class ProxyCacheServer {

    private final File dir;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public ProxyCacheServer(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /** The cached file of url when it is complete, otherwise url itself. */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        return file.exists() ? file.getAbsolutePath() : url;
    }

    public File cacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(dir, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            return new File(dir, String.valueOf(url.hashCode()));
        }
    }

    /** Writes the stream of url to its cache file, unless it is there already. */
    public void cache(final String url, final VideoPlayerListener listener) {
        final File file = cacheFile(url);
        if (file.exists() || !url.startsWith("http")) {
            return;
        }
        final File part = new File(file.getPath() + ".download");
        executor.execute(() -> {
            main.post(() -> listener.onCacheStart(part, url));
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                long total = response.body().contentLength();
                long written = 0;
                int lastPercent = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        written += n;
                        final int percent = total > 0 ? (int) (written * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            main.post(() -> listener.onCacheUpdate(part, url, percent));
                        }
                    }
                }
                if (part.renameTo(file)) {
                    main.post(() -> {
                        listener.onCacheUpdate(file, url, 100);
                        listener.onCacheAvailable(file, url);
                    });
                }
            } catch (Exception e) {
                part.delete();
            }
        });
    }

    public void shutdown() {
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
    }
}
