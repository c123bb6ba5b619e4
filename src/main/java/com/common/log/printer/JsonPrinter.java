/*
 * Pretty-prints a JSON object or array with four-space indentation and logs it under the given
 * head at debug level through LogcatPrinter; text that is not JSON, or that fails to parse, is
 * logged unchanged.
 */
package com.common.log.printer;

import android.util.Log;

import com.c.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prints a JSON body indented, after its log head.
 */
public class JsonPrinter {
    private static final int JSON_INDENT = 4;

    public static void print(String tag, String json, String head) {
        String message;
        try {
            // json must not be null, because trim runs before the catch could fall back to the raw
            // text.
            String trimmed = json.trim();
            if (trimmed.startsWith("{")) {
                message = new JSONObject(trimmed).toString(JSON_INDENT);
            } else if (trimmed.startsWith("[")) {
                message = new JSONArray(trimmed).toString(JSON_INDENT);
            } else {
                message = json;
            }
        } catch (JSONException e) {
            message = json;
        }
        LogcatPrinter.print(Log.DEBUG, tag, head + Logger.lineSeparator + message);
    }
}
