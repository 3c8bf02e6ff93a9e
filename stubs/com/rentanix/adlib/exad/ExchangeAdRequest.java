/*
 * Stand-in for the ad SDK's ExchangeAdRequest, the exchange source of the vendored
 * InterstitialRequest. Ads are not rebuilt: every request finds no ad and tells the listener at
 * once.
 */
package com.rentanix.adlib.exad;

import android.content.Context;

public class ExchangeAdRequest {

    public int exchangeMode = 0;
    public boolean houseAd = false;
    public String mediaKey = null;
    public ExchangeAdListener exchangeListener = null;

    public ExchangeAdRequest(Context context) {
    }

    public void loadAd(int adType) {
        if (exchangeListener != null) {
            exchangeListener.onError(200);
        }
    }
}
