/*
 * Stand-in for the ad SDK's native-video interstitial view, whose icon listener the vendored
 * NativeVideoIconLoadingListener is (it only stores this object). Ads are not rebuilt: nothing
 * creates it.
 */
package com.rentanix.adlib.platform.interstitial.match;

public class AdlibIntersMatchParentNativeVideo {
}
