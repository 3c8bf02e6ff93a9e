/*
 * Stand-in for the ad SDK's 3D ad source listener (com.rentanix.adlib.dravibex, not the
 * kr.co.dravibex one), which the vendored interstitial loaders implement. Ads are not rebuilt.
 */
package com.rentanix.adlib.dravibex;

import org.json.JSONObject;

public interface DravibexAdListener {

    void onError(int errorCode);

    void onAdsLoaded(JSONObject ad);
}
