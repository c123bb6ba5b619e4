/*
 * Holds one popular search keyword entry decoded from a JSON object, keeps every field as a
 * string, and carries it through a Parcel. fromJsonArray is the entry point for a JSON array:
 * quick mode goes through parseArray and the JSONObject constructor, and the other mode through
 * JsonParser. Only getKeyword exposes a field; the rest appear in toString and the Parcel.
 */
package com.valvato.app.rosegal.bean.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvato.app.rosegal.util.convert.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularSearchesBean implements Parcelable {
    private String id;
    private String showPosition;
    private String keywords;
    private String link;
    private String catId;
    private String sortNum;
    private String isShow;
    private String isTrendsShow;
    private String addTime;

    public PopularSearchesBean() {
    }

    /**
     * optString turns missing keys and numeric values into strings, so no field is null after this
     * constructor.
     */
    public PopularSearchesBean(JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new NullPointerException("jsonObject == null");
        }

        this.id = jsonObject.optString("id");
        this.showPosition = jsonObject.optString("show_position");
        this.keywords = jsonObject.optString("keywords");
        this.link = jsonObject.optString("link");
        this.catId = jsonObject.optString("cat_id");
        this.sortNum = jsonObject.optString("sort_num");
        this.isShow = jsonObject.optString("is_show");
        this.isTrendsShow = jsonObject.optString("is_trends_show");
        this.addTime = jsonObject.optString("add_time");
    }

    /**
     * Returns null for a null array. quickMode selects parseArray, which keeps at most five
     * entries. The other path hands the whole array text to JsonParser.parse, where the cap in
     * parseArray is not applied.
     */
    public static List<PopularSearchesBean> fromJsonArray(JSONArray topKeywordsJsonArray, boolean quickMode) {
        List<PopularSearchesBean> result = null;

        if (topKeywordsJsonArray != null) {
            if (quickMode) {
                result = parseArray(topKeywordsJsonArray);
            } else {
                result = (List<PopularSearchesBean>) JsonParser.parse(PopularSearchesBean.class, topKeywordsJsonArray.toString());
            }
        }

        return result;
    }

    /**
     * Returns null for a null array and otherwise a list, possibly empty. The limit counts array
     * positions, not kept entries: with eight items where the third is not an object, positions 0
     * to 4 are read and four beans are returned.
     */
    public static List<PopularSearchesBean> parseArray(JSONArray topKeywordsJsonArray) {
        List<PopularSearchesBean> result = null;

        if (topKeywordsJsonArray != null) {
            result = new ArrayList<>();
            JSONObject jsonObject;
            int length = topKeywordsJsonArray.length();
            // at most the first 5 entries are kept
            length = length > 5 ? 5 : length;
            for (int i = 0; i < length; i++) {
                jsonObject = topKeywordsJsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    result.add(new PopularSearchesBean(jsonObject));
                }
            }
        }

        return result;
    }

    public String getKeyword() {
        return keywords;
    }

    @Override
    public String toString() {
        return "PopularSearchesBean{" +
                "id='" + id + '\'' +
                ", show_position='" + showPosition + '\'' +
                ", keywords='" + keywords + '\'' +
                ", link='" + link + '\'' +
                ", cat_id='" + catId + '\'' +
                ", sort_num='" + sortNum + '\'' +
                ", is_show='" + isShow + '\'' +
                ", is_trends_show='" + isTrendsShow + '\'' +
                ", add_time='" + addTime + '\'' +
                '}';
    }

    public static final Parcelable.Creator<PopularSearchesBean> CREATOR = new Parcelable.Creator<PopularSearchesBean>() {
        public PopularSearchesBean createFromParcel(Parcel source) {
            return new PopularSearchesBean(source);
        }

        public PopularSearchesBean[] newArray(int size) {
            return new PopularSearchesBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor, which reads the nine strings back in this
        // sequence.
        dest.writeString(this.id);
        dest.writeString(this.showPosition);
        dest.writeString(this.keywords);
        dest.writeString(this.link);
        dest.writeString(this.catId);
        dest.writeString(this.sortNum);
        dest.writeString(this.isShow);
        dest.writeString(this.isTrendsShow);
        dest.writeString(this.addTime);
    }

    protected PopularSearchesBean(Parcel in) {
        this.id = in.readString();
        this.showPosition = in.readString();
        this.keywords = in.readString();
        this.link = in.readString();
        this.catId = in.readString();
        this.sortNum = in.readString();
        this.isShow = in.readString();
        this.isTrendsShow = in.readString();
        this.addTime = in.readString();
    }
}
