/*
 * Receives the result of loading the banner image into an AdlibAdBannerRtb, then either shows the
 * banner or closes it. On success it checks that the loaded view is still the banner's current
 * image and stops the banner's pending handler work. It then asks PlatformManager to accept the
 * view, shows it and fires the impression and tracking requests. A null bitmap, a missing image
 * view, a rejected view or a failed load all end in rtb.close(), which reports failure to the
 * banner.
 */
package com.rentanix.adlib.platform.banner.ads;

import android.graphics.Bitmap;
import android.view.View;

import com.rentanix.adlib.auil.core.assist.FailReason;
import com.rentanix.adlib.auil.core.listener.ImageLoadingListener;
import com.rentanix.adlib.platform.PlatformManager;
import com.rentanix.adlib.util.HttpRequest;
import com.rentanix.adlib.util.LogUtil;

public final class BannerImageListener implements ImageLoadingListener {

    final AdlibAdBannerRtb rtb;

    public BannerImageListener(AdlibAdBannerRtb rtb) {
        this.rtb = rtb;
    }

    @Override
    public final void onLoadingStarted() {
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        LogUtil.getInstance().debug(getClass(), "onLoadingComplete - imagUri : " + imageUri + ", loadedImage : " + bitmap);

        if(bitmap == null) {
            rtb.close();
            return;
        }
        try {
            if (rtb.imageRef == null || rtb.imageRef.get() == null) {
                rtb.close();
            } else {
                // A load that finished for some other view is stale and is ignored without
                // closing, because the banner now holds a different image view.
                if (rtb.imageRef.get() != view) {
                    return;
                }

                // Pending handler callbacks are dropped before the view is added, so they cannot
                // fire after this point even if addBannerView then rejects the view.
                if (rtb.handler != null) {
                    rtb.handler.removeCallbacksAndMessages(null);
                    rtb.handler = null;
                }

                if (rtb.imageRef != null && rtb.imageRef.get() !=null) {
                    boolean addView = PlatformManager.getInstance().addBannerView(rtb, rtb.banner);
                    if (addView) {
                        rtb.imageRef.get().setVisibility(View.VISIBLE);

                        rtb.banner.setAdMode(4);
                        rtb.banner.showView(rtb);

                        // send tracking requests
                        if (rtb.nativeCommon != null) {
                            if (rtb.nativeCommon.impressionUrl != null) {
                                new HttpRequest().send(rtb.nativeCommon.impressionUrl, null, HttpRequest.HttpMethod.GET);
                            }
                        }

                        // Both tracking calls are fire-and-forget GET requests, sent only after
                        // the view was accepted and shown.
                        if (rtb.nativeCommon != null && rtb.nativeCommon.trackingUrl != null) {
                            new HttpRequest().send(rtb.nativeCommon.trackingUrl, null, HttpRequest.HttpMethod.GET);
                        }
                    } else {
                        rtb.close();
                        return;
                    }
                } else {
                    rtb.close();
                }
            }
        } catch (Exception e) {/* DO NOTHING */}
    }

    @Override
    public final void onLoadingCancelled(String imageUri) {
        LogUtil.getInstance().debug(getClass(), "onLoadingCancelled - imagUri : " + imageUri);
    }

    @Override
    public final void onLoadingFailed(String imageUri, FailReason failReason) {
        LogUtil.getInstance().debug(getClass(), "onLoadingFailed - imagUri : " + imageUri + ", failReason : " + failReason.type);
        rtb.close();
    }
}
