/*
 * Stand-in for the ad SDK's DravibexAdRequester, the 3D ad source of the vendored InterstitialAdLoader.
 * Ads are not rebuilt: every request finds no ad and tells the listener at once.
 */
package com.rentanix.adlib.dravibex;

import android.content.Context;

public class DravibexAdRequester {

    public boolean houseAd = false;
    public int loadMode = 0;
    public String mediaKey = null;
    public DravibexAdListener adListener = null;

    public DravibexAdRequester(Context context) {
    }

    public void loadAd(int adType) {
        if (adListener != null) {
            adListener.onError(200);
        }
    }
}
