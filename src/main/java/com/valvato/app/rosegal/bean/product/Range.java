/*
 * Width and height in one value that can be built from a "WIDTHxHEIGHT" string, passed through a
 * Parcel, or produced via ParamBuilder.setValue. Any part missing from the string keeps a default
 * of 140dp converted to pixels.
 */
package com.valvato.app.rosegal.bean.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.convert.ParamBuilder;
import com.valvato.library.util.NumberUtil;
import com.valvato.library.util.StringUtils;

public class Range extends ParamBuilder implements Parcelable {
    private int width,height;

    public Range(){

    }

    // Parses a "WIDTHxHEIGHT" string; falls back to 140dp for missing or non-numeric parts.
    public Range(String data){
        // The defaults are converted from dp to pixels, but parsed parts are used as raw integers
        // with no conversion.
        width = AppUtil.dpToPxFromApp(140.0F);
        height = AppUtil.dpToPxFromApp(140.0F);
        if(!StringUtils.isEmpty(data) && (data.contains("x") || data.contains("X"))){
            String[] wh = null;
            // A lowercase "x" is tried before "X", so only a string with no lowercase x is split
            // on the uppercase one.
            if(data.contains("x")){
                wh = data.split("x");
            }else if(data.contains("X")){
                wh = data.split("X");
            }
            // String.split drops trailing empty strings: "300x" gives one part, so both sides keep
            // their defaults, while "x400" gives ["", "400"], so width stays default and height
            // becomes 400.
            if(wh != null && wh.length == 2){
                if(!StringUtils.isEmpty(wh[0]) && NumberUtil.isNumeric(wh[0])){
                    width = Integer.valueOf(wh[0]);
                }
                if(!StringUtils.isEmpty(wh[1]) && NumberUtil.isNumeric(wh[1])){
                    height = Integer.valueOf(wh[1]);
                }
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order width then height must match the read order in Range(Parcel).
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    protected Range(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Parcelable.Creator<Range> CREATOR = new Parcelable.Creator<Range>() {
        @Override
        public Range createFromParcel(Parcel source) {
            return new Range(source);
        }

        @Override
        public Range[] newArray(int size) {
            return new Range[size];
        }
    };

    @Override
    public String toString() {
        return "Range{" +
                "height=" + height +
                ", width=" + width +
                '}';
    }

    /**
     * Returns a new Range parsed from data and leaves this instance unchanged, so callers must use
     * the returned object.
     */
    @Override
    public ParamBuilder setValue(String data) {
        return new Range(data);
    }
}
