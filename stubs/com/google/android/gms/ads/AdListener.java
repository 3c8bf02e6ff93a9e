/*
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads), which no registry here serves.
 * Callbacks of an ad's life; each does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The shown ad was closed by the user. */
    public void onAdClosed() {
    }

    /** The ad could not be loaded; errorCode 3 means no ad to show. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
