/*
 * Keeps a static reference to the application object when it is constructed, so code without a
 * Context can reach one through getAppContext.
 */
package com.valvato.library;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application as the context the library's utilities use.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    /**
     * Fixed by the subclass through the constructor argument.
     */
    protected final String tag;

    public BaseApplication(String tag) {
        this.tag = tag;
        // Set in the constructor, before onCreate, so the context is available from then on.
        instance = this;
    }

    /**
     * Null until the application object has been constructed.
     */
    public static Context getAppContext() {
        return instance;
    }
}
