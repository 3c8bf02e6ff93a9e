/*
 * Stand-in for the ad SDK's AdlibManager, whose class the repo does not hold. Ads are not rebuilt:
 * no ad is ever shown. Each onResume of a screen that has set its ad container and handler stands
 * for a banner request that finds no ad: the handler gets the "failed" message (what -1 with a
 * String obj), which every screen already handles. No interstitial is ever asked for.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class AdlibManager {

    private int adsContainerId;
    private Handler adsHandler;

    /** The key (CommonUtil.getAdlibManagerKey) names the app to the ad server, which is not reached. */
    public AdlibManager(String adlibKey) {
    }

    public void onCreate(Activity activity) {
    }

    public void setAdsContainer(int viewId) {
        this.adsContainerId = viewId;
    }

    public void setAdsHandler(Handler handler) {
        this.adsHandler = handler;
    }

    public void setAdlibTestMode(boolean testMode) {
    }

    public void onResume(Activity activity) {
        if (adsHandler != null && adsContainerId != 0) {
            adsHandler.sendMessage(Message.obtain(adsHandler, -1, "ADLIB: no ad"));
        }
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        adsHandler = null;
    }
}
