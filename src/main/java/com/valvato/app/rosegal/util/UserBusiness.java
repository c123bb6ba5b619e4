/*
 * Builds and sends the app's user-account requests: sign-in, registration, Facebook linking,
 * passwords, profile settings, favorites, addresses, orders, points, message tips and feedback.
 * Each request method puts an m_action name into an ApiRequest, usually together with an m_param
 * JSON object of fields. It then enqueues the request as a POST to UrlConfig.userApiUrl through
 * the OkHttpModel singleton, and the caller's ParsedResponseCallback receives the parsed result.
 * Some methods read the stored userId from SharedPreferencesUtil instead of taking it as an
 * argument. Some first check login state through a new UserPresenter, or network state through
 * NetworkUtil, before sending. Apart from its lazily created singleton, the class keeps no state.
 */
package com.valvato.app.rosegal.util;

import android.content.Context;

import com.c.log.Logger;
import com.valvato.app.rosegal.bean.request.ApiRequest;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.model.OkHttpModel;
import com.valvato.library.model.base.AbstractHttpModel;
import com.valvato.library.util.NetworkUtil;
import com.valvato.library.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBusiness {
    /**
     * Private so that instances come only from getInstance.
     */
    private UserBusiness() {
    }

    /**
     * volatile is what makes the double-checked locking in getInstance work: a thread that sees a
     * non-null value also sees a fully constructed object.
     */
    private static volatile UserBusiness instance = null;

    public static UserBusiness getInstance() {
        // The first check skips the lock once the instance exists, so most calls pay no
        // synchronization cost.
        if (instance == null) {
            synchronized (UserBusiness.class) {
                // Rechecked inside the lock, because two threads can both pass the outer check,
                // and only the first to enter may create the instance.
                if (instance == null) {
                    instance = new UserBusiness();
                }
            }
        }
        return instance;
    }

    /**
     * isAdd picks the action: true sends add_myFavorites_app and false sends
     * delete_myFavorites_app. goodsId goes into goods_ids exactly as given. The user id comes from
     * preferences and falls back to "0" when none is stored. JSONException can come from the put
     * calls.
     */
    public void updateFavorites(String goodsId, boolean isAdd, ParsedResponseCallback callback) throws JSONException {
        ApiRequest apiRequest = new ApiRequest();
        if (isAdd) {
            apiRequest.addParam("m_action", "add_myFavorites_app");
        } else {
            apiRequest.addParam("m_action", "delete_myFavorites_app");
        }
        JSONObject params = new JSONObject();
        params.put("user_id", SharedPreferencesUtil.getString("userId", "0"));
        params.put("goods_ids", goodsId);
        apiRequest.addParam("m_param", params);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
    }

    /**
     * Reads the stored userId, falling back to "" when absent, and hands it to getUserInfo, so
     * both methods build the same get_users_info request.
     */
    public void getCurrentUserInfo(ParsedResponseCallback callback) throws JSONException {
        String userId = SharedPreferencesUtil.getString("userId", "");
        getUserInfo(userId, callback);
    }

    /**
     * Sends get_users_info for whichever userId is given, which need not be the signed-in user.
     */
    public void getUserInfo(String userId, ParsedResponseCallback callback) throws JSONException {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("m_action", "get_users_info");
        JSONObject params = new JSONObject();
        params.put("user_id", userId);
        apiRequest.addParam("m_param", params);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
    }

    /**
     * Has three outcomes. If the user is not logged in, nothing is sent and the callback is never
     * called. If logged in but checkNetwork(true) fails, onParsedError is called at once with code
     * -1 and no request. Otherwise get_myFavorites is enqueued for the stored userId.
     */
    public void getMyFavorites(ParsedResponseCallback callback) throws JSONException {
        if (new UserPresenter().isLoggedIn()) {
            if (!NetworkUtil.checkNetwork(true)) {
                // The error is delivered synchronously on the caller's thread, before this method
                // returns, unlike the network results.
                callback.onParsedError("", "", -1, "", null);
            } else {
                Logger.verbose("UserBusinessUtil", "执行获取我的收藏操作");
                String userId = SharedPreferencesUtil.getString("userId", "");
                ApiRequest apiRequest = new ApiRequest();
                apiRequest.addParam("m_action", "get_myFavorites");
                JSONObject params = new JSONObject();
                params.put("user_id", userId);
                // size "1000" and start "0" are sent as strings, asking for one page that starts
                // at the first entry and holds at most 1000 favorites.
                params.put("size", "1000");
                params.put("start", "0");
                apiRequest.addParam("m_param", params);
                OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
            }
        }
    }

    /**
     * Checks only the network, not login state, so a logged-out user with network access still
     * triggers a request with the stored userId, or "" if none is stored.
     */
    public void getPointUsedRecords(ParsedResponseCallback callback) throws JSONException {
        if (!NetworkUtil.checkNetwork(true)) {
            // Reports failure synchronously with code -1, in the same way as getMyFavorites.
            callback.onParsedError("", "", -1, "", null);
        } else {
            Logger.verbose("UserBusinessUtil", "开始执行获取 r-points 操作");
            String userId = SharedPreferencesUtil.getString("userId", "");
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.addParam("m_action", "get_point_used_records");
            JSONObject params = new JSONObject();
            params.put("user_id", userId);
            // Same fixed paging as getMyFavorites: one page of up to 1000 records from offset 0.
            params.put("size", "1000");
            params.put("start", "0");
            apiRequest.addParam("m_param", params);
            OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
        }
    }

    /**
     * Uses the userId argument, not the stored one. When the user is not logged in, no request is
     * sent and the callback is never called. All three password fields are forwarded unchanged for
     * the server to compare.
     */
    public void changePassword(String userId, String email, String oldPassword, String newPassword, String reNewPassword, ParsedResponseCallback callback) throws JSONException {
        if (new UserPresenter().isLoggedIn()) {
            Logger.verbose("UserBusinessUtil", "开始执行修改密码操作");
            Logger.verbose("UserBusinessUtil", "修改密码，user_id:" + userId + ",email:" + email);
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.addParam("m_action", "eidt_password_m");
            JSONObject params = new JSONObject();
            params.put("user_id", userId);
            params.put("email", email);
            params.put("old_password", oldPassword);
            params.put("new_password", newPassword);
            params.put("re_new_password", reNewPassword);
            apiRequest.addParam("m_param", params);
            OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
        }
    }

    /**
     * Needs neither login nor network checks, so it can be called by anonymous users. gender is
     * written as a JSON number, while the other fields are strings.
     */
    public void submitFeedback(String email, String type, String content, String name, int gender, String country, ParsedResponseCallback callback) throws JSONException {
        Logger.verbose("UserBusinessUtil", "开始执行提交反馈操作");
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("m_action", "app_users_feedback");
        JSONObject params = new JSONObject();
        params.put("email", email);
        params.put("type", type);
        params.put("content", content);
        params.put("name", name);
        params.put("gender", gender);
        params.put("country", country);
        apiRequest.addParam("m_param", params);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
    }

    /**
     * Takes both ids from the caller and does no login or network check.
     */
    public void deleteAddress(String userId, String addressId, ParsedResponseCallback callback) throws JSONException {
        Logger.verbose("UserBusinessUtil", "开始执行删除地址操作");
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("m_action", "del_address");
        JSONObject params = new JSONObject();
        params.put("user_id", userId);
        params.put("address_id", addressId);
        apiRequest.addParam("m_param", params.toString());
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
    }

    /**
     * Checks the network first and login second. If either fails, the method returns without
     * sending anything and without calling the callback. The stored userId falls back to "0".
     */
    public void getAddressList(Context context, ParsedResponseCallback callback) throws JSONException {
        if (NetworkUtil.checkNetwork(true)) {
            if (new UserPresenter().isLoggedIn()) {
                String userId = SharedPreferencesUtil.getString("userId", "0");
                ApiRequest apiRequest = new ApiRequest();
                apiRequest.addParam("m_action", "address_list");
                JSONObject params = new JSONObject();
                params.put("user_id", userId);
                apiRequest.addParam("m_param", params);
                OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
            }
        }
    }

    /**
     * account is sent under the key email. verifyId and code are added only when isSecond is 1.
     * For example, isSecond 0 or 2 sends just email and password, while 1 sends all four fields.
     */
    public void signIn(String account, String password, String verifyId, int isSecond, String code, ParsedResponseCallback callback) throws JSONException {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("m_action", "app_sign");
        JSONObject params = new JSONObject();
        params.put("email", account);
        params.put("password", password);
        if (isSecond == 1) {
            params.put("verifyId", verifyId);
            params.put("code", code);
        }
        apiRequest.addParam("m_param", params);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
    }

    /**
     * Both ids come from the caller. The stored user id is not consulted.
     */
    public void getOrderDetail(String userId, String orderId, ParsedResponseCallback callback) throws JSONException {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("m_action", "get_order_detail_1");
        JSONObject params = new JSONObject();
        params.put("user_id", userId);
        params.put("order_id", orderId);
        apiRequest.addParam("m_param", params);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
    }

    /**
     * Sends only the email, so it works without a signed-in user.
     */
    public void resetPassword(String email, ParsedResponseCallback callback) throws JSONException {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("m_action", "reset_password");
        JSONObject params = new JSONObject();
        params.put("email", email);
        apiRequest.addParam("m_param", params.toString());
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
    }

    /**
     * A single-field request keyed by email, with no login or network precondition.
     */
    public void verifyEmail(String email, ParsedResponseCallback callback) throws JSONException {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("m_action", "verify_email");
        JSONObject params = new JSONObject();
        params.put("email", email);
        apiRequest.addParam("m_param", params);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
    }

    /**
     * Links a Facebook uid to an email and name. As in signIn, verifyId and code are included only
     * when isSecond equals 1.
     */
    public void saveFacebookEmail(String fbUid, String email, String firstName, String lastName, String verifyId, String code, int isSecond, ParsedResponseCallback callback) throws JSONException {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("m_action", "fb_save_email");
        JSONObject params = new JSONObject();
        params.put("fbuid", fbUid);
        params.put("email", email);
        params.put("firstname", firstName);
        params.put("lastname", lastName);
        if (isSecond == 1) {
            params.put("verifyId", verifyId);
            params.put("code", code);
        }
        apiRequest.addParam("m_param", params);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
    }

    /**
     * Sends only the Facebook uid under fbuid, typically before saveFacebookEmail decides whether
     * an email is still needed.
     */
    public void checkFacebookSign(String fbUid, ParsedResponseCallback callback) throws JSONException {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("m_action", "chk_fb_sign");
        JSONObject params = new JSONObject();
        params.put("fbuid", fbUid);
        apiRequest.addParam("m_param", params);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
    }

    /**
     * gender and isSubscribe are written as JSON numbers under gender and issubscribe. sourceType
     * is a string under source_type. verifyId and code follow the same isSecond == 1 rule as
     * signIn.
     */
    public void register(String email, String password, String rePassword, String nickName, int gender, String sourceType, String verifyId, String code, int isSecond, int isSubscribe, ParsedResponseCallback callback) throws JSONException {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("m_action", "app_register");
        JSONObject params = new JSONObject();
        params.put("email", email);
        params.put("password", password);
        params.put("repassword", rePassword);
        params.put("nickName", nickName);
        params.put("gender", gender);
        params.put("source_type", sourceType);
        params.put("issubscribe", isSubscribe);
        if (isSecond == 1) {
            params.put("verifyId", verifyId);
            params.put("code", code);
        }
        apiRequest.addParam("m_param", params);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
    }

    /**
     * The size argument is sent under the key time, alongside the user id.
     */
    public void getUserMsgTip(String userId, String size, ParsedResponseCallback callback) throws JSONException {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("m_action", "user_msg_tip");
        JSONObject params = new JSONObject();
        params.put("user_id", userId);
        params.put("time", size);
        apiRequest.addParam("m_param", params);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
    }

    /**
     * A single-field lookup keyed by email, with no preconditions checked here.
     */
    public void checkUsersByEmail(String email, ParsedResponseCallback callback) throws JSONException {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("m_action", "check_users_by_email");
        JSONObject params = new JSONObject();
        params.put("email", email);
        apiRequest.addParam("m_param", params);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
    }

    /**
     * gender is sent under the key sex and imgUrl under avatar_android. Every field is sent on
     * each call, so callers pass current values for the fields they are not changing.
     */
    public void saveSettings(String userId, String firstName, int gender, String imgUrl, ParsedResponseCallback callback) throws JSONException {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("m_action", "save_settings");
        JSONObject params = new JSONObject();
        params.put("user_id", userId);
        params.put("firstname", firstName);
        params.put("sex", gender);
        params.put("avatar_android", imgUrl);
        apiRequest.addParam("m_param", params);
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
    }

    /**
     * addressId is an int, sent as a JSON number. address and address2 map to addressline1 and
     * addressline2. No field is validated here, so empty or null values go to the server as given.
     */
    public void editAddress(String userId, String email, int addressId, String country, String province, String city, String address, String address2, String firstName, String lastName, String tel, String zipcode, ParsedResponseCallback callback) throws JSONException {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("m_action", "edit_address");
        JSONObject params = new JSONObject();
        params.put("user_id", userId);
        params.put("address_id", addressId);
        params.put("country", country);
        params.put("province", province);
        params.put("city", city);
        params.put("addressline1", address);
        params.put("addressline2", address2);

        params.put("firstname", firstName);
        params.put("lastname", lastName);
        params.put("email", email);
        params.put("tel", tel);
        params.put("zipcode", zipcode);
        apiRequest.addParam("m_param", params.toString());
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);
    }

    /**
     * Sends only the action, with no m_param. Because no JSON put is made, this is the one request
     * method that declares no JSONException.
     */
    public void getImageCode(ParsedResponseCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("m_action", "get_image_code");
        OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.userApiUrl, apiRequest.toString(), String.class, callback);

    }
}
