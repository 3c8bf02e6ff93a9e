/*
 * Stand-in for the ad SDK's LogUtil. The vendored files call it under several names (logInfo and
 * info, logDebug and debug, logException, error, debugException, printException, a ...); all of
 * them write to the Android log.
 */
package com.rentanix.adlib.util;

import android.util.Log;

public final class LogUtil {

    private static final String TAG = "ADLIB";
    private static final LogUtil instance = new LogUtil();

    public static LogUtil getInstance() {
        return instance;
    }

    public void logDebug(Class<?> c, String message) {
        Log.d(TAG, c.getName() + ": " + message);
    }

    public void debug(Class<?> c, String message) {
        logDebug(c, message);
    }

    public void logInfo(Class<?> c, String message) {
        Log.i(TAG, c.getName() + ": " + message);
    }

    public void info(Class<?> c, String message) {
        logInfo(c, message);
    }

    public void logError(Class<?> c, String message) {
        Log.e(TAG, c.getName() + ": " + message);
    }

    public void e(Class<?> c, String message) {
        logError(c, message);
    }

    public void logException(Class<?> c, Exception e) {
        Log.e(TAG, c.getName(), e);
    }

    public void error(Class<?> c, Exception e) {
        logException(c, e);
    }

    public void debugException(Class<?> c, Exception e) {
        Log.d(TAG, c.getName(), e);
    }

    public void printException(Class<?> c, Exception e) {
        logException(c, e);
    }

    public void a(Class<?> c, Exception e) {
        logException(c, e);
    }
}
