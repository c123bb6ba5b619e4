// Stand-in for Google Analytics (Play services 8.x): trackers accept hits and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(int configResId) {
        // The config resource is ignored here, whereas the library reads the tracker's settings
        // from it.
        return new Tracker();
    }
}
