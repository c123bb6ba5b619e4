/*
 * Writes one message to logcat in pieces of at most 4000 characters, at a priority raised to at
 * least VERBOSE.
 */
package com.common.log.printer;

import android.util.Log;

/**
 * Prints a log line to logcat, split into chunks that logcat accepts.
 */
public class LogcatPrinter {
    private static final int MAX_LENGTH = 4000;

    public static void print(int type, String tag, String msg) {
        int priority = type < Log.VERBOSE ? Log.VERBOSE : type;
        for (int start = 0; start < msg.length(); start += MAX_LENGTH) {
            Log.println(priority, tag, msg.substring(start, Math.min(msg.length(), start + MAX_LENGTH)));
        }
        // The loop does not run for an empty message, so this still makes one call.
        if (msg.isEmpty()) {
            Log.println(priority, tag, msg);
        }
    }
}
