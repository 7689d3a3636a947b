/*
 * upload runs get on a shared thread pool, then posts exactly one of onSuccess or onFailure to the
 * main looper, so callbacks may touch views. get can also be called directly from any background
 * thread that wants the bytes itself.
 */
package com.alberia.wrap.base.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends HTTP GET requests off the main thread and answers on it.
 */
public final class Uploader {

    public interface Callback {

        void onSuccess(byte[] resp);

        void onFailure(String response);
    }

    /**
     * A cached pool reuses idle threads and creates new ones without bound, so concurrent uploads
     * never queue behind one another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * The callback may be null, for a request whose answer nobody reads.
     */
    public static void upload(final String url, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                byte[] body = null;
                String error = null;
                try {
                    body = get(url);
                } catch (Exception e) {
                    error = e.toString();
                }
                // The request is still sent when there is no callback, which suits tracking calls;
                // only the delivery is skipped.
                if (callback == null) {
                    return;
                }
                final byte[] resp = body;
                final String reason = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A null body means get threw, because get returns an array even for an
                        // empty body; reason is then the exception's toString, which begins
                        // "java.io.IOException: HTTP 404" for a 404 answer.
                        if (resp != null) {
                            callback.onSuccess(resp);
                        } else {
                            callback.onFailure(reason);
                        }
                    }
                });
            }
        });
    }

    /**
     * The body of a 2xx answer; any other status is an IOException.
     */
    public static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            // Example: 204 passes and 301 fails, although HttpURLConnection follows same-protocol
            // redirects on its own before the status is read.
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            // Runs on both paths, after the stream is closed, so the connection is released even
            // when the status check throws.
            connection.disconnect();
        }
    }
}
