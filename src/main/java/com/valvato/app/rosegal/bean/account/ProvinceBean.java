/*
 * Holds a province record with its ids, name and an optional parent CountryBean, and carries it
 * across Android Parcels; writeToParcel and the Parcel constructor must keep one field order.
 */
package com.valvato.app.rosegal.bean.account;

import android.os.Parcel;
import android.os.Parcelable;

public class ProvinceBean implements Parcelable {

    private Long id;

    private String provinceName;

    private String provinceId;

    private Long countryId;

    private CountryBean countryBean;

    public ProvinceBean() {
    }

    @Override
    public String toString() {
        return "ProvinceBean{" +
                "id=" + id +
                ", provinceName='" + provinceName + '\'' +
                ", provinceId='" + provinceId + '\'' +
                ", countryId=" + countryId +
                ", countryBean=" + countryBean +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps the boxed Longs nullable, tagging each value so readValue restores a
        // Long or null.
        dest.writeValue(this.id);
        dest.writeString(this.provinceName);
        dest.writeString(this.provinceId);
        dest.writeValue(this.countryId);
        // The parent country is written as a nested Parcelable, so its own province list is
        // written inside this one too.
        dest.writeParcelable(this.countryBean, flags);
    }

    protected ProvinceBean(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.provinceName = in.readString();
        this.provinceId = in.readString();
        this.countryId = (Long) in.readValue(Long.class.getClassLoader());
        // The CountryBean class loader lets readParcelable find its CREATOR; a null country reads
        // back as null.
        this.countryBean = in.readParcelable(CountryBean.class.getClassLoader());
    }

    public static final Creator<ProvinceBean> CREATOR = new Creator<ProvinceBean>() {
        @Override
        public ProvinceBean createFromParcel(Parcel source) {
            return new ProvinceBean(source);
        }

        @Override
        public ProvinceBean[] newArray(int size) {
            return new ProvinceBean[size];
        }
    };
}
