/*
 * Stand-in for the ad SDK's ExchangeAdListener, which the vendored interstitial loaders implement.
 * Ads are not rebuilt.
 */
package com.rentanix.adlib.exad;

import org.json.JSONObject;

public interface ExchangeAdListener {

    void onError(int errorCode);

    void onAdsLoaded(JSONObject ad);
}
