/*
 * ImageView with a public drawable field and the payload extraction that ImageAction uses for data
 * urls.
 */
package com.alberia.wrap.core.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class SketchImageView extends ImageView {

    /**
     * The drawable decoded from a data url, as set by ImageLoadCallback.
     */
    public Drawable drawable;

    public SketchImageView(Context context) {
        super(context);
    }

    /**
     * The payload of a data:image/...;base64, url: the part after "base64,", or "" without one.
     */
    public static String getBase64Data(String url) {
        // Example: "data:image/png;base64,abc" gives "abc"; the first "base64," found is the one
        // used.
        int start = url.indexOf("base64,");
        return start < 0 ? "" : url.substring(start + "base64,".length());
    }
}
