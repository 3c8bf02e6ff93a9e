/*
 * Stand-in for the ad SDK's video native ad. Ads are not rebuilt. The vendored loaders read the
 * cached video under three names (videoUrl, videoSource, rtbVideoUrl) that NativeAdLoader never
 * fills, so such an ad is never judged ready.
 */
package com.rentanix.adlib.nativead.aditem;

public class AdlibNativeBannerV extends AdlibNativeCommon {

    public String videoReportUrl;
    public String showUrl;
    public String replayUrl;
    public String mainVideoUrl;
    public int videoLength;
    public int videoTime;
    public int redirect;
    public String videoUrl;
    public String videoSource;
    public String rtbVideoUrl;
}
