/*
 * Holds one size variant as two strings and moves it between Android components as a Parcel;
 * writeToParcel and the Parcel constructor form a pair that CREATOR uses to rebuild instances.
 */
package com.valvato.app.rosegal.bean.product;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One size option: the goods id of that variant and the size name shown.
 */
public class Size implements Parcelable {

    private String sizeId;

    private String sizeName;

    public Size(String sizeId, String sizeName) {
        this.sizeId = sizeId;
        this.sizeName = sizeName;
    }

    public String getSizeId() {
        return sizeId;
    }

    public String getSizeName() {
        return sizeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sizeId);
        dest.writeString(this.sizeName);
    }

    /**
     * Reads in the order writeToParcel wrote, sizeId then sizeName; changing one side alone would
     * swap or misread the two strings.
     */
    protected Size(Parcel in) {
        this.sizeId = in.readString();
        this.sizeName = in.readString();
    }

    public static final Creator<Size> CREATOR = new Creator<Size>() {
        @Override
        public Size createFromParcel(Parcel source) {
            return new Size(source);
        }

        @Override
        public Size[] newArray(int size) {
            return new Size[size];
        }
    };
}
