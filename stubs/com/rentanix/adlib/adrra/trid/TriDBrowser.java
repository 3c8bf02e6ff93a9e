/*
 * Stand-in for the ad SDK's 3D engine browser, whose unzip the vendored EngineManager calls. Ads
 * are not rebuilt: no engine is ever installed, so the unzip reports failure.
 */
package com.rentanix.adlib.adrra.trid;

import java.io.InputStream;

public final class TriDBrowser {

    private TriDBrowser() {
    }

    public static boolean unzipFile(InputStream in, String baseDir, String subDir) {
        return false;
    }
}
