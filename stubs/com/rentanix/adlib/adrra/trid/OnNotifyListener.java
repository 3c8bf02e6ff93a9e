/*
 * Stand-in for the ad SDK's 3D engine notify listener type, which the vendored Dravibex holds and
 * passes on. Ads are not rebuilt.
 */
package com.rentanix.adlib.adrra.trid;

public interface OnNotifyListener {
}
