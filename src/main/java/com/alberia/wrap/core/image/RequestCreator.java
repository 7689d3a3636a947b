/*
 * Per-url front of ImageLoader. into creates a timed Request and looks up the url key in the
 * memory cache. On a hit it shows the bitmap at once; on a miss it submits an ImageAction whose
 * callback shows the bitmap that action cached.
 */
package com.alberia.wrap.core.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class RequestCreator {

    public boolean deferred;
    public final Request.Builder data;
    public final ImageLoader imageLoader;
    public int memoryPolicy;
    public int networkPolicy;
    public Object tag;

    RequestCreator(ImageLoader imageLoader, String url) {
        this.imageLoader = imageLoader;
        data = new Request.Builder(url);
    }

    public Request createRequest(long started) {
        Request request = new Request(data, started);
        if (imageLoader.loggingEnabled) {
            Utils.log("Main", "created", request.plainId(), request.url);
        }
        return request;
    }

    /**
     * Puts the image into the target from the memory cache, or loads it first. The callback may be
     * null.
     */
    public void into(final ImageView target, final ImageCallback callback) {
        // With a null or empty url, into returns with the target untouched and calls neither
        // callback method.
        if (!data.hasImage()) {
            return;
        }
        Request request = createRequest(System.nanoTime());
        final String key = Utils.createKey(request, new StringBuilder());
        Bitmap bitmap = MemoryPolicy.shouldReadFromMemoryCache(memoryPolicy) ? imageLoader.quickMemoryCacheCheck(key) : null;
        // A hit is shown synchronously on the calling thread, so the callback fires before into
        // returns.
        if (bitmap != null) {
            target.setImageBitmap(bitmap);
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        imageLoader.submit(new ImageAction(imageLoader, request, memoryPolicy, networkPolicy, tag, key,
                new ImageCallback() {
                    @Override
                    public void onSuccess() {
                        // Reads back the bitmap that ImageAction stored under this same key just
                        // before calling onSuccess on the main looper, which is why both sides
                        // must use the same key.
                        target.setImageBitmap(imageLoader.quickMemoryCacheCheck(key));
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError() {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                }));
    }
}
