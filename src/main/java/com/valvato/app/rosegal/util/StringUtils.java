package com.valvato.app.rosegal.util;

/**
 * Common String utilities.
 */
public class StringUtils {

    /**
     * Tests whether string is null or empty (length 0).
     *
     * @param s A string
     * @return true if string is null or empty, else false
     */
    public static boolean isNullOrEmpty(String s) {
        // Whitespace counts as content, so " " returns false.
        return s == null || s.length() == 0;
    }

}
