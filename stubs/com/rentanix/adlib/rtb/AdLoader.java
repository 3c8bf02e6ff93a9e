/*
 * Stand-in for the ad SDK's RTB AdLoader, the RTB source of the vendored interstitial loaders. Ads
 * are not rebuilt: every request finds no ad and tells the listener at once.
 */
package com.rentanix.adlib.rtb;

import android.content.Context;

import com.rentanix.adlib.nativead.AdLoadListener;

public class AdLoader {

    public boolean houseAd = false;
    public int loadMode = 0;
    public String mediaKey = null;
    public AdLoadListener adListener = null;

    public AdLoader(Context context) {
    }

    public void loadAdWithConfig() {
        if (adListener != null) {
            adListener.onError(200);
        }
    }
}
