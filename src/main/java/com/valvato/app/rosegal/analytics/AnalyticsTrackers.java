/*
 * Keeps one process-wide registry of Google Analytics trackers, each created on first request and
 * then cached in a map keyed by target. initialize must run exactly once before getInstance: a
 * second initialize or an early getInstance throws IllegalStateException. For the APP target the
 * tracker is built from the app_tracker XML configuration, and its tracking id ("&tid") is then
 * overwritten with the release or debug id, chosen by EnvironmentConfig.useTestServer.
 */
package com.valvato.app.rosegal.analytics;

import android.content.Context;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.config.EnvironmentConfig;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers {

    private static AnalyticsTrackers instance;

    public static synchronized void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }
        instance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    private final Map<TrackerTarget, Tracker> trackers = new HashMap<>();
    private final Context context;

    private AnalyticsTrackers(Context context) {
        // Only the application context is stored, so this long-lived singleton does not keep a
        // shorter-lived Context such as an Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads asking at once cannot both build and register a tracker.
     * The test-server flag is read only when a target's tracker is first created, so changing
     * EnvironmentConfig.useTestServer later does not change the id of the cached tracker.
     */
    public synchronized Tracker getTracker(TrackerTarget target) {
        if (!trackers.containsKey(target)) {
            switch (target) {
                case APP:
                    Tracker appTracker = GoogleAnalytics.getInstance(context).newTracker(
                            R.xml.app_tracker);
                    String gaId  =context.getString(R.string.google_analytics_id_release);
                    com.c.log.Logger.verbose("AnalyticsTrackers>>>RosegalRestClient.IS_TEST_ENVIROMENT:"+ EnvironmentConfig.useTestServer);
                    // The test environment reports to a separate property.
                    if(EnvironmentConfig.useTestServer){
                        gaId = context.getString(R.string.google_analytics_id_debug);
                    }
                    com.c.log.Logger.verbose("AnalyticsTrackers>>>gaId:"+gaId);
                    // Setting "&tid" on the tracker replaces whatever tracking id the XML
                    // configuration supplied, for every hit this tracker sends afterwards.
                    appTracker.set("&tid", gaId);
                    com.c.log.Logger.verbose("AnalyticsTrackers>>>&tid:"+appTracker.get("&tid"));
                    trackers.put(TrackerTarget.APP, appTracker);
                    break;
                default:
                    // Only reached if a new enum constant is added without a matching case here.
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }
        return trackers.get(target);
    }

    public enum TrackerTarget {
        APP,
    }
}
