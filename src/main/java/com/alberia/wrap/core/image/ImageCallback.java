/*
 * Result of an image load: onSuccess once the bitmap is available, onError when there is none.
 */
package com.alberia.wrap.core.image;

public interface ImageCallback {

    void onSuccess();

    void onError();
}
