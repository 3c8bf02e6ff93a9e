package com.rentanix.adlib.platform.interstitial.match;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.rentanix.adlib.auil.core.listener.SimpleImageLoadingListener;

final class AdlibIntersMatchParentNativeVideo$2
  extends SimpleImageLoadingListener
{
  final AdlibIntersMatchParentNativeVideo this$0;
  /**
   * Icon view fixed at construction; every completed load shows this same view.
   */
  private final ImageView val$imageViewIcon;

  AdlibIntersMatchParentNativeVideo$2(AdlibIntersMatchParentNativeVideo paramAdlibIntersMatchParentNativeVideo, ImageView paramImageView)
  {
    super();
    this.this$0 = paramAdlibIntersMatchParentNativeVideo;
    this.val$imageViewIcon = paramImageView;
  }
  
  // Shows the image view once its image has finished loading.
  @Override
  public final void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedBitmap)
  {
    // 0 is View.VISIBLE; the loaded bitmap and view arguments are ignored, so only the icon's
    // visibility changes.
    this.val$imageViewIcon.setVisibility(0);
  }
}
