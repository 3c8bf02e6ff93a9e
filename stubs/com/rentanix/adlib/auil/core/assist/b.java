/*
 * Stand-in for the ad SDK's bundled image loader's failure reason (a shortened name, kept as the
 * vendored BannerImageListener uses it). Ads are not rebuilt.
 */
package com.rentanix.adlib.auil.core.assist;

public class b {

    public Object a;
}
