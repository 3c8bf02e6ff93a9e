/*
 * Stand-in for the ad SDK's bundled image loader's listener interface, as the vendored
 * BannerImageListener implements it. Ads are not rebuilt.
 */
package com.rentanix.adlib.auil.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.rentanix.adlib.auil.core.assist.FailReason;

public interface ImageLoadingListener {

    void onLoadingStarted();

    void onLoadingComplete(String imageUri, View view, Bitmap bitmap);

    void onLoadingCancelled(String imageUri);

    void onLoadingFailed(String imageUri, FailReason failReason);
}
