/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics), which no registry here serves.
 * It only records the two switches it is given; no exception handler is installed and no hit is
 * sent.
 */
package com.google.android.gms.analytics;

public class Tracker {

    private boolean exceptionReporting;
    private boolean autoActivityTracking;

    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
        this.exceptionReporting = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        this.autoActivityTracking = enable;
    }
}
