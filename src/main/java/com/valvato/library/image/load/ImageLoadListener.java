/*
 * Callback pair for a displayed image: the loaded bitmap on success, or a bare failure notice.
 */
package com.valvato.library.image.load;

import android.graphics.Bitmap;

/**
 * Told how a displayed image load ended.
 */
public interface ImageLoadListener {

    void onLoadSuccess(Bitmap bitmap);

    void onLoadFailed();
}
