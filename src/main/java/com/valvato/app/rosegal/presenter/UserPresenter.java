/*
 * Passes user profile, address, advertising-id and server-flag calls to a UserModel, and loads
 * order lists for an optional ItemLoader view. submit posts a GetOrdersRequest to the user API,
 * parses the reply as OrderListResponse and hands it to view.onItemLoaded. On error it calls
 * view.onLoadFailed instead. Without a view, results are dropped.
 */
package com.valvato.app.rosegal.presenter;

import com.valvato.app.rosegal.bean.account.UserBean;
import com.valvato.app.rosegal.bean.order.GetOrdersRequest;
import com.valvato.app.rosegal.bean.response.order.OrderListResponse;
import com.valvato.app.rosegal.model.UserModel;
import com.valvato.app.rosegal.view.fragments.listener.load.ItemLoader;
import com.valvato.library.http.ParsedResponseCallback;

public class UserPresenter extends com.valvato.library.presenter.UserPresenter {
    private ItemLoader view;
    private UserModel userModel;

    public UserPresenter() {
        // The library UserPresenter constructor runs before userModel is assigned, so code run
        // inside it cannot yet use this class's userModel.
        super();
        userModel = new UserModel();
    }

    public UserPresenter(ItemLoader view) {
        this();
        this.view = view;
    }

    /**
     * Always true, because UserModel.saveUser returns true on every call.
     */
    public boolean saveUser(UserBean user) {
        return userModel.saveUser(user);
    }

    public UserBean getUser() {
        return userModel.getUser();
    }

    public String getUserEmail() {
        return userModel.getUserEmail();
    }

    public String getEncryptEmail() {
        return userModel.getEncryptEmail();
    }

    public void saveDefaultAddressId(String id) {
        userModel.saveDefaultAddressId(id);
    }

    public boolean isTestServer(boolean defaultValue) {
        return userModel.isTestServer(defaultValue);
    }

    public void saveAdvertisingId(String id) {
        userModel.saveAdvertisingId(id);
    }

    public String getAdvertisingId() {
        return userModel.getAdvertisingId();
    }

    /**
     * Returns "" when no default address was stored; otherwise it returns whatever
     * saveDefaultAddressId last wrote, including "0".
     */
    public String getDefaultAddressId() {
        return userModel.getDefaultAddressId();
    }

    public void submit(GetOrdersRequest request) {
        userModel.postUser(request, OrderListResponse.class, new ParsedResponseCallback<OrderListResponse>() {

            @Override
            public void onParsedSuccess(String url, String method, int statusCode, OrderListResponse response) {
                if (view != null) {
                    view.onItemLoaded(response);
                }
            }

            @Override
            public void onParsedError(String url, String method, int statusCode, String message, OrderListResponse response) {
                // The view only learns that loading failed; the status code, message and partial
                // response are not passed on.
                if (view != null) {
                    view.onLoadFailed();
                }
            }
        });
    }
}
