package com.rentanix.adlib.platform.interstitial.match;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.rentanix.adlib.auil.core.listener.SimpleImageLoadingListener;

final class NativeVideoIconLoadingListener
  extends SimpleImageLoadingListener
{
  final AdlibIntersMatchParentNativeVideo nativeVideo;
  /**
   * Icon view fixed at construction; every completed load shows this same view.
   */
  private final ImageView imageViewIcon;

  NativeVideoIconLoadingListener(AdlibIntersMatchParentNativeVideo nativeVideo, ImageView imageViewIcon)
  {
    super();
    this.nativeVideo = nativeVideo;
    this.imageViewIcon = imageViewIcon;
  }
  
  // Shows the image view once its image has finished loading.
  @Override
  public final void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedBitmap)
  {
    // The loaded bitmap and view arguments are ignored, so only the icon's visibility changes.
    this.imageViewIcon.setVisibility(View.VISIBLE);
  }
}
