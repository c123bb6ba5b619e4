/*
 * Holds the color and size choices of a product, decoded from the same_goods_list object that
 * GoodsBean passes to parse. The Size and Color values are taken as text and handed to GoodsSize
 * and GoodsColor, which split them into entries. Both members travel through a Parcel, color first
 * and size second.
 */
package com.valvato.app.rosegal.bean.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvato.app.rosegal.util.convert.JsonParser;
import com.valvato.library.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSameList implements Parcelable {
    private GoodsColor color;
    private GoodsSize size;
    
	public GoodsSameList() {
	}

    /**
     * Keys are matched case-sensitively as Size and Color. optString yields a nested object's JSON
     * text, which GoodsSize and GoodsColor parse again. A missing or blank value leaves that field
     * null, so getColor and getSize can return null.
     */
    public GoodsSameList(JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new NullPointerException("jsonObject == null");
        }

        String sizeStr = jsonObject.optString("Size");
        boolean notNullSize = !StringUtils.isBlank(sizeStr);
        if (notNullSize) {
            size = new GoodsSize(sizeStr);
        }

        String colorStr = jsonObject.optString("Color");
        boolean notNullColor = !StringUtils.isBlank(colorStr);
        if (notNullColor) {
            color = new GoodsColor(colorStr);
        }
    }

    /**
     * Returns null when json is not a JSON object; quickMode uses the constructor above, and
     * otherwise JsonParser.parse is used.
     */
    public static GoodsSameList parse(String json, boolean quickMode) {
        GoodsSameList result = null;

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                if (quickMode) {
                    result = new GoodsSameList(jsonObject);
                } else {
                    result = (GoodsSameList) JsonParser.parse(GoodsSameList.class, json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

	public GoodsColor getColor() {
		return color;
	}

	public GoodsSize getSize() {
		return size;
	}

	@Override
	public String toString() {
		return "SameGoodsListBean{" +
				"color=" + color +
				", size=" + size +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written color then size; the Parcel constructor reads them back in that order.
		dest.writeParcelable(this.color, 0);
		dest.writeParcelable(this.size, 0);
	}

	protected GoodsSameList(Parcel in) {
		this.color = in.readParcelable(GoodsColor.class.getClassLoader());
		this.size = in.readParcelable(GoodsSize.class.getClassLoader());
	}

	public static final Parcelable.Creator<GoodsSameList> CREATOR = new Parcelable.Creator<GoodsSameList>() {
		public GoodsSameList createFromParcel(Parcel source) {
			return new GoodsSameList(source);
		}

		public GoodsSameList[] newArray(int size) {
			return new GoodsSameList[size];
		}
	};
}
