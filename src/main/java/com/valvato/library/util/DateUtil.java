/*
 * Formats the current instant in the default time zone. Locale.US keeps the digits ASCII, and each
 * call makes its own SimpleDateFormat because that class isn't thread-safe.
 */
package com.valvato.library.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

    private DateUtil() {
    }

    /** Local time as yyyy-MM-dd HH:mm:ss. */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
