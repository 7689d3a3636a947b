/*
 * Immutable image request built from a Builder's url and a start time, with an id unique within
 * the process for log lines.
 */
package com.alberia.wrap.core.image;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

public final class Request {

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /**
     * Ids start at 1 and rise with each Request, so plainId gives "[R1]", "[R2]" and so on; a
     * request made only to find a cache hit still uses one.
     */
    private final int id = NEXT_ID.incrementAndGet();
    public final String url;
    /**
     * System.nanoTime() when the request was created.
     */
    public final long started;

    Request(Builder builder, long started) {
        url = builder.url;
        this.started = started;
    }

    public String plainId() {
        return "[R" + id + "]";
    }

    public static final class Builder {

        final String url;
        public int priority;

        Builder(String url) {
            this.url = url;
        }

        public boolean hasImage() {
            return !TextUtils.isEmpty(url);
        }
    }
}
