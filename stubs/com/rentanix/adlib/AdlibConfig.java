/*
 * Stand-in for the ad SDK's AdlibConfig, whose class the repo does not hold. Ads are not rebuilt:
 * bindPlatform only records which sub-view class a platform would use, and nothing is stored on
 * the device, so every storage path is null (the vendored loaders then treat an ad as invalid).
 */
package com.rentanix.adlib;

import java.util.HashMap;
import java.util.Map;

public class AdlibConfig {

    private static final AdlibConfig instance = new AdlibConfig();

    private final Map<String, String> platforms = new HashMap<String, String>();

    public static AdlibConfig getInstance() {
        return instance;
    }

    public void bindPlatform(String platform, String className) {
        platforms.put(platform, className);
    }

    public String getVideoPath() {
        return null;
    }

    public String getStorePath() {
        return null;
    }

    public String getResourcePath() {
        return null;
    }

    public String getContentsPath() {
        return null;
    }

    public String getPlatformKey() {
        return null;
    }

    /** Path of the 3D engine archive: there is none. */
    public String a() {
        return null;
    }
}
