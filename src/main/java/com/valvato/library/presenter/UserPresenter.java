/*
 * Wraps a UserModel created in the constructor and forwards each call to one of its methods,
 * returning that method's result unchanged. It holds no other state beyond the tag passed up to
 * BaseHttpRequest.
 */
package com.valvato.library.presenter;

import com.valvato.library.BaseHttpRequest;
import com.valvato.library.model.UserModel;

public class UserPresenter extends BaseHttpRequest {

    private UserModel userModel;

    public UserPresenter() {
        this("UserPresenter");
    }

    protected UserPresenter(String tag) {
        super(tag);

        if (userModel == null) {
            userModel = new UserModel();
        }
    }

    public boolean isLoggedIn() {
        return userModel.isLoggedIn();
    }

    public boolean saveLoginState(boolean loggedIn) {
        return userModel.logout(loggedIn);
    }

    /**
     * This reads the same userModel.getUserId() value that getUserId returns.
     */
    public String getToken() {
        return userModel.getUserId();
    }

    public String getUserId() {
        return userModel.getUserId();
    }

    public boolean setAutoLogin(boolean netEnvironment) {
        return userModel.setNetEnvironment(netEnvironment);
    }

    public boolean isGuest() {
        return userModel.checkLoggedIn();
    }

}
