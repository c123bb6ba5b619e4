/*
 * Reads and writes the signed-in user's state in SharedPreferences through SharedPreferencesUtil.
 * It covers login checks, lookups of the stored userId and userHeadImage values, and a
 * netEnvironment flag. It also handles logout, which wipes every stored preference except three
 * kept across sign-outs.
 */
package com.valvato.library.model;

import com.valvato.library.BaseHttpRequest;
import com.valvato.library.util.SharedPreferencesUtil;
import com.valvato.library.util.StringUtils;

public class UserModel extends BaseHttpRequest{

    public UserModel() {
        this(UserModel.class.getSimpleName());
    }

    protected UserModel(String tag) {
        super(tag);
    }

    /**
     * Counts as logged in only when the trimmed email is non-empty and the isLogin flag is true;
     * the flag alone is not enough.
     */
    public boolean isLoggedIn() {
        String email=SharedPreferencesUtil.getTrimmedString("userEmail");
        boolean isLoginStatus=SharedPreferencesUtil.getBoolean("isLogin");
        boolean isLogin =  !StringUtils.isNullString(email) && isLoginStatus;
        com.c.log.Logger.verbose("rock", new Object[]{"用户是否登录:"+isLogin+",isLogin="+isLoginStatus+",email="+email+",userId="+getUserId()});
        return isLogin;
    }


    /**
     * 登录检测
     */
    public boolean checkLoggedIn() {
        // Unlike isLoggedIn, this reads only the flag and treats a missing isLogin as true.
        return SharedPreferencesUtil.getBoolean("isLogin",true);
    }

    public boolean logout(boolean areaChanged) {
        // Saves exchangeResult, userEmail and loginType, clears all preferences, then writes those
        // three back, so they survive logout while userId, isLogin and every other key are
        // removed.
        String email=SharedPreferencesUtil.getTrimmedString("userEmail");
        String loginType=SharedPreferencesUtil.getTrimmedString("loginType");
        String exchangeResult=SharedPreferencesUtil.getTrimmedString("exchangeResult","");
        SharedPreferencesUtil.clear();
        SharedPreferencesUtil.putString("exchangeResult",exchangeResult);
        SharedPreferencesUtil.putString("userEmail",email);
        SharedPreferencesUtil.putString("loginType",loginType);
        com.c.log.Logger.verbose("rock", new Object[]{"用户执行了注销操作,旧的email:"+SharedPreferencesUtil.getTrimmedString("userEmail")+",loginType:"+SharedPreferencesUtil.getTrimmedString("loginType")});
        // True once the clear has removed the isLogin flag that sign-in stores.
        return !SharedPreferencesUtil.getBoolean("isLogin",false);
    }

    /**
     * 获取当前登录用户的userId
     */
    public String getUserId() {
        // Falls back to "0" when no userId is stored, for example right after logout.
        return SharedPreferencesUtil.getTrimmedString("userId","0");
    }

    public String getUserHeadImage() {
        return SharedPreferencesUtil.getTrimmedString("userHeadImage");
    }

    public boolean setNetEnvironment(boolean isOnline) {
        return SharedPreferencesUtil.putBoolean("netEnvironment",isOnline);
    }
}
