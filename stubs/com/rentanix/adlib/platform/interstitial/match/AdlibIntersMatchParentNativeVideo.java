/*
 * Stand-in for the ad SDK's native-video interstitial view, the outer class of the vendored
 * AdlibIntersMatchParentNativeVideo$2 (a decompiled anonymous listener, which compiles as a
 * top-level class of that name and only stores this object). Ads are not rebuilt: nothing creates
 * it. It declares no anonymous, local or nested class and no switch over an enum, so no class file
 * of its own (javac numbers them AdlibIntersMatchParentNativeVideo$1, $2 ...) can take the vendored
 * class's name.
 */
package com.rentanix.adlib.platform.interstitial.match;

public class AdlibIntersMatchParentNativeVideo {
}
