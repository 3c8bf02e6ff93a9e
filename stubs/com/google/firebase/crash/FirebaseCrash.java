/*
 * Stand-in for Firebase Crash Reporting (firebase-crash), which no registry here serves.
 * Crash reporting is a service that is not rebuilt: messages and reported exceptions go to the
 * log only.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void report(Throwable throwable) {
        Log.w(TAG, "report", throwable);
    }
}
