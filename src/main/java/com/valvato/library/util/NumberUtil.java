/*
 * Converts arbitrary objects to int or double by delegating to TypeConverter, and tests whether a
 * string is a plain signed integer.
 */
package com.valvato.library.util;

import android.support.annotation.NonNull;

import java.util.regex.Pattern;

import com.valvato.library.util.base.TagLogger;

public final class NumberUtil extends TagLogger {

    public static int toInteger(@NonNull Object value) {
        return TypeConverter.toInteger(value);
    }

    public static int toInteger(@NonNull Object value, int defaultValue) {
        return TypeConverter.toInteger(value, defaultValue);
    }
    
    public static double toDouble(@NonNull Object value, double defaultValue) {
        return TypeConverter.toDouble(value, defaultValue);
    }
    
    public static boolean isNumeric(String value) {
        // The pattern matches an optional sign followed by one or more digits. "-12" and "+7"
        // pass, while "1.5", "" and " 3" fail. The pattern is compiled again on each call.
        Pattern pattern = Pattern.compile("^[+-]?[0-9]+$", Pattern.CASE_INSENSITIVE);
        return pattern.matcher(value).matches();
    }
    
    protected NumberUtil() {
        super(null);
    }
}
