/*
 * Stand-in for Fabric (io.fabric.sdk.android), which no registry here serves.
 * Crash reporting is a service that is not rebuilt: with() starts nothing and hands back the one
 * Fabric instance.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric instance;

    private Fabric() {
    }

    /** @param kits the kits the app would start (here Crashlytics); none is started. */
    public static synchronized Fabric with(Context context, Object... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}
