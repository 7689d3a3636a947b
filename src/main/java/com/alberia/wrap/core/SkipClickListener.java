/*
 * Ends the countdown when the user taps the countdown label: notifies onAdSkip and drops the
 * pending tick, so no further updates or onAdTimeOver follow.
 */
package com.alberia.wrap.core;

import android.view.View;

public final class SkipClickListener implements View.OnClickListener {

    final SplashController controller;

    public SkipClickListener(SplashController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (controller.listener != null) {
            controller.listener.onAdSkip();
        }

        // Message 9999 is the one-second tick that SplashController.updateCountdown posts.
        if (controller.handler.hasMessages(9999)) {
            controller.handler.removeMessages(9999);
        }
    }
}
