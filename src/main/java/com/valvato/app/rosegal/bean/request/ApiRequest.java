/*
 * Builds the query string sent for API calls. Each instance starts as "app=1&version=1.7",
 * optionally followed by m_action; addParam appends "&key=value" pairs, and toString reads the
 * subclass's declared fields by reflection into a JSON object sent as m_param. Each toString call
 * appends another m_param to params, so a second call returns the pair twice.
 */
package com.valvato.app.rosegal.bean.request;

import com.valvato.library.bean.model.BaseBean;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest extends BaseBean {

    private StringBuffer params = new StringBuffer();

    public ApiRequest(String m_action) {
        // this() runs first so app and version lead; new ApiRequest("get_orders") yields
        // "app=1&version=1.7&m_action=get_orders".
        this();
        addParam("m_action", m_action);
    }

    public ApiRequest() {
        params.append("app").append("=").append("1");
        addParam("version", "1.7");
    }

    public ApiRequest addParam(String key, Object value) {
        if (params == null) {
            params = new StringBuffer();
        }
        // Keys and values are appended raw, with no URL encoding.
        params.append("&").append(key).append("=");
        // Only these seven types print a value; null, Boolean or any other type leaves "key=" with
        // an empty value.
        if (value instanceof Integer) {
            params.append((int) value);
        } else if (value instanceof Long) {
            params.append((long) value);
        } else if (value instanceof Double) {
            params.append((double) value);
        } else if (value instanceof Float) {
            params.append((float) value);
        } else if (value instanceof String) {
            params.append((String) value);
        } else if (value instanceof JSONObject) {
            params.append(value);
        } else if (value instanceof JSONArray) {
            params.append(value);
        }
        return this;
    }

    /**
     * Collects the declared fields of the concrete request into a JSON object,
     * appends it as "m_param" and returns the query string.
     */
    @Override
    public final String toString() {
        // Only fields declared by the concrete class count; inherited ones are never read. A class
        // declaring no fields of its own sends no m_param.
        Field[] fields = getClass().getDeclaredFields();
        if (fields.length > 0) {
            JSONObject m_param = new JSONObject();
            for (Field field : fields) {
                // Synthetic fields and a field named params are skipped; static fields are not, so
                // a declared constant would be sent too.
                if (!field.isSynthetic() && !"params".equals(field.getName())) {
                    field.setAccessible(true);
                    // If reading fails the key is still sent, with an empty string.
                    Object fieldValue = "";
                    try {
                        fieldValue = field.get(this);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    try {
                        // A null value removes the key instead of adding it; key order follows
                        // getDeclaredFields, which is unspecified.
                        m_param.put(field.getName(), fieldValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // When every field was null nothing was put, and no m_param is appended.
            if (m_param.length() > 0) {
                addParam("m_param", m_param);
            }
        }

        return params.toString();
    }
}
