/*
 * Fills a subclass's fields from a response body by parsing the text once with JSONTokener and
 * dispatching on the type of its top-level value.
 */
package com.valvato.library.bean.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A response body parsed into an object. Subclasses need a public no-argument constructor.
 */
public abstract class BaseOKHttpResponse {

    /**
     * A JSON object body goes to convert(JSONObject), an array to convert(JSONArray); anything
     * else throws JSONException.
     */
    public final void parse(String response) throws JSONException {
        // nextValue reads only the first JSON value of the body; a string, number, boolean or null
        // there ends in the exception below.
        Object json = new JSONTokener(response).nextValue();
        if (json instanceof JSONObject) {
            convert((JSONObject) json);
        } else if (json instanceof JSONArray) {
            convert((JSONArray) json);
        } else {
            throw new JSONException("Not a JSON object or array: " + response);
        }
    }

    public abstract void convert(JSONObject json);

    /**
     * Arrays are ignored unless a subclass overrides this.
     */
    public void convert(JSONArray json) {
    }
}
