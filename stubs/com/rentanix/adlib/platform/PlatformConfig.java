/*
 * Stand-in for the ad SDK's PlatformConfig, the settings the vendored loaders read. Ads are not
 * rebuilt.
 */
package com.rentanix.adlib.platform;

public final class PlatformConfig {

    /** Seconds to wait after the 1st, 2nd and 3rd connection error in a row before asking again. */
    public static int[] NETWORK_INTERVAL = {30, 60, 120};

    public static int SDK_NATIVE_AD_MODE = 0;
    public static int SDK_EXCHANGE_AD_MODE = 0;
    public static int SDK_DRAVIBEX_AD_MODE = 0;
    public static int SDK_RTB_AD_MODE = 0;

    private PlatformConfig() {
    }
}
