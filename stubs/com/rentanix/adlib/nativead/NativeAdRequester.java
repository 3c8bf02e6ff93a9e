/*
 * Stand-in for the ad SDK's NativeAdRequester, the native interstitial source of the vendored
 * InterstitialAdLoader. Ads are not rebuilt: every request finds no ad and tells the listener at once.
 */
package com.rentanix.adlib.nativead;

import android.content.Context;

public class NativeAdRequester {

    public boolean houseAd = false;
    public int loadMode = 0;
    public String mediaKey = null;
    public AdLoadListener adListener = null;

    public NativeAdRequester(Context context) {
    }

    public void loadAd(boolean useCache) {
        if (adListener != null) {
            adListener.onError(200);
        }
    }
}
