/*
 * Stand-in for the ad SDK's AdlibAdBanner, the banner the vendored RTB banner view reports to.
 * Ads are not rebuilt.
 */
package com.rentanix.adlib.platform.banner;

import android.view.View;

public interface AdlibAdBanner {

    void onClicked();

    void onClickFinished();

    void onFailed();

    void setAdMode(int adMode);

    void showView(View view);
}
