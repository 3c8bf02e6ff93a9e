/*
 * Stand-in for the ad SDK's PlatformManager, the helpers the vendored ad files call. Ads are not
 * rebuilt: nothing is cached, downloaded, clicked or shown, no interstitial source is listed, and
 * the 3D ads are not supported.
 */
package com.rentanix.adlib.platform;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.rentanix.adlib.platform.banner.AdlibAdBanner;
import com.rentanix.adlib.platform.banner.ads.AdlibAdBannerRtb;

import java.util.ArrayList;

public final class PlatformManager {

    private static final PlatformManager instance = new PlatformManager();

    public final NetworkPolicy networkPolicy = new NetworkPolicy();

    public static PlatformManager getInstance() {
        return instance;
    }

    public Uri.Builder newQueryBuilder(Context context) {
        return new Uri.Builder();
    }

    /** A file-name-safe key for an address. */
    public String encodeKey(String value) {
        return Integer.toHexString(value.hashCode());
    }

    public void cacheAsset(String url, Object listener, Context context) {
    }

    public boolean isCached(String url) {
        return false;
    }

    public boolean isImageSaved(String url) {
        return false;
    }

    public boolean canDownloadNow(Context context) {
        return false;
    }

    public ArrayList<String> getInterstitialAdList() {
        return new ArrayList<String>();
    }

    public boolean isSupported(Context context) {
        return false;
    }

    public boolean handleClick(Context context, String url, String slotKey, int a, int b, int c) {
        return false;
    }

    public void processClick(Context context, String url, String adlibKey, int a, int b, int c) {
    }

    public String getLandingUrl(Context context, String url, String placementId, int a, int b, int c) {
        return null;
    }

    public void openLanding(Context context, String url, String placementId, int a, int b, int c) {
    }

    public void clearImage(ImageView view) {
    }

    public void releaseView(View view) {
    }

    public boolean addBannerView(AdlibAdBannerRtb view, AdlibAdBanner banner) {
        return false;
    }

    public static final class NetworkPolicy {

        public boolean isRestricted() {
            return true;
        }
    }
}
