package com.valvato.app.rosegal.bean.system;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Currency exchange data (symbol, rate, code) that can be passed as a Parcelable and compared by
 * value. The Parcel is written and read in the order symbol, rate, code, which both sides must
 * keep.
 */
public class ExchangeBean implements Parcelable {
    private String symbol,code;
    private double rate;

    @Override
    public String toString() {
        // The output ends with an extra space after the closing brace.
        return "ExchangeBean{" +
                "symbol='" + symbol + '\'' +
                ", rate=" +rate +
                ", code='" + code + '\'' +
                '}'+" ";
    }

    public double getRate() {
        return rate;
    }

    public String getCode() {
        return code;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ExchangeBean() {
    }

    public ExchangeBean(String symbol, double rate, String code) {
        this.symbol = symbol;
        this.rate = rate;
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ExchangeBean)) return false;
        ExchangeBean out = (ExchangeBean) o;
        // TextUtils.equals treats two null strings as equal. The rate uses primitive ==, so a NaN
        // rate never equals itself while 0.0 and -0.0 are equal.
        return TextUtils.equals(this.symbol, out.symbol) && TextUtils.equals(this.code, out.code) && this.rate == out.rate;
    }

    public ExchangeBean(Parcel in) {
        this.symbol = in.readString();
        this.rate = in.readDouble();
        this.code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.symbol);
        dest.writeDouble(this.rate);
        dest.writeString(this.code);
    }

    public static final Creator<ExchangeBean> CREATOR = new Creator<ExchangeBean>() {
        @Override
        public ExchangeBean createFromParcel(Parcel source) {
            return new ExchangeBean(source);
        }

        @Override
        public ExchangeBean[] newArray(int size) {
            return new ExchangeBean[size];
        }
    };
}
