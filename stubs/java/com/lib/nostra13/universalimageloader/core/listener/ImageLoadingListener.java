// Stand-in for the app's own copy of Universal Image Loader (com.lib.nostra13), handing the work to the real 1.9.5: ImageLoadingListener.
package com.lib.nostra13.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.lib.nostra13.universalimageloader.core.assist.FailReason;

public interface ImageLoadingListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
