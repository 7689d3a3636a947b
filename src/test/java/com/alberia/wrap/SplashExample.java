/*
 * Runs a whole splash ad by hand under Robolectric. It loads the ad through Uploader and
 * AdLoadCallback, waits for the listener, attaches the view and optionally clicks it. It then
 * advances the clock until the ad ends, printing each listener event and each countdown change.
 * Robolectric's main looper does not run by itself, so every wait both sleeps, which lets the
 * network threads work, and idles the looper, which delivers the posted callbacks on this test
 * thread.
 */
package com.alberia.wrap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.alberia.wrap.base.net.Uploader;
import com.alberia.wrap.core.SplashAdListener;
import com.alberia.wrap.core.SplashAdView;
import com.alberia.wrap.core.ad.AdLoadCallback;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: an app's splash screen under Robolectric, against the ad server at -Dad.url (the
 * stand-in in stubs/, see the README). -Dclick=ad taps the ad once it shows, -Dclick=skip the
 * countdown box.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashExample {

    SplashAdView view;
    /**
     * view and done are set by listener callbacks, which run on this thread when the looper is
     * idled here.
     */
    boolean done;

    @Test
    public void run() throws Exception {
        String adUrl = System.getProperty("ad.url", "http://localhost:8080/ad");
        String click = System.getProperty("click", "");
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the device has a web browser
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        // A VIEW handler for http and https lets DeviceUtil's package-manager query find an
        // activity for web links, so a web landing page can be started.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);

        Uploader.upload(adUrl, new AdLoadCallback(new SplashAdListener() {
            public void onViewAdLoaded(SplashAdView adView) {
                print("onViewAdLoaded");
                view = adView;
            }

            public void onLoadError(String msg) {
                print("onLoadError: " + msg);
                done = true;
            }

            public void onAdShowed() {
                print("onAdShowed");
            }

            public void onAdClicked() {
                print("onAdClicked");
                // Robolectric records started activities instead of launching them; this takes the
                // one the click started, if there is one.
                Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
                print("started: " + (started == null ? "nothing" : started.getAction() + " " + started.getDataString()
                        + (started.getPackage() == null ? "" : " in " + started.getPackage())));
            }

            public void onAdSkip() {
                print("onAdSkip");
                done = true;
            }

            public void onAdTimeOver() {
                print("onAdTimeOver");
                done = true;
            }
        }, activity));

        // Up to 100 rounds of 100 ms, about 10 s, for the load to end in a view or an error.
        for (int i = 0; i < 100 && view == null && !done; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer from " + adUrl, view != null || done);
        if (view != null) {
            TextView countdown = (TextView) view.findViewById(SplashAdView.COUNTDOWN_ID);
            countdown.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    print("countdown: " + s);
                }
            });
            activity.setContentView(view);
            if (click.equals("ad")) {
                // Clicking the image reports onAdClicked and prints the landing it started;
                // clicking the countdown reports onAdSkip, which ends the run.
                view.findViewById(SplashAdView.IMAGE_ID).performClick();
            } else if (click.equals("skip")) {
                countdown.performClick();
            }
        }
        while (!done) {
            Thread.sleep(1000);
            // Each round moves the looper's clock one second, the countdown's step, until skip,
            // time over or an error sets done.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // the tracking requests go on in the background
        Thread.sleep(1000);
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }
}
