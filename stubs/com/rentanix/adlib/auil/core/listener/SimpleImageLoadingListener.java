/*
 * Stand-in for the ad SDK's bundled image loader's SimpleImageLoadingListener, which the vendored
 * NativeVideoIconLoadingListener extends. Ads are not rebuilt: no image is ever loaded.
 */
package com.rentanix.adlib.auil.core.listener;

import android.graphics.Bitmap;
import android.view.View;

public class SimpleImageLoadingListener {

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }
}
