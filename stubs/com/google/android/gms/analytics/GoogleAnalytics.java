/*
 * Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics), which no registry
 * here serves. Analytics is a service that is not rebuilt: it hands out Trackers that send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** @param configResId the tracker's XML configuration, which this stand-in does not read */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
