/*
 * Handles a tap on the ad image. It reads the ad bound to the shared SplashController and opens
 * its destination according to landingType. Market links go to a store package, web links go
 * through UrlLauncher, and deep links fall back to finalUrl when they cannot be opened. After the
 * switch it fires the click tracking URL and calls onAdClicked for every landing type, including
 * unknown ones that open nothing.
 */
package com.alberia.wrap.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alberia.wrap.base.AppContext;
import com.alberia.wrap.base.DeviceUtil;
import com.alberia.wrap.base.Log2;
import com.alberia.wrap.core.ad.AdItem;
import com.alberia.wrap.core.ad.TrackUtil;

public final class AdClickListener implements View.OnClickListener {

    final SplashController controller;

    public AdClickListener(SplashController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {

        AdItem ad = controller.adItem;
        Context context = AppContext.get();

        // Landing types 1, 2 and 4 are handled. Any other value skips navigation but still reaches
        // the tracking below.
        switch (ad.landingType) {
            case AdItem.APP_MARKET_LINK_JUMP: {
                try {
                    if (DeviceUtil.canOpenMarketUrl(ad.clickUrl)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.clickUrl));
                        intent.setPackage("com.android.vending");
                        // NEW_TASK lets startActivity run from a non-Activity context, which is
                        // what AppContext holds once SplashController stores the application
                        // context there.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // A null from resolveActivity means no installed activity accepts the
                        // intent, so startActivity is skipped instead of throwing.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    Log2.logError(e);
                }
                break;
            }
            case AdItem.WEBPAGE_LINK_JUMP: {
                UrlLauncher.openUrl(context, ad.clickUrl);
                break;
            }
            case AdItem.DEEPLINK_JUMP: {
                try {
                    if (DeviceUtil.canOpenDeepLink(ad.clickUrl)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.clickUrl));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                            // Breaking here skips the finalUrl fallback. Only a deep link that
                            // resolved and started leaves early; a failed check, a null resolution
                            // or an exception all drop through to the fallback.
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log2.logError(e);
                }
                // the deep link could not be opened, fall back to the landing page
                UrlLauncher.openUrl(context, ad.finalUrl);
                break;
            }
            default:
                break;
        }

        TrackUtil.track(controller.adItem.clkTrack);
        if (controller.listener != null) {
            controller.listener.onAdClicked();
        }
    }
}
