/*
 * For each start request, this runs on the IntentService worker thread. It reads an order's
 * number, amount and timestamp from the extras, posts the order number with the user's advertising
 * id and email to the common API, then runs sendTapjoyEvents. The upload retries itself from its
 * error callback, using the shared retriesLeft as its budget. The lifecycle overrides only print
 * their name and defer to the superclass.
 */
package com.valvato.app.rosegal.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.c.log.Logger;
import com.valvato.app.rosegal.bean.request.ApiRequest;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.model.OkHttpModel;
import com.valvato.library.model.base.AbstractHttpModel;
import com.valvato.library.util.NetworkUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tapjoy.n;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传order remarketing数据
 */
public class ChangeOrderStatusIntentService extends IntentService {
    /**
     * These fields are overwritten by each handled intent; orderSn is the value placed in the
     * upload.
     */
    String orderAmount;
    String timeStamps;
    String orderSn;
    private UserPresenter userProfile;
    Context context = this;
    int maxRetries = 5;//最大重试次数
    /**
     * retriesLeft is set once per service instance and not reset per intent. A spent budget, or
     * the -1 set on success, therefore carries over to later intents handled by the same instance.
     */
    int retriesLeft = maxRetries;//剩余重试次数

    public ChangeOrderStatusIntentService() {
        super("ChangeOrderStatusIntentService");
    }


    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("onBind");
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        System.out.println("onCreate");
        super.onCreate();
        userProfile = new UserPresenter();
        maxRetries = 5;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        System.out.println("onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        System.out.println("setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // An intent without extras does nothing. Otherwise the upload is started before the events
        // are sent, without waiting for its result.
        if (bundle != null) {
            orderSn = bundle.getString("orderSn");
            orderAmount = bundle.getString("orderAmount");
            timeStamps = bundle.getString("timeStamps");
            uploadRemarketingOrder();
            sendTapjoyEvents();
        }

    }

    private void sendTapjoyEvents(){
        try {
            n.a().a("YOUR_TAPJOY_ACTION_ID_1");
            n.a().a("YOUR_TAPJOY_ACTION_ID_2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadRemarketingOrder() {
        Logger.verbose("ChangeOrderStatusIntentService", new Object[]{"上传app remarketing order数据"});
        // retriesLeft bounds the total attempts. Starting at 5, each error decrements it and calls
        // again, so attempts run at 5, 4, 3, 2 and 1, and the call at 0 stops. Success sets it to
        // -1, so no further call proceeds.
        if (retriesLeft > 0) {
            try {
                // With no network, or without Google Play services, the request is skipped
                // entirely. Because no callback fires, nothing is retried.
                if (NetworkUtil.isNetworkConnected(context) && GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                    ApiRequest request = new ApiRequest();
                    request.addParam("app", "1");
                    request.addParam("m_action", "app_remarketing_order");
                    JSONObject json = new JSONObject();
                    // The advertising id, order number and email travel as one JSON string in
                    // m_param, next to the app and m_action parameters.
                    json.put("advertisingid", userProfile.getAdvertisingId());
                    json.put("order_sn", orderSn);
                    json.put("email", userProfile.getUserEmail());
                    request.addParam("m_param", json.toString());
                    OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl,
                            request.toString(), String.class, new ParsedResponseCallback<String>() {
                                @Override
                                public void dispatchResponse(String url, String requestTag, int statusCode, String responseString) {
                                    Logger.verbose("app_remarketing", new Object[]{"app_remarketing_order succeed,responseString-->" + responseString});
                                    retriesLeft = -1;
                                }

                                @Override
                                public void onParsedError(String url, String requestTag, int statusCode, String responseString, String errorMessage) {
                                    Logger.verbose("app_remarketing", new Object[]{"app_remarketing_order failed,responseString-->" + errorMessage});
                                    retriesLeft--;
                                    uploadRemarketingOrder();
                                }
                            });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        System.out.println("onDestroy");
        super.onDestroy();
    }


}
