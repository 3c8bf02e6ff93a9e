/*
 * Stand-in for the ad SDK's AdlibController, the type of a field in the vendored Dravibex. Ads are
 * not rebuilt.
 */
package com.rentanix.adlib;

import android.content.Context;

public interface AdlibController {

    void setAdlibTestMode(boolean testMode);

    void onDestroy(Context context);
}
