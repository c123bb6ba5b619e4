/*
 * Builds coupons from a JSON array, either by hand through the JSONObject constructor or through
 * the shared JsonParser on the array's text; isManualParser picks the path.
 */
package com.valvato.app.rosegal.bean.account;

import com.valvato.app.rosegal.util.convert.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One coupon of promotion_list. status is HTML text shown as is.
 */
public class CouponBean {

    private String code;

    private String expiryDate;

    private String orderNo;

    private String status;

    /**
     * Missing keys become "".
     */
    public CouponBean(JSONObject jsonObject) {
        // A null object fails here with a clear message instead of failing at the first optString.
        if (jsonObject == null) {
            throw new NullPointerException("jsonObject == null");
        }
        code = jsonObject.optString("code");
        expiryDate = jsonObject.optString("expiry_date");
        orderNo = jsonObject.optString("order_sn");
        status = jsonObject.optString("status");
    }

    /**
     * Returns null for a null array. The manual path skips entries that are not objects.
     */
    public static List<CouponBean> parseList(JSONArray jsonArray, boolean isManualParser) {
        if (jsonArray == null) {
            return null;
        }
        if (!isManualParser) {
            // The array is turned back into text for JsonParser, which then builds the list from
            // that text.
            return JsonParser.toList(jsonArray.toString(), CouponBean.class);
        }
        List<CouponBean> list = new ArrayList<>();
        // Example: [{"code":"A"}, 7, {"code":"B"}] gives two coupons, A and B; the 7 is not an
        // object and is dropped.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                list.add(new CouponBean(jsonObject));
            }
        }
        return list;
    }

    public String getCode() {
        return code;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getStatus() {
        return status;
    }
}
