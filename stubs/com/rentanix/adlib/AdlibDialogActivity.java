/*
 * Stand-in for the ad SDK's interstitial ad activity, which the vendored InterstitialRequest names.
 * Ads are not rebuilt: it shows nothing and is never started.
 */
package com.rentanix.adlib;

import android.app.Activity;

public class AdlibDialogActivity extends Activity {
}
