/*
 * Fires a tracking URL through Uploader with no callback, and does nothing for a null or empty
 * URL.
 */
package com.alberia.wrap.core.ad;

import android.text.TextUtils;

import com.alberia.wrap.base.net.Uploader;

public final class TrackUtil {
    public static void track(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uploader.upload(url, null);
        }
    }
}
