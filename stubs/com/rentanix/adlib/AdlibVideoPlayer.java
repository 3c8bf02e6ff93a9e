/*
 * Stand-in for the ad SDK's full-screen video ad activity, which the vendored NativeAdLoader names.
 * Ads are not rebuilt: it plays nothing and is never started.
 */
package com.rentanix.adlib;

import android.app.Activity;

public class AdlibVideoPlayer extends Activity {
}
