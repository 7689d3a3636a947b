/*
 * Answers whether a url can be opened on this device by asking the package manager of the context
 * in AppContext for activities that handle it. The store check first narrows the url to store
 * links, then makes the same lookup.
 */
package com.alberia.wrap.base;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class DeviceUtil {

    /**
     * True when an installed activity handles ACTION_VIEW on the url.
     */
    public static boolean canOpenDeepLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return !AppContext.get().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * The same as canOpenDeepLink, for a store link only: a market: url or a Play Store web link.
     */
    public static boolean canOpenMarketUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        boolean store = "market".equals(scheme)
                || (("http".equals(scheme) || "https".equals(scheme)) && "play.google.com".equals(uri.getHost()));
        return store && canOpenDeepLink(url);
    }
}
