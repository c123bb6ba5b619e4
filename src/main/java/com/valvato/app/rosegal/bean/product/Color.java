/*
 * Pairs a color id with its display name and carries the two through a Parcel, writing and reading
 * both strings in the same order.
 */
package com.valvato.app.rosegal.bean.product;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：颜色Bean
 */
public class Color implements Parcelable {

    /**
     * Both fields are package-private, so other classes in this package can set them directly
     * without setters.
     */
    String colorId;

    String colorName;

    public Color() {
    }


    public Color(String colorId, String colorName) {
        this.colorId = colorId;
        this.colorName = colorName;
    }

    public String getColorId() {
        return colorId;
    }

    public String getColorName() {
        return colorName;
    }

    @Override
    public String toString() {
        return "Color [colorId=" + colorId + ", colorName=" + colorName + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written before the name, matching the read order in the Parcel constructor.
        dest.writeString(this.colorId);
        dest.writeString(this.colorName);
    }

    protected Color(Parcel in) {
        this.colorId = in.readString();
        this.colorName = in.readString();
    }

    public static final Creator<Color> CREATOR = new Creator<Color>() {
        @Override
        public Color createFromParcel(Parcel source) {
            return new Color(source);
        }

        @Override
        public Color[] newArray(int size) {
            return new Color[size];
        }
    };
}
