/*
 * Stand-in for the ad SDK's DravibexAdRequest, the 3D ad source of the vendored InterstitialRequest.
 * Ads are not rebuilt: every request finds no ad and tells the listener at once.
 */
package com.rentanix.adlib.dravibex;

import android.content.Context;

public class DravibexAdRequest {

    public boolean houseAd = false;
    public int loadMode = 0;
    public String mediaKey = null;
    public DravibexAdListener dravibexListener = null;

    public DravibexAdRequest(Context context) {
    }

    public void loadAd(int adType) {
        if (dravibexListener != null) {
            dravibexListener.onError(200);
        }
    }
}
