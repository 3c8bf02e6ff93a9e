/*
 * Stand-in for the ad SDK's bundled image loader's failure reason, as the vendored
 * BannerImageListener reads it. Ads are not rebuilt.
 */
package com.rentanix.adlib.auil.core.assist;

public class FailReason {

    public Object type;
}
