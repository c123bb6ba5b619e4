/*
 * Turns address JSON into beans, either by hand through the JSONObject constructor or through
 * JsonParser, and moves them between screens as a Parcelable. The selected flag starts from
 * is_default and can later be changed with setSelected. Every parsed field stays a string, and
 * none of them is checked or converted except is_default.
 */
package com.valvato.app.rosegal.bean.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvato.app.rosegal.util.convert.JsonParser;
import com.valvato.library.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One address of address_list (consignee_list). The keys are the ones edit_address sends, plus
 * country_name and is_default. Sent to the editor as a Parcel: keep writeToParcel and the Parcel
 * constructor in the same order.
 */
public class DetailAddressBean implements Parcelable {

    private String addressId;

    private String firstName;

    private String lastName;

    private String addressLine1;

    private String addressLine2;

    /**
     * Filled from the "country" key, while country below holds the country_name text.
     */
    private String regionId;

    private String country;

    private String province;

    private String city;

    private String zipCode;

    private String phone;

    /**
     * The only field that is not a string; it travels through the Parcel as one byte.
     */
    private boolean selected;

    /**
     * Missing keys become ""; is_default 1 marks the address selected.
     */
    public DetailAddressBean(JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new NullPointerException("jsonObject == null");
        }
        addressId = jsonObject.optString("address_id");
        firstName = jsonObject.optString("firstname");
        lastName = jsonObject.optString("lastname");
        addressLine1 = jsonObject.optString("addressline1");
        addressLine2 = jsonObject.optString("addressline2");
        regionId = jsonObject.optString("country");
        country = jsonObject.optString("country_name");
        province = jsonObject.optString("province");
        city = jsonObject.optString("city");
        zipCode = jsonObject.optString("zipcode");
        phone = jsonObject.optString("tel");
        // optInt also reads the text "1" as 1; a missing or non-numeric value gives 0, so the
        // address is not selected.
        selected = jsonObject.optInt("is_default") == 1;
    }

    /**
     * Returns null when json is not a JSON array. The manual path skips entries that are not
     * objects.
     */
    public static List<DetailAddressBean> parseList(String json, boolean isManualParser) {
        try {
            // Parsed first on both paths, so text that is not a JSON array returns null before
            // JsonParser is reached.
            JSONArray jsonArray = new JSONArray(json);
            if (!isManualParser) {
                // JsonParser gets the original text, not the parsed array.
                return JsonParser.toList(json, DetailAddressBean.class);
            }
            List<DetailAddressBean> list = new ArrayList<>();
            // Example: [{"address_id":"5"}, null, "x"] yields one bean with id 5 and every other
            // field "".
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    list.add(new DetailAddressBean(jsonObject));
                }
            }
            return list;
        } catch (JSONException e) {
            // The error is only printed; the caller gets null and must check for it.
            e.printStackTrace();
        }
        return null;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    /**
     * Both address lines on one line; a blank second line is left out.
     */
    public String getAddressLine() {
        // Example: "12 Main St" and "Apt 4" give "12 Main St Apt 4", joined by one space.
        return StringUtils.isBlank(addressLine2) ? addressLine1 : addressLine1 + " " + addressLine2;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Changes only this instance; a bean read back from an earlier Parcel keeps the value that was
     * written.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eleven strings go first, then selected as the byte 1 or 0.
        dest.writeString(this.addressId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.addressLine1);
        dest.writeString(this.addressLine2);
        dest.writeString(this.regionId);
        dest.writeString(this.country);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.zipCode);
        dest.writeString(this.phone);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    /**
     * Strings written as null come back as null; selected is true for any byte other than 0.
     */
    protected DetailAddressBean(Parcel in) {
        this.addressId = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.addressLine1 = in.readString();
        this.addressLine2 = in.readString();
        this.regionId = in.readString();
        this.country = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.zipCode = in.readString();
        this.phone = in.readString();
        this.selected = in.readByte() != 0;
    }

    /**
     * Parcelable requires this; Android uses it to rebuild beans from a Parcel, one at a time or
     * as an array.
     */
    public static final Creator<DetailAddressBean> CREATOR = new Creator<DetailAddressBean>() {
        @Override
        public DetailAddressBean createFromParcel(Parcel source) {
            return new DetailAddressBean(source);
        }

        @Override
        public DetailAddressBean[] newArray(int size) {
            return new DetailAddressBean[size];
        }
    };
}
