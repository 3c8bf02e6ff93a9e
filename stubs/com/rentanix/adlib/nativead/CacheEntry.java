/*
 * Stand-in for the ad SDK's CacheEntry: one cached result of a native ad request, as the vendored
 * NativeAdLoader writes and reads it. Ads are not rebuilt.
 */
package com.rentanix.adlib.nativead;

import java.util.Date;

class CacheEntry {

    boolean done = false;
    int resultCode;
    Object extra;
    Date createdAt;
    /** Seconds a failed result stays cached when the server names no interval. */
    int expirySec = 60;
    int doneExpirySec = 60;
    int retryIndex = 0;
}
