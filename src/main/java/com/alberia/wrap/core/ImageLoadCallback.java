/*
 * Receives the result of the image prefetch started by SplashController.init and puts the image
 * into the ad view. Data URIs are decoded here directly from Base64, while other URLs are handed
 * back to ImageLoader to load into the view. Either way the listener then gets onViewAdLoaded with
 * the ad view; on error it gets onLoadError instead.
 */
package com.alberia.wrap.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.alberia.wrap.core.image.ImageCallback;
import com.alberia.wrap.core.image.ImageLoader;
import com.alberia.wrap.core.image.SketchImageView;

public final class ImageLoadCallback implements ImageCallback {

    final SplashController controller;

    public ImageLoadCallback(SplashController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess() {
        SketchImageView view = controller.imageView;
        String url = controller.imageUrl;
        // Inline "data:image/" URLs carry the pixels themselves, so they are decoded here instead
        // of fetched.
        if (url.startsWith("data:image/")) {
            String base64Data = SketchImageView.getBase64Data(url);
            BitmapDrawable drawable;
            // An empty payload or undecodable bytes leave drawable null, which clears the image
            // instead of reporting an error.
            if (TextUtils.isEmpty(base64Data)) {
                drawable = null;
            } else {
                byte[] bytes = Base64.decode(base64Data, Base64.NO_WRAP);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    drawable = null;
                } else {
                    Resources system = Resources.getSystem();
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(system, bitmap);
                    DisplayMetrics displayMetrics = system.getDisplayMetrics();
                    // applyDimension with DIP multiplies xdpi by density, so xdpi 320 at density
                    // 2.0 gives a target density of 640.
                    bitmapDrawable.setTargetDensity((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, displayMetrics.xdpi, displayMetrics));
                    drawable = bitmapDrawable;
                }
            }
            view.drawable = drawable;
            view.setImageDrawable(view.drawable);
        } else {
            ImageLoader.with(view.getContext()).load(url).into(view, null);
        }
        // Reached from both branches, once the image has been set or its load into the view has
        // been requested.
        if (controller.listener != null) {
            controller.listener.onViewAdLoaded(controller.adView);
        }
    }

    @Override
    public void onError() {
        if (controller.listener != null) {
            controller.listener.onLoadError("Image load failed.");
        }
    }
}
