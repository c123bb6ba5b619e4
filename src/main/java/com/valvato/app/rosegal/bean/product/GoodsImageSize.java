/*
 * Holds four image sizes of a product (goods_thumb, goods_grid, goods_img and original_img), each
 * as a Range built from the string under that key. GoodsBean gets an instance through parse and
 * reads only the goods_img and original_img ranges, in applyImageRanges. The four ranges are
 * parcelled and read back in the same order.
 */
package com.valvato.app.rosegal.bean.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvato.app.rosegal.util.convert.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsImageSize implements Parcelable {
    private Range goodsThumb;
    private Range goodsGrid;
    private Range goodsImg;
    private Range originalImg;

    public GoodsImageSize() {
    }

    /**
     * A Range is constructed for each key even when the key is missing, so none of the four fields
     * is null after this constructor; what the Range holds in that case is up to Range.
     */
    public GoodsImageSize(JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new NullPointerException("jsonObject == null");
        }

        this.goodsThumb = new Range(jsonObject.optString("goods_thumb"));
        this.goodsGrid = new Range(jsonObject.optString("goods_grid"));
        this.goodsImg = new Range(jsonObject.optString("goods_img"));
        this.originalImg = new Range(jsonObject.optString("original_img"));
    }

    /**
     * Returns null when json is not a JSON object. quickMode picks the JSONObject constructor
     * above; otherwise JsonParser.parse maps the text onto this class.
     */
    public static GoodsImageSize parse(String json, boolean quickMode) {
        GoodsImageSize result = null;

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                if (quickMode) {
                    result = new GoodsImageSize(jsonObject);
                } else {
                    result = (GoodsImageSize) JsonParser.parse(GoodsImageSize.class, json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public Range getGoodsImg() {
        return goodsImg;
    }

    public Range getOriginalImg() {
        return originalImg;
    }

    @Override
    public String toString() {
        return "GoodsImageSize{" +
                "goodsThumb=" + goodsThumb +
                ", goodsGrid=" + goodsGrid +
                ", goodsImg=" + goodsImg +
                ", originalImg=" + originalImg +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: thumb, grid, goods image, original.
        dest.writeParcelable(this.goodsThumb, 0);
        dest.writeParcelable(this.goodsGrid, 0);
        dest.writeParcelable(this.goodsImg, 0);
        dest.writeParcelable(this.originalImg, 0);
    }

    protected GoodsImageSize(Parcel in) {
        this.goodsThumb = in.readParcelable(Range.class.getClassLoader());
        this.goodsGrid = in.readParcelable(Range.class.getClassLoader());
        this.goodsImg = in.readParcelable(Range.class.getClassLoader());
        this.originalImg = in.readParcelable(Range.class.getClassLoader());
    }

    public static final Creator<GoodsImageSize> CREATOR = new Creator<GoodsImageSize>() {
        @Override
        public GoodsImageSize createFromParcel(Parcel source) {
            return new GoodsImageSize(source);
        }

        @Override
        public GoodsImageSize[] newArray(int size) {
            return new GoodsImageSize[size];
        }
    };
}
