/*
 * Runnable that ImageLoader.submit runs on its pool. It takes the bytes from the url itself for a
 * data:image/ url and by a blocking GET otherwise, then decodes them to a bitmap. On the main
 * looper it then either stores the bitmap under key and calls onSuccess, or calls onError. The
 * callback can rely on the bitmap already being in the cache when onSuccess runs.
 */
package com.alberia.wrap.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alberia.wrap.base.Log2;
import com.alberia.wrap.base.net.Uploader;

/**
 * Fetches one image off the main thread, puts it into the memory cache and reports on the main
 * thread.
 */
public final class ImageAction implements Runnable {

    final ImageLoader imageLoader;
    final Request request;
    final String key;
    final ImageCallback callback;

    public ImageAction(ImageLoader imageLoader, Request request, int memoryPolicy, int networkPolicy,
                       Object tag, String key, ImageCallback callback) {
        this.imageLoader = imageLoader;
        this.request = request;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            byte[] bytes = request.url.startsWith("data:image/")
                    ? Base64.decode(SketchImageView.getBase64Data(request.url), Base64.NO_WRAP)
                    : Uploader.get(request.url);
            // decodeByteArray gives null for bytes that are not an image, and any exception (bad
            // Base64, an HTTP error) also leaves bitmap null, so both cases end in onError.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Log2.logError(e);
        }
        final Bitmap result = bitmap;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    callback.onError();
                    return;
                }
                imageLoader.memoryCache.put(key, result);
                if (imageLoader.loggingEnabled) {
                    // Milliseconds since the request was created: (now - started) / 1,000,000, so
                    // 250,000,000 ns prints as 250.
                    Utils.log("Dispatcher", "completed", request.plainId(), "from " + ImageLoader.LoadedFrom.NETWORK
                            + " in " + (System.nanoTime() - request.started) / 1000000 + "ms");
                }
                callback.onSuccess();
            }
        });
    }
}
