/*
 * Stand-in for the ad SDK's AdlibNativeCommon: the fields of a native ad that the vendored
 * NativeAdLoader fills and the banner and interstitial code read. Ads are not rebuilt.
 */
package com.rentanix.adlib.nativead.aditem;

public class AdlibNativeCommon {

    public String xid;
    public String impressionUrl;
    public String clickUrl;
    public String trackingUrl;
    public String buttonText;
    public String iconUrl;
    public String mediaUrl;
    public String title;
    public String subtitle;
    public String description;
    public String bannerUrl;
    public String bgColor;
    public int width;
    public int height;
}
