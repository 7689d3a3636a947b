/*
 * Callbacks through which the splash ad reports loading, display, click, skip and countdown end to
 * the host.
 */
package com.alberia.wrap.core;

public interface SplashAdListener {

    void onViewAdLoaded(SplashAdView view);

    void onLoadError(String msg);

    void onAdShowed();

    void onAdClicked();

    void onAdSkip();

    void onAdTimeOver();

}
