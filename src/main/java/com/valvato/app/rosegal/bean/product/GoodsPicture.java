/*
 * Builds gallery pictures from JSON that is either an array or an object with any keys, either by
 * hand through the JSONObject constructor or through JsonParser, and carries them as Parcelable or
 * Serializable. Both parse paths first turn the input into one JSONArray, so they see the same
 * entries. Only the full-size image URL can be read back; the other fields are kept for
 * parcelling.
 */
package com.valvato.app.rosegal.bean.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvato.app.rosegal.util.convert.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One picture of a goods gallery. Parcelled inside GoodsBean and put into bundles as part of a
 * Serializable list. Keep writeToParcel and the Parcel constructor in the same order.
 */
public class GoodsPicture implements Parcelable, Serializable {

    private String imgId;

    private String thumbUrl;

    private String imgUrl;

    private String imgOriginal;

    private String imgDesc;

    /**
     * Five strings in field order; a swapped pair compiles without error.
     */
    public GoodsPicture(String imgId, String thumbUrl, String imgUrl, String imgOriginal, String imgDesc) {
        this.imgId = imgId;
        this.thumbUrl = thumbUrl;
        this.imgUrl = imgUrl;
        this.imgOriginal = imgOriginal;
        this.imgDesc = imgDesc;
    }

    /**
     * Missing keys become "".
     */
    public GoodsPicture(JSONObject jsonObject) {
        // A null object throws NullPointerException from the first optString, because nothing
        // checks it before this call.
        this(jsonObject.optString("img_id"), jsonObject.optString("thumb_url"),
                jsonObject.optString("img_url"), jsonObject.optString("img_original"),
                jsonObject.optString("img_desc"));
    }

    /**
     * Reads a JSON array of pictures, or an object whose values are the pictures (in key order).
     * Returns null when json is neither; the manual path skips entries that are not objects.
     */
    public static List<GoodsPicture> parseList(String json, boolean isManualParser) {
        try {
            JSONArray jsonArray;
            // A null json throws a NullPointerException from trim, which the JSONException catch
            // does not take.
            if (json.trim().startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                jsonArray = new JSONArray();
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    // Example: {"a":{...},"b":{...}} becomes an array of the two picture objects;
                    // the keys themselves are dropped.
                    jsonArray.put(jsonObject.get(keys.next()));
                }
            } else {
                jsonArray = new JSONArray(json);
            }
            if (!isManualParser) {
                // Turned back into text because JsonParser reads a string; for the object form
                // this is the rebuilt array, not the original json.
                return JsonParser.toList(jsonArray.toString(), GoodsPicture.class);
            }
            List<GoodsPicture> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.optJSONObject(i);
                if (item != null) {
                    list.add(new GoodsPicture(item));
                }
            }
            return list;
        } catch (JSONException e) {
            // The error is only printed; malformed text makes the method return null.
            e.printStackTrace();
        }
        return null;
    }

    public String getImageUrl() {
        return imgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgId);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.imgUrl);
        dest.writeString(this.imgOriginal);
        dest.writeString(this.imgDesc);
    }

    protected GoodsPicture(Parcel in) {
        this.imgId = in.readString();
        this.thumbUrl = in.readString();
        this.imgUrl = in.readString();
        this.imgOriginal = in.readString();
        this.imgDesc = in.readString();
    }

    /**
     * Android rebuilds pictures from a Parcel through this.
     */
    public static final Creator<GoodsPicture> CREATOR = new Creator<GoodsPicture>() {
        @Override
        public GoodsPicture createFromParcel(Parcel source) {
            return new GoodsPicture(source);
        }

        @Override
        public GoodsPicture[] newArray(int size) {
            return new GoodsPicture[size];
        }
    };
}
