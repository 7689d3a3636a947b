/*
 * Drives one splash ad. The constructor creates the SplashAdView; init then binds an AdItem and
 * listener to it, wires the skip and click listeners, and starts a LOW-priority image fetch that
 * reports to ImageLoadCallback. Display starts in showAd once the image view has a window, either
 * right away or through AttachListener, and fires the impression tracking. The countdown runs on a
 * main-looper Handler that reposts message 9999 every second until the seconds run out. The
 * listener classes read this controller's public fields, so init must run before any of them fire.
 */
package com.alberia.wrap.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alberia.wrap.base.AppContext;
import com.alberia.wrap.core.ad.AdItem;
import com.alberia.wrap.core.ad.TrackUtil;
import com.alberia.wrap.core.image.ImageAction;
import com.alberia.wrap.core.image.ImageCallback;
import com.alberia.wrap.core.image.ImageLoader;
import com.alberia.wrap.core.image.MemoryPolicy;
import com.alberia.wrap.core.image.Request;
import com.alberia.wrap.core.image.RequestCreator;
import com.alberia.wrap.core.image.SketchImageView;
import com.alberia.wrap.core.image.Utils;

public final class SplashController {

    /**
     * Seconds left on the countdown. updateCountdown shows this value and decrements it on each
     * tick.
     */
    public int countdownSeconds = 0;// 倒计时

    public Context context;
    public SplashAdView adView;
    public TextView countdownView;

    public SketchImageView imageView;
    public SplashAdListener listener;
    public AdItem adItem;
    public String imageUrl;

    public SplashController(Context context) {
        this.context = context;
        // Stores the application context globally, and AdClickListener reads it back to launch
        // intents.
        AppContext.set(context.getApplicationContext());
        adView = new SplashAdView(context);
    }

    // Binds the ad to the views and prefetches its image.
    public void init(AdItem ad, SplashAdListener listener) {
        adItem = ad;
        imageUrl = ad.imgUrl;
        countdownSeconds = ad.countDown;
        this.listener = listener;
        countdownView = adView.findViewById(SplashAdView.COUNTDOWN_ID);
        countdownView.setOnClickListener(new SkipClickListener(this));
        imageView = adView.findViewById(SplashAdView.IMAGE_ID);
        // A non-null window token means the view is already attached, so display starts now
        // instead of waiting for the attach callback.
        if (imageView.getWindowToken() != null) {
            showAd();
        } else {
            attachListener = new AttachListener();
            imageView.addOnAttachStateChangeListener(attachListener);
        }
        imageView.setOnClickListener(new AdClickListener(this));

        RequestCreator creator = ImageLoader.with(context).load(imageUrl);
        ImageCallback callback = new ImageLoadCallback(this);
        long started = System.nanoTime();
        // Deferred requests are rejected before any work is done.
        if (creator.deferred) {
            throw new IllegalStateException("Fit cannot be used with fetch.");
        }
        if (creator.data.hasImage()) {
            // Only a request with no priority yet is raised to LOW; a priority set earlier is
            // kept.
            if (creator.data.priority == 0) {
                Request.Builder data = creator.data;
                int priority = ImageLoader.Priority.LOW;
                if (priority == 0) {
                    throw new IllegalArgumentException("Priority invalid.");
                }
                if (data.priority != 0) {
                    throw new IllegalStateException("Priority already set.");
                }
                data.priority = priority;
            }
            Request request = creator.createRequest(started);
            // The key is built from the request so the memory cache can be checked before any work
            // is queued.
            String key = Utils.createKey(request, new StringBuilder());
            // On a memory cache hit the callback runs synchronously and no action is submitted.
            if (MemoryPolicy.shouldReadFromMemoryCache(creator.memoryPolicy)
                    && creator.imageLoader.quickMemoryCacheCheck(key) != null) {
                if (creator.imageLoader.loggingEnabled) {
                    Utils.log("Main", "completed", request.plainId(), "from " + ImageLoader.LoadedFrom.MEMORY);
                }
                callback.onSuccess();
                return;
            }
            ImageAction action = new ImageAction(creator.imageLoader, request, creator.memoryPolicy,
                    creator.networkPolicy, creator.tag, key, callback);
            creator.imageLoader.submit(action);
        }
    }

    /**
     * Starts the ad once the image view is attached to a window, and unregisters itself on detach.
     */
    public final class AttachListener implements View.OnAttachStateChangeListener {

        private AttachListener() {
        }

        public void onViewAttachedToWindow(View v) {
            if (v.getWindowToken() != null) {
                showAd();
            }
        }

        public void onViewDetachedFromWindow(View v) {
            // The field is cleared after removal, so a second detach does nothing.
            if (attachListener != null) {
                try {
                    v.removeOnAttachStateChangeListener(attachListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                attachListener = null;
            }
        }
    }

    public AttachListener attachListener;

    public final void showAd() {
        updateCountdown();
        TrackUtil.track(adItem.impTrack);
        if (listener != null) {
            listener.onAdShowed();
        }
    }

    /**
     * Each call shows the remaining seconds and schedules the next call one second later. A
     * countdown of 3 shows 3, 2 and 1, then the plain label and onAdTimeOver about three seconds
     * after showAd. A countdown of 0 or less ends at once.
     */
    final void updateCountdown() {
        if (countdownSeconds > 0) {
            countdownView.setText("跳过" + countdownSeconds);
            countdownSeconds--;
            handler.sendEmptyMessageDelayed(9999, 1000);
        } else {
            countdownView.setText("跳过");
            if (listener != null) {
                listener.onAdTimeOver();
            }
        }
    }

    /**
     * Bound to the main looper, so updateCountdown touches views on the UI thread whatever thread
     * created the controller.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            updateCountdown();
        }
    };

}
