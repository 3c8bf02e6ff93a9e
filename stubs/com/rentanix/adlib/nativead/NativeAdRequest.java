/*
 * Stand-in for the ad SDK's NativeAdRequest, the native interstitial source of the vendored
 * InterstitialRequest. Ads are not rebuilt: every request finds no ad and tells the listener at once.
 */
package com.rentanix.adlib.nativead;

import android.content.Context;

public class NativeAdRequest {

    public boolean houseAd = false;
    public int loadMode = 0;
    public String mediaKey = null;
    public AdLoadListener adLoadListener = null;

    public NativeAdRequest(Context context) {
    }

    public void loadAd(boolean useCache) {
        if (adLoadListener != null) {
            adLoadListener.onError(200);
        }
    }
}
