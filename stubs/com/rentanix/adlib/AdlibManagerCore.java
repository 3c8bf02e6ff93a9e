/*
 * Stand-in for the ad SDK's AdlibManagerCore, which the vendored interstitial loaders read. Ads are
 * not rebuilt: the core holds no ad key, so the loaders report failure at once.
 */
package com.rentanix.adlib;

public class AdlibManagerCore {

    public boolean fixedAdMode = false;
    public boolean testMode = false;

    public String getAdlibKey() {
        return null;
    }

    public boolean isReleased() {
        return false;
    }
}
