/*
 * Turns the key/value pairs of a JSON object into a list of Color entries and carries that list
 * through a Parcel. GoodsSameList builds it from the text of the Color object. setValue lets
 * ParamBuilder make a fresh instance from a string.
 */
package com.valvato.app.rosegal.bean.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvato.app.rosegal.util.convert.ParamBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsColor extends ParamBuilder implements Parcelable {
    private List<Color> colors;

    public GoodsColor() {
        super();
    }

    /**
     * Each key becomes a Color paired with its value read as a string. The list is created before
     * parsing, so text that is not a JSON object leaves an empty list rather than null; the no-arg
     * constructor leaves it null.
     */
    public GoodsColor(String colorStr) {
        super();

        try {
            colors = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(colorStr);
            Iterator<String> keys = jsonObject.keys();
            String key;
            String value;
            while (keys.hasNext()) {
                key = keys.next();
                value = jsonObject.optString(key);
                colors.add(new Color(key, value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<Color> getColors() {
        return colors;
    }

    @Override
    public String toString() {
        return "GoodsColor [goodsColors=" + colors + "]";
    }

    /**
     * Returns a new GoodsColor parsed from value and leaves this instance unchanged.
     */
    @Override
    public ParamBuilder setValue(String value) {
        return new GoodsColor(value);
    }

    public static final Parcelable.Creator<GoodsColor> CREATOR = new Parcelable.Creator<GoodsColor>() {
        public GoodsColor createFromParcel(Parcel source) {
            return new GoodsColor(source);
        }

        public GoodsColor[] newArray(int size) {
            return new GoodsColor[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the list is parcelled; the Parcel constructor rebuilds it with Color.CREATOR.
        dest.writeTypedList(colors);
    }

    protected GoodsColor(Parcel in) {
        this.colors = in.createTypedArrayList(Color.CREATOR);
    }
}
