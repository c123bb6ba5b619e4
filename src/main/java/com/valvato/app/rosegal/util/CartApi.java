/*
 * Builds the JSON requests for cart, checkout, order and tracking calls and sends them as
 * asynchronous POSTs to a single cart endpoint, and also inserts cart rows through a
 * ContentResolver. Each network method follows the same steps: create an ApiRequest, set m_action
 * to the operation name, put the operation's fields into m_param, then enqueue api.toString() on
 * the shared OkHttpModel with String as the response type. The result is handed to the caller's
 * ParsedResponseCallback. User id and email are read from SharedPreferences at call time rather
 * than passed in. The methods return before any response arrives and throw JSONException only
 * while the body is being built.
 */
package com.valvato.app.rosegal.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.c.log.Logger;
import com.valvato.app.rosegal.bean.request.ApiRequest;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.db.CartUri;
import com.valvato.app.rosegal.db.cart.CartTable;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.convert.TypeConverter;
import com.valvato.app.rosegal.view.fragments.cart.CartFragment;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.model.OkHttpModel;
import com.valvato.library.model.base.AbstractHttpModel;
import com.valvato.library.util.SharedPreferencesUtil;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only field is INSTANCE; each method works only on its arguments and local variables.
 */
public class CartApi {
    private volatile static CartApi INSTANCE = null;

    private CartApi() {
    }

    /**
     * Same double-checked locking as elsewhere: the volatile field and the second null check under
     * the class lock make sure only one instance is ever created.
     */
    public static CartApi getInstance() {
        if (INSTANCE == null) {
            synchronized (CartApi.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CartApi();
                }
            }
        }
        return INSTANCE;
    }

    public void changeOrderStatus(String order_sn, String status, String realpay, ParsedResponseCallback parsedCallback) throws JSONException {
        // Seconds since the epoch, found by integer division of milliseconds by 1000, so
        // 12,345,999 ms becomes "12345".
        String unix_time = String.valueOf(DateUtils.currentTimeMillis() / 1000);
        ApiRequest api = new ApiRequest();
        api.addParam("m_action", "change_order_status");
        JSONObject param = new JSONObject();
        param.put("order_sn", order_sn);
        param.put("status", status);
        param.put("time", unix_time);
        param.put("realpay", realpay);
        param.put("transaction_id_app", "123654");
        // Unlike the other calls, m_param here is a JSON array holding the single param object.
        JSONArray array = new JSONArray();
        array.put(param);
        api.addParam("m_param", array);
        //OkHttp request
        OkHttpModel okHttp = OkHttpModel.getInstance();
        okHttp.enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.cartApiUrl, api.toString(), String.class, parsedCallback);
    }

    public void checkGiftCard(Context context, String pin, String card_no, double order_amount, ParsedResponseCallback parsedCallback) throws JSONException {
        ApiRequest api = new ApiRequest();
        api.addParam("m_action", "check_gift_card");
        JSONObject param = new JSONObject();
        // user_id and email fall back to empty strings when no user is stored.
        param.put("user_id", SharedPreferencesUtil.getString("userId", ""));
        param.put("email", SharedPreferencesUtil.getString("userEmail", ""));
        param.put("password", pin);
        param.put("card_no", card_no);
        // Locale.US fixes a dot as the decimal separator with two decimals, so 19.5 is sent as
        // "19.50" even on a device whose locale writes "19,50".
        param.put("order_amount", String.format(Locale.US, "%.2f", order_amount));
        Logger.verbose("CartBusinessUtil", "checkGiftCard,card_no-->" + card_no + ",order_amount-->" + String.format(Locale.US, "%.2f", order_amount));
        api.addParam("m_param", param);
        //OkHttp request
        OkHttpModel okHttp = OkHttpModel.getInstance();
        okHttp.enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.cartApiUrl, api.toString(), String.class, parsedCallback);
    }

    public void getCartInfo(Context context, ParsedResponseCallback parsedCallback) throws JSONException {
        Logger.verbose("CartBusinessUtil", "执行获取网络购物车数据操作");
        ApiRequest api = new ApiRequest();
        api.addParam("m_action", "get_cart_info");
        JSONObject param = new JSONObject();
        param.put("user_id", SharedPreferencesUtil.getString("userId", ""));
        // m_param is added as the JSON text of param, where the other calls add the JSONObject
        // itself.
        api.addParam("m_param", param.toString());
        //OkHttp request
        OkHttpModel okHttp = OkHttpModel.getInstance();
        okHttp.enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.cartApiUrl, api.toString(), String.class, parsedCallback);
    }

    public void uploadCart(Context context, List<CartTable> cartTables, ParsedResponseCallback parsedCallback) throws JSONException {
        ApiRequest api = new ApiRequest();
        api.addParam("m_action", "cartUpload");
        JSONObject param = new JSONObject();
        // Defaults to "0" when no user id is stored, unlike the "" default used by the other
        // calls.
        param.put("user_id", SharedPreferencesUtil.getString("userId", "0"));
        param.put("version", "1.7");
        // This loop only logs each row's status; the request is built by the loops below.
        for (CartTable cartTable : cartTables) {
            Logger.verbose(CartFragment.TAG, "整合购物车前，各商品的状态：" + cartTable.getStatus());
        }
        JSONObject add = new JSONObject();
        // Rows with status 1 go to add, 2 to modify and 3 to delete, and any other status is left
        // out of the request. add and modify are objects keyed by the row's list index as a
        // string, so keys can skip numbers: statuses [1, 3, 1] give add keys "0" and "2", and a
        // delete array holding the rec id of row 1.
        for (int i = 0; i < cartTables.size(); i++) {
            CartTable cartTable = cartTables.get(i);
            if (cartTable.getStatus() == 1) {
                JSONObject addProduct = new JSONObject();
                addProduct.put("productId", cartTable.getGoodsId());
                addProduct.put("quantity", cartTable.getQty());
                addProduct.put("lastModified", cartTable.getLastModifyTime());
                add.put(TypeConverter.asString(i), addProduct);
            }
        }
        param.put("add", add);

        JSONObject modify = new JSONObject();
        for (int i = 0; i < cartTables.size(); i++) {
            CartTable cartTable = cartTables.get(i);
            if (cartTable.getStatus() == 2) {
                JSONObject addProduct = new JSONObject();
                // modify entries carry the row's rec id as uniqueId, in addition to the fields
                // that add entries send.
                addProduct.put("uniqueId", cartTable.getRecId());
                addProduct.put("quantity", cartTable.getQty());
                addProduct.put("lastModified", cartTable.getLastModifyTime());
                addProduct.put("productId", cartTable.getGoodsId());
                modify.put(TypeConverter.asString(i), addProduct);
            }
        }
        param.put("modify", modify);

        // delete is an array of rec ids only, with no quantity or time.
        JSONArray delete = new JSONArray();
        for (int i = 0; i < cartTables.size(); i++) {
            CartTable cartTable = cartTables.get(i);
            if (cartTable.getStatus() == 3) {
                delete.put(cartTable.getRecId());
            }
        }
        // An empty list still sends empty add and modify objects and an empty delete array.
        param.put("delete", delete);

        api.addParam("m_param", param);
        //OkHttp request
        OkHttpModel okHttp = OkHttpModel.getInstance();
        okHttp.enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.cartApiUrl, api.toString(), String.class, parsedCallback);
    }

    public void getCheckoutInfo(Context context, String cartGoodsId, String couponNo, String addressId, ParsedResponseCallback parsedCallback) throws JSONException {
        // With no logged-in user no request is made: onParsedError runs at once on the calling
        // thread with empty strings, code -1 and null.
        if (!new UserPresenter().isLoggedIn()) {
            parsedCallback.onParsedError("", "", -1, "", null);
        } else {
            Logger.verbose("CartBusinessUtil", "执行check out操作.");
            ApiRequest api = new ApiRequest();
            api.addParam("app", "1");
            api.addParam("is_android", "1");
            api.addParam("m_action", "checkout_info");

            JSONObject param = new JSONObject();
            param.put("userId", SharedPreferencesUtil.getString("userId", ""));
            param.put("coupon", couponNo);
            param.put("addressId", addressId);
            // cartGoodsId is sent under the key "orderSn".
            param.put("orderSn", cartGoodsId);
            api.addParam("m_param", param);
            //OkHttp request
            OkHttpModel okHttp = OkHttpModel.getInstance();
            okHttp.enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.cartApiUrl, api.toString(), String.class, parsedCallback);
        }
    }

    public void createOrder(Context context, String pay_name, String pay_id,
                            String addTime, String orderSn, String orderId, String order_status, String realPay, String pay_time,
                            String user_id, String country, String province, String city, String tel, String zipcode, String addressId, String email,
                            String consignee, String address, String order_amount, String goods_amount, String yuan_goods_amount, String shipping_fee,
                            String Need_Traking_number, String insure_fee, String promotion_code, String used_point, String point_money, String shipping_id,
                            String shipping_name, String gift_card_no, ParsedResponseCallback parsedCallback) throws JSONException {
        ApiRequest api = new ApiRequest();
        api.addParam("app", "1");
        api.addParam("is_android", "1");
        api.addParam("m_action", "create_order");
        JSONObject m_param = new JSONObject();
        JSONObject param = new JSONObject();
        param.put("pay_name", pay_name);
        param.put("pay_id", pay_id);
        param.put("add_time", addTime);
        param.put("order_sn", orderSn);
        param.put("order_id", orderId);
        param.put("order_status", order_status);
        param.put("realpay", realPay);
        param.put("pay_time", pay_time);
        param.put("user_id", user_id);
        param.put("country", country);
        param.put("province", province);
        param.put("city", city);
        param.put("tel", tel);
        param.put("zipcode", zipcode);
        param.put("addressId", addressId);
        param.put("email", email);
        param.put("consignee", consignee);
        param.put("address", address);
        // The amount is parsed and reformatted to two decimals with Locale.US, so "12.5" becomes
        // "12.50". A null or non-numeric string makes Double.valueOf throw before any request is
        // sent. The other amount fields are passed through as given.
        param.put("order_amount", String.format(Locale.US, "%.2f", Double.valueOf(order_amount)));
        param.put("goods_amount", goods_amount);
        param.put("yuan_goods_amount", yuan_goods_amount);
        param.put("shipping_fee", shipping_fee);
        param.put("Need_Traking_number", Need_Traking_number);
        param.put("insure_fee", insure_fee);
        param.put("promotion_code", promotion_code);
        param.put("used_point", used_point);
        param.put("point_money", point_money);
        param.put("shipping_id", shipping_id);
        param.put("shipping_name", shipping_name);
        param.put("app_version", AppUtil.getInstance().getVersionName(context));
        // The gift_card_no key is added only when a card number is given.
        if (gift_card_no != null) {
            param.put("gift_card_no", gift_card_no);
        }
        // The order fields are nested under "orders" inside m_param rather than placed in m_param
        // directly.
        m_param.put("orders", param);
        // toString(4) indents the JSON for the log only; the request body comes from
        // api.toString().
        Logger.verbose("OrderDetailActivity", "订单相关参数-->" + m_param.toString(4));
        api.addParam("m_param", m_param);
        //OkHttp request
        OkHttpModel okHttp = OkHttpModel.getInstance();
        okHttp.enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.cartApiUrl, api.toString(), String.class, parsedCallback);
    }

    public void getTracking(Context context, String trackno, String orderSn, ParsedResponseCallback parsedCallback) throws JSONException {
        ApiRequest api = new ApiRequest();
        // Only "app" is set here; unlike checkout and order creation, is_android is not added.
        api.addParam("app", "1");
        api.addParam("m_action", "get_tracking");
        JSONObject param = new JSONObject();
        param.put("trackno", trackno);
        param.put("order_sn", orderSn);
        api.addParam("m_param", param);
        //OkHttp request
        OkHttpModel okHttp = OkHttpModel.getInstance();
        okHttp.enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.cartApiUrl, api.toString(), String.class, parsedCallback);
    }

    /**
     * Writes one cart row through the ContentResolver at CartUri.CONTENT_URI and returns whatever
     * Uri the provider's insert gives back.
     */
    public Uri insertCartItem(Context context, String goods_id, String goods_img, String goods_name,
                              String color, String size, String qty, String shop_price,
                              String last_modified_time, String rec_id, String collection_id,
                              String parent_id, String is_shop_extra_price) {
        ContentValues values = new ContentValues();
        values.put("goods_id", goods_id);
        values.put("goods_img", goods_img);
        values.put("goods_name", goods_name);
        values.put("color", color);
        values.put("size", size);
        values.put("qty", qty);
        values.put("shop_price", shop_price);
        values.put("last_modified_time", last_modified_time);
        values.put("rec_id", rec_id);
        // user_id comes from SharedPreferences, with "0" when none is stored, not from the
        // arguments.
        values.put("user_id", SharedPreferencesUtil.getString("userId", "0"));
        values.put("is_shop_extra_price", is_shop_extra_price);
        Uri insertOneUri = context.getContentResolver().insert(CartUri.CONTENT_URI, values);
        Logger.verbose("CartFragment", "购物车增加一个商品,受影响uri:" + insertOneUri);
        return insertOneUri;
    }

}
