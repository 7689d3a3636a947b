/*
 * Handles the ad server reply: parses it with AdResponse, checks the status, takes the first ad,
 * then creates a SplashController and calls init to show it. Each failure path sends onLoadError,
 * for unparseable data, a non-zero status (passing the server's message), an empty list, any
 * thrown error, or a network failure.
 */
package com.alberia.wrap.core.ad;

import android.content.Context;

import com.alberia.wrap.base.Log2;
import com.alberia.wrap.base.net.Uploader;
import com.alberia.wrap.core.SplashAdListener;
import com.alberia.wrap.core.SplashController;

public final class AdLoadCallback implements Uploader.Callback {

    final SplashAdListener listener;
    final Context context;

    public AdLoadCallback(SplashAdListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onSuccess(byte[] resp) {

        try {
            // The bytes are decoded with the platform default charset.
            String data = new String(resp);
            AdResponse adResponse = AdResponse.parse(data);
            if (adResponse == null) {
                if (listener != null) {
                    listener.onLoadError("Server Data Error");
                }
                return;
            }

            if (adResponse.status != 0) {
                if (listener != null) {
                    listener.onLoadError(adResponse.message);
                }
                return;
            }

            AdItem ad = null;

            // Only the first ad is used. AdResponse already dropped items without an image, so
            // this is the first ad that has one.
            if (adResponse.adList != null && adResponse.adList.size() > 0) {
                ad = adResponse.adList.get(0);
            }
            if (ad == null) {
                if (listener != null) {
                    listener.onLoadError("Empty Data Error");
                }
                return;
            }

            new SplashController(context).init(ad, listener);
        } catch (Throwable e) {
            Log2.logError(e);
            if (listener != null) {
                listener.onLoadError("Unknown Error");
            }
        }
    }

    @Override
    public void onFailure(String response) {
        if (listener != null) {
            listener.onLoadError("Network Error");
        }
    }
}
