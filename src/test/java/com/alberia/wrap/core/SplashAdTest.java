/*
 * Drives the splash ad end to end against a local HttpServer. Tests put bodies into pages and load
 * or init an ad the way an app does. They then idle the main looper and move its clock to check
 * the listener's events, the countdown text, the paths the server saw and the activity a click
 * started.
 */
package com.alberia.wrap.core;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alberia.wrap.base.net.Uploader;
import com.alberia.wrap.core.ad.AdItem;
import com.alberia.wrap.core.ad.AdLoadCallback;
import com.alberia.wrap.core.image.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    /**
     * pages and requests are touched by the server's threads as well as the test thread, hence the
     * concurrent collections; events is written only by the listener, which runs while this thread
     * idles the looper.
     */
    final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    final List<String> requests = new CopyOnWriteArrayList<>();
    final List<String> events = new ArrayList<>();
    SplashAdView loaded;
    HttpServer server;
    Activity activity;

    final SplashAdListener listener = new SplashAdListener() {
        public void onViewAdLoaded(SplashAdView view) {
            loaded = view;
            events.add("loaded");
        }

        public void onLoadError(String msg) {
            events.add("error " + msg);
        }

        public void onAdShowed() {
            events.add("showed");
        }

        public void onAdClicked() {
            events.add("clicked");
        }

        public void onAdSkip() {
            events.add("skip");
        }

        public void onAdTimeOver() {
            events.add("timeover");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 binds a free port each time, so the urls, and the image cache keys made from
        // them, differ between tests.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = pages.get(path);
            // A missing page is a 404 with length -1, which tells HttpServer to send no body; any
            // other page is sent with its exact length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A 4×2 red PNG served at /img.png; tests check for width 4 and height 2 to tell that the
        // decoded image is this one.
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        pages.put("/img.png", png.toByteArray());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    String ad(String img, String fields) {
        // One-ad response with the given image url and tracking at /imp and /clk; fields is
        // spliced in after these and must start with a comma, as in ",\"count_down\":3".
        return "{\"status\":0,\"ad_list\":[{\"img_url\":\"" + img + "\",\"imp_track\":\"" + url("/imp")
                + "\",\"clk_track\":\"" + url("/clk") + "\"" + fields + "}]}";
    }

    void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s; on timeout it returns silently and leaves the
        // failure to the assertion that follows.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Serves body (404 when null) as the ad and loads it as an app does; the listener's answer. */
    String load(String body) throws InterruptedException {
        if (body == null) {
            pages.remove("/ad");
        } else {
            pages.put("/ad", body.getBytes(UTF_8));
        }
        int before = events.size();
        Uploader.upload(url("/ad"), new AdLoadCallback(listener, activity));
        // Waits for the first new event, which is the one this load caused, since events only
        // grows between clears.
        await(() -> events.size() > before);
        return events.get(events.size() - 1);
    }

    void tick(int seconds) {
        // Runs everything due within the next seconds of the looper's clock, such as one countdown
        // step per second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    TextView countdown() {
        return loaded.findViewById(SplashAdView.COUNTDOWN_ID);
    }

    @Test
    public void loadsAnAdAndReportsEachError() throws Exception {
        // One load per outcome: a served ad with its image loads; a 404 gives Network Error; an
        // empty body gives Server Data Error; a nonzero status gives its msg; an ad without an
        // image gives Empty Data Error; a missing image gives the image failure; a non-object ad
        // gives Unknown Error.
        assertEquals("loaded", load(ad(url("/img.png"), "")));
        assertEquals("error Network Error", load(null));
        assertEquals("error Server Data Error", load(""));
        assertEquals("error no fill", load("{\"status\":1,\"msg\":\"no fill\"}"));
        assertEquals("error Empty Data Error", load("{\"status\":0,\"ad_list\":[{\"img_url\":\"\"}]}"));
        assertEquals("error Image load failed.", load(ad(url("/missing.png"), "")));
        assertEquals("error Unknown Error", load("{\"status\":0,\"ad_list\":[1]}"));
    }

    @Test
    public void showsTheAdOnceAttachedAndCountsDown() throws Exception {
        load(ad(url("/img.png"), ",\"count_down\":3"));
        // Until the view is attached the countdown text stays empty.
        assertEquals("", countdown().getText().toString());
        activity.setContentView(loaded);
        // Attaching shows the ad, which fires showed and the impression request; waiting for /imp
        // gives both time to happen.
        await(() -> requests.contains("/imp"));
        assertEquals(List.of("loaded", "showed"), events);
        assertEquals("跳过3", countdown().getText().toString());
        tick(1);
        assertEquals("跳过2", countdown().getText().toString());
        tick(1);
        assertEquals("跳过1", countdown().getText().toString());
        tick(1);
        // At zero the text loses its number and timeover is reported.
        assertEquals("跳过", countdown().getText().toString());
        assertEquals(List.of("loaded", "showed", "timeover"), events);

        // Detaching and re-attaching after the end starts no new countdown: five more seconds add
        // no event.
        activity.setContentView(new FrameLayout(activity));
        activity.setContentView(loaded);
        tick(5);
        assertEquals(List.of("loaded", "showed", "timeover"), events);

        // already attached at init, no countdown: shown and timed over at once
        events.clear();
        SplashController controller = new SplashController(activity);
        activity.setContentView(controller.adView);
        controller.init(new AdItem(new JSONObject("{\"count_down\":0}")), listener);
        // With count_down 0 and the view already attached at init, timeover comes before showed.
        assertEquals(List.of("timeover", "showed"), events);
    }

    @Test
    public void skipStopsTheCountdown() throws Exception {
        load(ad(url("/img.png"), ",\"count_down\":3"));
        activity.setContentView(loaded);
        countdown().performClick();
        // Skipping freezes the countdown: five seconds later the text still shows 3, and skip is
        // the last event, with no timeover.
        tick(5);
        assertEquals(List.of("loaded", "showed", "skip"), events);
        assertEquals("跳过3", countdown().getText().toString());
    }

    void handles(String pkg, String scheme) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // Makes the package manager resolve ACTION_VIEW for the scheme to pkg's activity, which
        // DeviceUtil's checks then find.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Clicks an ad of the landing type and click url; the intent it started, or null. */
    Intent click(int landingType, String clickUrl) throws Exception {
        events.clear();
        requests.clear();
        SplashController controller = new SplashController(activity);
        // The click must cause exactly one request, /clk, and one clicked event; final_url is the
        // landing a deep link falls back to.
        controller.init(new AdItem(new JSONObject(ad("", ",\"landing_type\":" + landingType + ",\"click_url\":\""
                + clickUrl + "\",\"final_url\":\"https://final.example/\"")).getJSONArray("ad_list").getJSONObject(0)), listener);
        controller.imageView.performClick();
        await(() -> requests.contains("/clk"));
        assertEquals(List.of("/clk"), requests);
        assertEquals(List.of("clicked"), events);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Robolectric records started activities; this pops the next one, or null when the click
        // started none.
        return app.getNextStartedActivity();
    }

    @Test
    public void clickOpensTheLandingByTypeAndTracks() throws Exception {
        // market and https for the store package, https for a browser and app for an app, so each
        // landing type finds a handler.
        handles("com.android.vending", "market");
        handles("com.android.vending", "https");
        handles("com.browser", "https");
        handles("com.app", "app");

        Intent store = click(AdItem.APP_MARKET_LINK_JUMP, "market://details?id=com.app");
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=com.app", store.getDataString());
        // A store-type ad whose url is neither market: nor on play.google.com starts nothing, even
        // though https has handlers.
        assertNull(click(AdItem.APP_MARKET_LINK_JUMP, "https://web.example/app"));
        assertEquals("https://play.google.com/store/apps/details?id=com.app",
                click(AdItem.APP_MARKET_LINK_JUMP, "https://play.google.com/store/apps/details?id=com.app").getDataString());
        assertEquals("https://web.example/", click(AdItem.WEBPAGE_LINK_JUMP, "https://web.example/").getDataString());
        assertEquals("app://open", click(AdItem.DEEPLINK_JUMP, "app://open").getDataString());
        // A deep link that no activity handles falls back to final_url.
        assertEquals("https://final.example/", click(AdItem.DEEPLINK_JUMP, "none://open").getDataString());
        // Landing type 3 opens nothing.
        assertNull(click(3, "https://web.example/"));
    }

    @Test
    public void showsTheImageFromHttpAndDataUrls() throws Exception {
        String img = url("/img.png");
        SplashController controller = new SplashController(activity);
        controller.init(new AdItem(new JSONObject("{\"img_url\":\"" + img + "\"}")), listener);
        await(() -> !events.isEmpty());
        // The cache key is the url itself, and the bitmap shown is the very one cached.
        Bitmap cached = ImageLoader.with(activity).quickMemoryCacheCheck(img);
        assertEquals(4, cached.getWidth());
        assertSame(cached, ((BitmapDrawable) controller.imageView.getDrawable()).getBitmap());
        // a second ad with the same image is shown from the memory cache, at once
        new SplashController(activity).init(new AdItem(new JSONObject("{\"img_url\":\"" + img + "\"}")), listener);
        // No await was needed: a cache hit reports loaded within init, and the server saw /img.png
        // only once.
        assertEquals(List.of("loaded", "loaded"), events);
        assertEquals(List.of("/img.png"), requests);

        events.clear();
        controller = new SplashController(activity);
        // A data url made from the same PNG is decoded without any request; height 2 shows it is
        // that image, and the view's drawable field holds what is displayed.
        controller.init(new AdItem(new JSONObject("{\"img_url\":\"data:image/png;base64,"
                + Base64.encodeToString(pages.get("/img.png"), Base64.NO_WRAP) + "\"}")), listener);
        await(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);
        assertEquals(2, ((BitmapDrawable) controller.imageView.getDrawable()).getBitmap().getHeight());
        assertSame(controller.imageView.drawable, controller.imageView.getDrawable());
    }
}
