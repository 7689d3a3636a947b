/*
 * Process-wide holder for one Context; set must run before any caller of get, such as DeviceUtil,
 * or get returns null.
 */
package com.alberia.wrap.base;

import android.content.Context;

/**
 * Holds the application context, so that code with no context of its own can start activities.
 */
public final class AppContext {

    private static Context context;

    public static Context get() {
        return context;
    }

    public static void set(Context appContext) {
        context = appContext;
    }
}
