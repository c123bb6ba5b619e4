/*
 * Turns JSON text into beans or lists of beans by handing each JSONObject to the target class's
 * public constructor that takes one JSONObject. parse picks list or single bean from the first
 * non-blank character, while fromJson, fromJsonList and parseArray simply forward to toBean and
 * toList. Text that is not valid JSON gives null, but a class without that constructor, or a
 * constructor that throws, makes the call throw instead.
 */
package com.valvato.app.rosegal.util.convert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflective parser: builds beans through their public (JSONObject) constructor. Text that is not
 * valid JSON gives null; array entries that are not objects are skipped.
 */
public final class JsonParser {

    private JsonParser() {
    }

    /**
     * An array text gives a List of the class, an object text one instance.
     */
    public static Object parse(Class<?> clazz, String json) {
        // e.g. "  [{...}]" becomes a List, while "{...}", any other text and null go to toBean.
        return json != null && json.trim().startsWith("[") ? toList(json, clazz) : toBean(clazz, json);
    }

    public static Object fromJson(Class<?> clazz, String json) {
        return toBean(clazz, json);
    }

    public static List fromJsonList(String json, Class<?> clazz) {
        return toList(json, clazz);
    }

    public static List parseArray(String json, Class<?> clazz) {
        return toList(json, clazz);
    }

    public static <T> T toBean(Class<T> clazz, String json) {
        if (json == null) {
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
        return create(clazz, jsonObject);
    }

    public static <T> List<T> toList(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        JSONArray array;
        try {
            array = new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject yields null for numbers, strings and null entries, e.g. [1, {"a":2}]
            // gives a one-element list.
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(create(clazz, item));
            }
        }
        return list;
    }

    private static <T> T create(Class<T> clazz, JSONObject jsonObject) {
        try {
            // getConstructor sees public constructors only, so the bean's JSONObject constructor
            // has to be public.
            Constructor<T> constructor = clazz.getConstructor(JSONObject.class);
            return constructor.newInstance(jsonObject);
        } catch (InvocationTargetException e) {
            // The bean's own rules (e.g. a required key) fail the same way as its constructor.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalArgumentException(e.getCause());
        } catch (ReflectiveOperationException e) {
            // A missing constructor, an abstract class or an inaccessible constructor all end
            // here.
            throw new IllegalArgumentException(clazz.getName() + " cannot be built from JSON", e);
        }
    }
}
