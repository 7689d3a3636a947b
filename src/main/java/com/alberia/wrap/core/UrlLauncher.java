/*
 * Opens a URL with an ACTION_VIEW intent in a new task. It does nothing when no activity can
 * handle the intent, and logs any exception thrown while building or starting it.
 */
package com.alberia.wrap.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alberia.wrap.base.Log2;

public final class UrlLauncher {
    static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null)
                context.startActivity(intent);
        } catch (Exception e) {
            Log2.logError(e);
        }
    }
}
