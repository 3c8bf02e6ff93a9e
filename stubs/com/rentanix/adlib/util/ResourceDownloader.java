/*
 * Stand-in for the ad SDK's ResourceDownloader, which the vendored NativeAdLoader asks to cache ad
 * videos. Ads are not rebuilt: nothing is downloaded.
 */
package com.rentanix.adlib.util;

public class ResourceDownloader {

    public void download(String url, Object listener) {
    }
}
