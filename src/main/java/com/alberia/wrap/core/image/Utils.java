/*
 * Helpers shared by the image code: the cache key, which is the url alone, and aligned debug log
 * lines.
 */
package com.alberia.wrap.core.image;

import android.util.Log;

public final class Utils {

    static final String TAG = "ImageLoader";

    /**
     * The memory-cache key of the request: its url.
     */
    public static String createKey(Request request, StringBuilder builder) {
        builder.setLength(0);
        builder.append(request.url);
        return builder.toString();
    }

    public static void log(String owner, String verb, String logId, String extras) {
        // Pads owner to 11 characters and verb to 12, so the columns of successive log lines line
        // up.
        Log.d(TAG, String.format("%1$-11s %2$-12s %3$s %4$s", owner, verb, logId, extras));
    }
}
