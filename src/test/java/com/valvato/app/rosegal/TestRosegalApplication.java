/*
 * A test Application whose onCreate writes four static fields by reflection and only then calls
 * RosegalApplication.onCreate, so the parent's startup sees the cleared holders and this
 * application's preferences.
 */
package com.valvato.app.rosegal;

import android.support.v4.content.LocalBroadcastManager;

import com.valvato.app.rosegal.analytics.AnalyticsTrackers;
import com.valvato.library.model.OkHttpModel;
import com.valvato.library.util.SharedPreferencesUtil;

import java.lang.reflect.Field;

/**
 * The app's Application in tests (robolectric.properties). Robolectric keeps static state from one test to the
 * next in one process, where Android starts each process afresh: this clears the process-wide holders that
 * RosegalApplication.onCreate fills once and the local broadcast receivers of earlier tests, points the
 * preferences holder at this application's settings, then runs it.
 */
public class TestRosegalApplication extends RosegalApplication {

    @Override
    public void onCreate() {
        set(AnalyticsTrackers.class, "instance", null);
        set(OkHttpModel.class, "instance", null);
        set(LocalBroadcastManager.class, "mInstance", null);
        set(SharedPreferencesUtil.class, "preferences", getSharedPreferences("local_config", MODE_PRIVATE));
        super.onCreate();
    }

    private static void set(Class<?> holder, String name, Object value) {
        try {
            Field field = holder.getDeclaredField(name);
            field.setAccessible(true);
            // A null target means the named field must be static.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails application startup, with the reflective error
            // attached as the cause.
            throw new IllegalStateException(e);
        }
    }
}
