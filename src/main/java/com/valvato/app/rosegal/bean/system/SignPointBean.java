/*
 * Holds one sign-in reward record (day, extra message, message, status, points) and builds it from
 * a JSONObject, by direct field reads or through JsonParser, or rebuilds it from a Parcel. The
 * getters rename the fields: status is returned by getType, point by getPoints, msg by
 * getDescription and extraMsg by getExtraDescription. The Parcel is written and read in the order
 * day, extraMsg, msg, status, point, which both methods must keep.
 */
package com.valvato.app.rosegal.bean.system;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvato.app.rosegal.util.convert.JsonParser;

import org.json.JSONObject;

public class SignPointBean implements Parcelable {
    private int day;

    private String extraMsg;

    private String msg;

    private int status;

    private int point;

    public String getExtraDescription() {
        return extraMsg;
    }

    public String getDescription() {
        return msg;
    }

    public int getType() {
        return status;
    }

    public int getPoints() {
        return point;
    }

    public SignPointBean() {
    }

    /**
     * A null object throws, but missing keys do not: org.json's optInt gives 0 and optString gives
     * "" when a key is absent. The JSON keys are "day", "extra_msg", "msg", "status" and "point".
     */
    public SignPointBean(JSONObject jsonObject){
        if (null == jsonObject){
            throw new NullPointerException("jsonObject == null");
        }
        day = jsonObject.optInt("day");
        extraMsg = jsonObject.optString("extra_msg");
        msg = jsonObject.optString("msg");
        status = jsonObject.optInt("status");
        point = jsonObject.optInt("point");
    }

    // When parseManually is true the fields are read from the JSONObject directly, otherwise via the reflective parser.
    public static SignPointBean fromJsonReflective(JSONObject jsonObject, boolean parseManually){
        // Unlike the constructor, a null object yields null here instead of an exception.
        if (null == jsonObject){
            return null;
        }
        // Both branches take the same JSONObject; the false branch re-serializes it to a string
        // before handing it to JsonParser.
        return parseManually
                ? fromJson(jsonObject)
                : (SignPointBean) JsonParser.parse(SignPointBean.class, jsonObject.toString());
    }

    public static SignPointBean fromJson(JSONObject jsonObject){
        // A null-safe wrapper: it returns null for a null object and otherwise delegates to the
        // JSONObject constructor.
        return null == jsonObject ? null : new SignPointBean(jsonObject);
    }

    @Override
    public String toString() {
        // Labels the message fields by their JSON key names (extra_msg) rather than their Java
        // field names.
        return "SignPointBean{" +
                "day=" + day +
                ", extra_msg='" + extraMsg + '\'' +
                ", msg='" + msg + '\'' +
                ", status=" + status +
                ", point=" + point +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.day);
        dest.writeString(this.extraMsg);
        dest.writeString(this.msg);
        dest.writeInt(this.status);
        dest.writeInt(this.point);
    }

    protected SignPointBean(Parcel in) {
        this.day = in.readInt();
        this.extraMsg = in.readString();
        this.msg = in.readString();
        this.status = in.readInt();
        this.point = in.readInt();
    }

    public static final Creator<SignPointBean> CREATOR = new Creator<SignPointBean>() {
        @Override
        public SignPointBean createFromParcel(Parcel source) {
            return new SignPointBean(source);
        }

        @Override
        public SignPointBean[] newArray(int size) {
            return new SignPointBean[size];
        }
    };
}
