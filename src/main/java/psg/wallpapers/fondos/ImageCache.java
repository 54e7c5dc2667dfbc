/*
 * Serves decoded asset images to views through one process-wide instance. getDrawable answers a
 * hit at once. A miss returns null and queues a decode on a single background thread. The decoded
 * result is then posted to the main thread, which stores it in the LRU cache and hands it to the
 * ImageLoadCallback. Cache writes therefore happen only on the main thread.
 */
package psg.wallpapers.fondos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The images of the app's assets, one cache per process, kept in memory by asset path. A miss is
 * decoded off the main thread and handed to its ImageLoadCallback on the main thread.
 */
public final class ImageCache {

    /**
     * The LruCache counts entries, since sizeOf is not overridden, so at most 64 images stay, the
     * least recently used dropped first.
     */
    private static final int MAX_IMAGES = 64;

    private static ImageCache instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> images = new LruCache<>(MAX_IMAGES);
    /**
     * One worker thread decodes misses one at a time, in the order they were requested.
     */
    private final Executor loader = Executors.newSingleThreadExecutor();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private ImageCache(Context context) {
        this.context = context;
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the singleton holds no
            // activity alive; later calls ignore their context argument.
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /** Returns the cached image, or null and loads it for the callback. */
    public BitmapDrawable getDrawable(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable cached = images.get(assetPath);
        if (cached != null) {
            return cached;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable loaded = decode(assetPath);
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            // Failed decodes are not cached, so a later request for the same asset
                            // tries again.
                            images.put(assetPath, loaded);
                        }
                        callback.onImageLoaded(loaded);
                    }
                });
            }
        });
        return null;
    }

    private BitmapDrawable decode(String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
