/*
 * Stand-in for the ad SDK's ExchangeAdRequester, the exchange source of the vendored
 * InterstitialAdLoader. Ads are not rebuilt: every request finds no ad and tells the listener at
 * once.
 */
package com.rentanix.adlib.exad;

import android.content.Context;

public class ExchangeAdRequester {

    public boolean houseAd = false;
    public int loadMode = 0;
    public String mediaKey = null;
    public ExchangeAdListener adListener = null;

    public ExchangeAdRequester(Context context) {
    }

    public void loadAd(int adType) {
        if (adListener != null) {
            adListener.onError(200);
        }
    }

    public void loadAd(int adType, int width, int height) {
        loadAd(adType);
    }
}
