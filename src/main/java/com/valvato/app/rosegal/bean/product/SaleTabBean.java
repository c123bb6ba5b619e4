/*
 * Holds a value string and a name string and is built only from a Parcel, since its sole
 * constructor takes one. Outside the class the strings show up only through toString.
 * writeToParcel and the Parcel constructor both use the order value, then name, and must stay
 * aligned.
 */
package com.valvato.app.rosegal.bean.product;

import android.os.Parcel;
import android.os.Parcelable;

public class SaleTabBean implements Parcelable {
    private String value,name;

    @Override
    public String toString() {
        return "SaleTabBean{" +
                "value='" + value + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
        dest.writeString(this.name);
    }

    protected SaleTabBean(Parcel in) {
        this.value = in.readString();
        this.name = in.readString();
    }

    public static final Creator<SaleTabBean> CREATOR = new Creator<SaleTabBean>() {
        @Override
        public SaleTabBean createFromParcel(Parcel source) {
            return new SaleTabBean(source);
        }

        @Override
        public SaleTabBean[] newArray(int size) {
            return new SaleTabBean[size];
        }
    };
}
