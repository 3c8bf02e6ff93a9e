/*
 * Stand-in for the ad SDK's full-screen interstitial view base, which the vendored
 * AdlibIntersMatchParentDravibex extends. Ads are not rebuilt: it holds the members the subclass
 * overrides and reads, and shows nothing of its own.
 */
package com.rentanix.adlib;

import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

import com.rentanix.adlib.nativead.AdlibInAppLandingListener;

public abstract class AdlibIntersMatchParent extends FrameLayout {

    protected Handler eventHandler = null;
    protected AdlibInAppLandingListener landingListener = null;
    protected boolean contentsViewTop = false;

    public AdlibIntersMatchParent(Context context) {
        super(context);
    }

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract boolean checkValidation(Object obj);

    public abstract void show();

    public abstract void stop();
}
