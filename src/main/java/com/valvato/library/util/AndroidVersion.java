/*
 * Compares the running device's SDK level with a given one, so isAtLeastSdk(23) is true on API 23
 * and above.
 */
package com.valvato.library.util;

import android.os.Build;

import com.valvato.library.util.base.TagLogger;

public final class AndroidVersion extends TagLogger {

    public static boolean isAtLeastSdk(int sdkVersion) {
    	return Build.VERSION.SDK_INT >= sdkVersion;
    }
    	
    protected AndroidVersion() {
        super(null);
    }
}
