/*
 * Stand-in for the ad SDK's image native ad. Ads are not rebuilt. The vendored loaders read the
 * image as imageUrl, a field NativeAdLoader never fills (it writes mediaUrl), so such an ad is never
 * judged ready.
 */
package com.rentanix.adlib.nativead.aditem;

public class AdlibNativeBannerI extends AdlibNativeCommon {

    public String imageUrl;
}
