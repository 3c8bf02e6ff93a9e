package com.bravitra.agplove53.y2014.jinjubus;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    public static GoogleAnalytics sAnalytics;
    public static Tracker sTracker;
    public static String TAG = "AnalyticsApplication";
    @Override
    public void onCreate() {
        super.onCreate();
        sAnalytics = GoogleAnalytics.getInstance(this);
        sTracker = getDefaultTracker();
    }
    synchronized public Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.analytics_application_tracker);
            sTracker.enableExceptionReporting(true);
            sTracker.enableAutoActivityTracking(true);

        }
        return sTracker;
    }
}
