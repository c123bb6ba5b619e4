/*
 * Keeps one static tag, overwritten by every subclass constructor call, which both logging helpers
 * pass to Logger at verbose or warn level.
 */
package com.valvato.library.util.base;

import android.support.annotation.NonNull;

import com.c.log.Logger;

public class TagLogger {

    private static String tag = null;

    protected TagLogger(@NonNull String tag) {
        TagLogger.tag = tag;
    }

    protected static final void logMessage(@NonNull String msg) {
        Logger.verbose(tag, new Object[]{msg});
    }

    protected static final void logTagged(String message) {
        Logger.warn(tag, message);
    }
}
