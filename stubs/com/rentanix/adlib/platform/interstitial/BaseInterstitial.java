/*
 * Stand-in for the ad SDK's base of the vendored InterstitialRequest; it uses none of its members.
 * Ads are not rebuilt.
 */
package com.rentanix.adlib.platform.interstitial;

public abstract class BaseInterstitial {
}
