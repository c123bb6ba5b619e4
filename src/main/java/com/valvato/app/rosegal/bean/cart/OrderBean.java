/*
 * Holds one order decoded from a JSON object with org.json, including its goods. parseList turns
 * JSON array text into a list of orders, either by running the JSONObject constructor on each
 * element or, when isFastJson is false, by handing the whole text to JsonParser.fromJsonList.
 * OrderListResponse uses the first path. Missing keys give org.json defaults rather than errors.
 */
package com.valvato.app.rosegal.bean.cart;

import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.util.convert.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单模型
 **/
public class OrderBean {

    private String orderId;// order_id
    private String orderSn;// order_sn
    private String orderTime;// order_time
    private String orderTimeInt;// order_time_int
    private int orderStatus;// order_status
    private String orderStatusStr;// order_status_str
    private double totalFee;// total_fee
    private int isReviewed;// is_reviewed
    private int isDelete;// is_delete

    private List<GoodsBean> orderGoods;

    public OrderBean(JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new NullPointerException("jsonObject == null");
        }
        orderId = jsonObject.optString("order_id");
        orderSn = jsonObject.optString("order_sn");
        orderTime = jsonObject.optString("order_time");
        orderTimeInt = jsonObject.optString("order_time_int");
        orderStatus = jsonObject.optInt("order_status");
        orderStatusStr = jsonObject.optString("order_status_str");
        // Because optDouble has no fallback here, a missing or non-numeric total_fee becomes NaN,
        // so getTotalFee can return NaN; PayGoodsBean passes 0d instead.
        totalFee = jsonObject.optDouble("total_fee");
        isReviewed = jsonObject.optInt("is_reviewed");
        isDelete = jsonObject.optInt("is_delete");
        // The nested order_goods array is passed on as its JSON text and parsed again by
        // GoodsBean.parseList; a missing key passes the empty string.
        orderGoods = GoodsBean.parseList(jsonObject.optString("order_goods"), true);
    }

    /**
     * Prints the stack trace and returns null when the text is not a JSON array. A null json
     * throws from trim, because only JSONException is caught. On the fast path, elements that are
     * not objects are skipped, so [{...}, 5, {...}] gives two orders.
     */
    public static List<OrderBean> parseList(String json, boolean isFastJson) {
        try {
            JSONArray array = new JSONArray(json.trim());

            if (array != null) {
                if (isFastJson) {
                    List<OrderBean> list = new ArrayList<>();
                    JSONObject jsonObject;
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        jsonObject = array.optJSONObject(i);
                        if (jsonObject != null) {
                            list.add(new OrderBean(jsonObject));
                        }
                    }
                    return list;
                } else {
                    return (List) JsonParser.fromJsonList(json,
                            OrderBean.class);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getOrderTimeInt() {
        return orderTimeInt;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public double getTotalFee() {
        return totalFee;
    }
}
