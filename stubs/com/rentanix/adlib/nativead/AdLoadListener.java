/*
 * Stand-in for the ad SDK's AdLoadListener. The vendored files use it with three sets of callbacks
 * (NativeAdLoader calls onAd*, the interstitial loaders override onStarted/onError/onAdsLoaded/
 * onSecondary* and onReload*), so every one of them is here as a no-op to override. Ads are not
 * rebuilt.
 */
package com.rentanix.adlib.nativead;

import org.json.JSONObject;

public abstract class AdLoadListener {

    public void onAdLoaded(JSONObject ad) {
    }

    public void onAdFailed(int errorCode) {
    }

    public void onAdCount(int count) {
    }

    public void onAdReady(JSONObject ad) {
    }

    public void onAdNotReady() {
    }

    public void onStarted() {
    }

    public void onAdStarted() {
    }

    public void onError(int errorCode) {
    }

    public void onAdsLoaded(JSONObject ad) {
    }

    public void onSecondaryError(int errorCode) {
    }

    public void onSecondaryAdsLoaded(JSONObject ad) {
    }

    public void onReloadError(int errorCode) {
    }

    public void onReloadAdsLoaded(JSONObject ad) {
    }
}
