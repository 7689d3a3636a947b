/*
 * Writes a throwable's full stack trace to the error log under one fixed tag.
 */
package com.alberia.wrap.base;

import android.util.Log;

public final class Log2 {

    private static final String TAG = "wrap";

    public static void logError(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }
}
