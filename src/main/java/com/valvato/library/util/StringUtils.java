/*
 * Static, null-tolerant checks on strings and a null-preserving conversion of any object to
 * trimmed text.
 */
package com.valvato.library.util;

import java.util.Locale;

import com.valvato.library.util.base.TagLogger;

public final class StringUtils extends TagLogger {

    public static boolean isEmpty(CharSequence input) {
        return input == null || input.length() == 0;
    }

    public static boolean isBlank(String input) {
        if (input == null || input.trim().length() == 0)
            return true;
        return false;
    }

    public static boolean isNullString(String input) {
        // Trims and compares case-insensitively, so " NULL " counts as a null string, as do null
        // and blank input.
        return isBlank(input) || input != null && "null".equals(input.trim().toLowerCase(Locale.CHINA));
    }

    public static String trimToString(Object original) {
        // Null passes through as null instead of becoming the text "null".
        return original == null ? null : original.toString().trim();
    }

    protected StringUtils() {
        super(null);
    }
}
