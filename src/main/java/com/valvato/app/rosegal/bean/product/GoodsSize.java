/*
 * Turns the key/value pairs of a JSON object into a list of Size entries and carries the list
 * through a Parcel. GoodsSameList builds it from the Size text. setValue lets ParamBuilder make a
 * new instance from a string.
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

public class GoodsSize extends ParamBuilder implements Parcelable {
	private List<Size> sizes;

	public GoodsSize() {
        super();
    }

	/**
	 * Each key becomes a Size paired with its value as a string; the list exists before parsing,
	 * so invalid text leaves it empty rather than null.
	 */
	public GoodsSize(String sizeStr) {
        super();

		try {
			sizes = new ArrayList<>();
			JSONObject jsonObject = new JSONObject(sizeStr);
			Iterator<String> keys = jsonObject.keys();
            String key;
            String value;
			while (keys.hasNext()) {
				key = keys.next();
				value = jsonObject.optString(key);
				sizes.add(new Size(key, value));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<Size> getSizes() {
		return sizes;
	}

	@Override
	public String toString() {
		return "GoodsSize [sizes=" + sizes + "]";
	}

    /**
     * Builds a separate GoodsSize from value; this instance is not changed.
     */
    @Override
    public ParamBuilder setValue(String value) {
        return new GoodsSize(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(sizes);
    }

    protected GoodsSize(Parcel in) {
        this.sizes = in.createTypedArrayList(Size.CREATOR);
    }

    public static final Parcelable.Creator<GoodsSize> CREATOR = new Parcelable.Creator<GoodsSize>() {
        public GoodsSize createFromParcel(Parcel source) {
            return new GoodsSize(source);
        }

        public GoodsSize[] newArray(int size) {
            return new GoodsSize[size];
        }
    };
}
