/*
 * Builds points records from a JSON array, either by hand through the JSONObject constructor or
 * through JsonParser on the array's text, as isManualParser chooses. Income, outgo and balance
 * stay as the server's text; nothing here adds them up or checks them.
 */
package com.valvato.app.rosegal.bean.account;

import com.valvato.app.rosegal.util.convert.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One record of get_point_used_records. add_time is Unix seconds as text.
 */
public class PointsBean {

    private String income;

    private String outgo;

    private String balance;

    private String note;

    private String addTime;

    /**
     * Missing keys become "".
     */
    public PointsBean(JSONObject jsonObject) {
        // A null object fails here with a clear message instead of failing at the first optString.
        if (jsonObject == null) {
            throw new NullPointerException("jsonObject == null");
        }
        income = jsonObject.optString("income");
        outgo = jsonObject.optString("outgo");
        balance = jsonObject.optString("balance");
        note = jsonObject.optString("note");
        addTime = jsonObject.optString("add_time");
    }

    /**
     * Returns null for a null array. The manual path skips entries that are not objects.
     */
    public static List<PointsBean> parsePointsList(JSONArray jsonArray, boolean isManualParser) {
        if (jsonArray == null) {
            return null;
        }
        if (!isManualParser) {
            // The array is turned back into text because JsonParser takes a string.
            return JsonParser.toList(jsonArray.toString(), PointsBean.class);
        }
        List<PointsBean> list = new ArrayList<>();
        // Example: an array of three objects and one number gives three records, in array order.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                list.add(new PointsBean(jsonObject));
            }
        }
        return list;
    }

    public String getIncome() {
        return income;
    }

    public String getOutgo() {
        return outgo;
    }

    public String getBalance() {
        return balance;
    }

    public String getNote() {
        return note;
    }

    public String getAddTime() {
        return addTime;
    }
}
