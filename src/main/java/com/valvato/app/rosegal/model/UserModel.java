/*
 * Stores the signed-in user's profile fields, default address id, advertising id and server flag
 * in preferences, and posts order requests to the user API. saveUser writes the same keys that
 * getUser reads, so a saved UserBean can later be rebuilt as a new bean. Values that saveUser
 * skips keep whatever was stored under their keys before. postUser sends a request's toString() as
 * the POST body through the shared OkHttpModel and reports the parsed response through the given
 * callback.
 */
package com.valvato.app.rosegal.model;

import android.support.annotation.NonNull;

import com.valvato.app.rosegal.bean.account.UserBean;
import com.valvato.app.rosegal.bean.order.GetOrdersRequest;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.model.OkHttpModel;
import com.valvato.library.model.base.AbstractHttpModel;
import com.valvato.library.util.SharedPreferencesUtil;
import com.valvato.library.util.StringUtils;

public class UserModel extends com.valvato.library.model.UserModel {
    OkHttpModel httpManager;
    DatabaseModel databaseModel;

    public UserModel() {
        super("UserModel");
        httpManager = OkHttpModel.getInstance();
        databaseModel = new DatabaseModel();
    }

    public boolean saveUser(UserBean user) {
        // The id is stored through String.valueOf, and getUser reads it back as text.
        SharedPreferencesUtil.putString("userId", String.valueOf(user.getUserId()));
        SharedPreferencesUtil.putString("userEmail", user.getEmail());
        SharedPreferencesUtil.putInt("userSex", user.getSex());
        SharedPreferencesUtil.putString("userHeadImage", user.getAvatar());
        SharedPreferencesUtil.putString("userNickName", user.getNickName());
        SharedPreferencesUtil.putString("userPhone", user.getPhone());
        SharedPreferencesUtil.putString("userPoints", user.getPoints());
        SharedPreferencesUtil.putString("userIntroduction", user.getIntroduction());
        SharedPreferencesUtil.putString("favoriteGoodsNum", user.getFavoriteGoodsNum());
        SharedPreferencesUtil.putString("messageNum", user.getMessageNum());
        SharedPreferencesUtil.putString("cartGoodsNum", user.getCartGoodsNum());

        // An empty or "0" address id is not written, so a previously stored default address id
        // stays in place. getDefaultAddressId returns "" if no id was ever stored.
        if (!"".equals(user.getAddressId()) && !"0".equals(user.getAddressId())) {
            SharedPreferencesUtil.putString("userDefaultAddressId",
                    user.getAddressId());
        }

        SharedPreferencesUtil.putBoolean("emailIsValidated", user.isValidated());
        SharedPreferencesUtil.putString("encryptEmail", user.getEncryptEmail());
        // loginType is written only when StringUtils.isNullString returns false for it; otherwise
        // the login type stored earlier is kept.
        if (!StringUtils.isNullString(user.getLoginType())) {
            SharedPreferencesUtil.putString("loginType", user.getLoginType());
        }
        // Always returns true; the result reflects no check on the writes above.
        return true;
    }

    /**
     * Builds a new UserBean from the fifteen keys that saveUser writes. userId falls back to "0"
     * when unset; the other reads use SharedPreferencesUtil's own defaults.
     */
    public UserBean getUser() {
        UserBean user = new UserBean();
        user.setEmail(SharedPreferencesUtil.getTrimmedString("userEmail"));
        user.setNickName(SharedPreferencesUtil.getTrimmedString("userNickName"));
        user.setUserId(SharedPreferencesUtil.getTrimmedString("userId", "0"));
        user.setAvatar(SharedPreferencesUtil.getTrimmedString("userHeadImage"));
        user.setSex(SharedPreferencesUtil.getInt("userSex"));
        user.setAddressId(SharedPreferencesUtil.getTrimmedString("userDefaultAddressId"));
        user.setLoginType(SharedPreferencesUtil.getTrimmedString("loginType"));
        user.setPhone(SharedPreferencesUtil.getTrimmedString("userPhone"));
        user.setPoints(SharedPreferencesUtil.getTrimmedString("userPoints"));
        user.setIntroduction(SharedPreferencesUtil.getTrimmedString("userIntroduction"));
        user.setFavoriteGoodsNum(SharedPreferencesUtil.getTrimmedString("favoriteGoodsNum"));
        user.setMessageNum(SharedPreferencesUtil.getTrimmedString("messageNum"));
        user.setCartGoodsNum(SharedPreferencesUtil.getTrimmedString("cartGoodsNum"));
        user.setValidated(SharedPreferencesUtil.getBoolean("emailIsValidated"));
        user.setEncryptEmail(SharedPreferencesUtil.getTrimmedString("encryptEmail"));

        return user;
    }

    public String getUserEmail() {
        return SharedPreferencesUtil.getTrimmedString("userEmail");
    }

    public String getEncryptEmail() {
        return SharedPreferencesUtil.getTrimmedString("encryptEmail");
    }

    public String getDefaultAddressId() {
        return SharedPreferencesUtil.getTrimmedString("userDefaultAddressId", "");
    }

    /**
     * Overwrites the default address id without any check, unlike saveUser, which skips empty and
     * "0" values.
     */
    public void saveDefaultAddressId(String id) {
        SharedPreferencesUtil.putString("userDefaultAddressId", id);
    }

    /**
     * Reads the flag that setNetEnvironment stores; unset gives defaultValue.
     */
    public boolean isTestServer(boolean defaultValue) {
        return SharedPreferencesUtil.getBoolean("netEnvironment", defaultValue);
    }

    public void saveAdvertisingId(String id) {
        SharedPreferencesUtil.putString("advertisingId", id);
    }

    public String getAdvertisingId() {
        return SharedPreferencesUtil.getTrimmedString("advertisingId");
    }

    /**
     * Uses the same POST pattern as ApiModel, but sends to UrlConfig.userApiUrl. The request's
     * toString() is the body, and the reply is parsed into clazz and delivered to callback.
     */
    public <RESPONSE> void postUser(GetOrdersRequest request,
                                    @NonNull Class<RESPONSE> clazz,
                                    @NonNull ParsedResponseCallback<RESPONSE> callback) {
        httpManager.enqueue(AbstractHttpModel.HttpMethod.POST,
                UrlConfig.userApiUrl,
                request.toString(),
                clazz,
                callback);
    }
}
