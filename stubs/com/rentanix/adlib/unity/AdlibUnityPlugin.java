/*
 * Stand-in for the ad SDK's Unity plugin, which the vendored InterstitialRequest asks whether it
 * runs under a Unity player. This app is not one.
 */
package com.rentanix.adlib.unity;

public final class AdlibUnityPlugin {

    private static final AdlibUnityPlugin instance = new AdlibUnityPlugin();

    public static AdlibUnityPlugin instance() {
        return instance;
    }

    public boolean isUnityPlayer() {
        return false;
    }
}
