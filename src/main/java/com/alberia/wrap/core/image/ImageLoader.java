/*
 * Process-wide loader reached through with. load starts a RequestCreator, whose into reads
 * memoryCache by key and on a miss submits an ImageAction to the pool; that action fills
 * memoryCache on the main looper.
 */
package com.alberia.wrap.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread into a memory cache shared by the whole app.
 */
public final class ImageLoader {

    public static final class Priority {
        public static final int LOW = 1;
    }

    public enum LoadedFrom {
        MEMORY, NETWORK
    }

    private static ImageLoader singleton;

    public static synchronized ImageLoader with(Context context) {
        if (singleton == null) {
            singleton = new ImageLoader();
        }
        return singleton;
    }

    public boolean loggingEnabled;

    /**
     * The limit is an eighth of the heap in bytes, and sizeOf counts bitmap bytes, so the units
     * match. For example, a 256 MB heap gives 32 MB, which holds three 1080×1920 ARGB_8888 bitmaps
     * of about 8.3 MB each before the least recently used one is dropped.
     */
    final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public RequestCreator load(String url) {
        return new RequestCreator(this, url);
    }

    public Bitmap quickMemoryCacheCheck(String key) {
        return memoryCache.get(key);
    }

    public void submit(ImageAction action) {
        executor.execute(action);
    }
}
