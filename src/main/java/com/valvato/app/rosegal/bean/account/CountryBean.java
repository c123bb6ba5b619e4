/*
 * Holds a country record, with its ids, name, key, shipping, payment and region code texts and its
 * provinces, and carries it across Android Parcels. A Parcel stores no field names, so
 * writeToParcel and the Parcel constructor must touch the same fields in the same order with
 * matching write and read kinds. CREATOR is what the platform calls to rebuild instances.
 */
package com.valvato.app.rosegal.bean.account;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CountryBean implements Parcelable {

    private Long id;

    private String countryName;

    private List<ProvinceBean> provinceBeans;

    private Long countryId;

    private String key;

    private String shipping;

    private String payment;

    private String regionCode;

    public CountryBean() {

    }

    @Override
    public String toString() {
        return "CountryBean{" +
                "id=" + id +
                ", countryName='" + countryName + '\'' +
                ", provinceBeans=" + provinceBeans +
                ", countryId=" + countryId +
                ", key='" + key + '\'' +
                ", shipping='" + shipping + '\'' +
                ", payment='" + payment + '\'' +
                ", regionCode='" + regionCode + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the boxed Long so that a null id survives; it writes a type tag
        // that readValue in the constructor uses to restore a Long or null.
        dest.writeValue(this.id);
        dest.writeString(this.countryName);
        dest.writeList(this.provinceBeans);
        dest.writeValue(this.countryId);
        dest.writeString(this.key);
        dest.writeString(this.shipping);
        dest.writeString(this.payment);
        dest.writeString(this.regionCode);
    }

    protected CountryBean(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.countryName = in.readString();
        // readList only adds to an existing list, so a fresh ArrayList is made first; after
        // unparcelling provinceBeans is never null.
        this.provinceBeans = new ArrayList<ProvinceBean>();
        in.readList(this.provinceBeans, ProvinceBean.class.getClassLoader());
        this.countryId = (Long) in.readValue(Long.class.getClassLoader());
        this.key = in.readString();
        this.shipping = in.readString();
        this.payment = in.readString();
        this.regionCode = in.readString();
    }

    public static final Creator<CountryBean> CREATOR = new Creator<CountryBean>() {
        @Override
        public CountryBean createFromParcel(Parcel source) {
            return new CountryBean(source);
        }

        @Override
        public CountryBean[] newArray(int size) {
            return new CountryBean[size];
        }
    };
}
