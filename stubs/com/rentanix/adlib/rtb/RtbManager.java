/*
 * Stand-in for the ad SDK's RtbManager, whose parser the vendored interstitial loaders call. Ads
 * are not rebuilt: no RTB answer is ever turned into an ad.
 */
package com.rentanix.adlib.rtb;

import com.rentanix.adlib.nativead.aditem.AdlibNativeCommon;

import org.json.JSONObject;

public final class RtbManager {

    private static final RtbManager instance = new RtbManager();

    public static RtbManager getInstance() {
        return instance;
    }

    public AdlibNativeCommon parseNativeAd(JSONObject ad) {
        return null;
    }
}
