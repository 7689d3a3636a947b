/*
 * Builds the splash ad layout in code: a full-size image view that crops to fill, with a countdown
 * label pinned to the top end side above it. The children get fixed ids so SplashController can
 * find them with findViewById after construction.
 */
package com.alberia.wrap.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alberia.wrap.core.image.SketchImageView;

public class SplashAdView extends FrameLayout {

    /**
     * The ids are set programmatically, not from resources, and SplashController.init uses them to
     * look up the two children.
     */
    public static final int IMAGE_ID = 1;
    public static final int COUNTDOWN_ID = 2;

    public SplashAdView(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);

        // The countdown box is 70x30dp with a 30dp top margin and a 10dp end margin; at density
        // 2.0 that is 140x60px.
        int tenDp = dip2px(context, 10);

        SketchImageView adImageView = new SketchImageView(context);
        adImageView.setId(IMAGE_ID);
        adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams fp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The image is added first so the countdown label, added later, draws on top of it.
        addView(adImageView, fp);

        TextView countdownView = new TextView(context);
        countdownView.setId(COUNTDOWN_ID);
        countdownView.setTextColor(Color.WHITE);
        countdownView.setTextSize(16);
        countdownView.setBackgroundColor(Color.DKGRAY);
        countdownView.setGravity(Gravity.CENTER);
        LayoutParams clp = new LayoutParams(tenDp * 7, tenDp * 3);
        clp.setMargins(0, tenDp * 3, tenDp, 0);
        // END gravity pins the label to the end side of the frame, and the top margin moves it
        // down from the top edge.
        clp.gravity = Gravity.END;
        addView(countdownView, clp);

    }

    /**
     * Converts dp to pixels, adding 0.5 before truncating to round: 10dp at density 2.75 is 27.5 +
     * 0.5 = 28.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
