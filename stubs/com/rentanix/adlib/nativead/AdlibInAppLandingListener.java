/*
 * Stand-in for the ad SDK's in-app landing listener, which the vendored NativeAdLoader keeps per
 * slot and the interstitial views call with the landing address. Ads are not rebuilt.
 */
package com.rentanix.adlib.nativead;

public interface AdlibInAppLandingListener {

    void onLanding(String url);
}
