/*
 * Immutable pair of a position and a text string that can be passed between Android components as
 * a Parcelable. Its only public constructor sets both values; the Parcel path rebuilds them by
 * writing position then text and reading them back in the same order, so the two methods must
 * change together.
 */
package com.valvato.app.rosegal.bean.product;

import android.os.Parcel;
import android.os.Parcelable;

public class ReviewSizeBean implements Parcelable {
    private int position;
    private String text;

    public ReviewSizeBean(int position, String text) {
        this.position = position;
        this.text = text;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "ReviewSizeBean{" +
                "position=" + position +
                ", text='" + text + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.position);
        dest.writeString(this.text);
    }

    protected ReviewSizeBean(Parcel in) {
        this.position = in.readInt();
        this.text = in.readString();
    }

    /**
     * Android uses this field to rebuild instances and arrays from a Parcel; it must stay public
     * static final and named CREATOR.
     */
    public static final Creator<ReviewSizeBean> CREATOR = new Creator<ReviewSizeBean>() {
        @Override
        public ReviewSizeBean createFromParcel(Parcel source) {
            return new ReviewSizeBean(source);
        }

        @Override
        public ReviewSizeBean[] newArray(int size) {
            return new ReviewSizeBean[size];
        }
    };
}
