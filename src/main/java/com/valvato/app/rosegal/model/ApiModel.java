/*
 * Sends product and generic API requests as HTTP POSTs to one common endpoint through the shared
 * OkHttpModel instance. Each of the three post overloads uses its request's toString() as the body
 * and passes on the expected response class and a ParsedResponseCallback. The parsed result or
 * error therefore reaches the caller through that callback, not through a return value.
 */
package com.valvato.app.rosegal.model;

import android.support.annotation.NonNull;

import com.valvato.app.rosegal.bean.request.ApiRequest;
import com.valvato.app.rosegal.bean.request.product.ProductsQueryRequest;
import com.valvato.app.rosegal.bean.request.product.ProductsRequest;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.model.OkHttpModel;
import com.valvato.library.model.base.AbstractHttpModel;

public class ApiModel {
    private OkHttpModel httpManager;
    private DatabaseModel databaseModel;

    public ApiModel() {
        httpManager = OkHttpModel.getInstance();
        databaseModel = new DatabaseModel();
    }

    /**
     * The overloads differ only in the request type they accept and have identical bodies, so a
     * change to the URL or HTTP method must be made in all three.
     */
    public <RESPONSE> void post(@NonNull ProductsRequest request,
                                @NonNull Class<RESPONSE> clazz,
                                @NonNull ParsedResponseCallback<RESPONSE> callback) {
        // The request's toString() output is the whole POST body, so each request class decides
        // the wire format.
        httpManager.enqueue(AbstractHttpModel.HttpMethod.POST,
                UrlConfig.commonApiUrl,
                request.toString(),
                clazz,
                callback);
    }

    public <RESPONSE> void post(@NonNull ProductsQueryRequest request,
                                @NonNull Class<RESPONSE> clazz,
                                @NonNull ParsedResponseCallback<RESPONSE> callback) {
        httpManager.enqueue(AbstractHttpModel.HttpMethod.POST,
                UrlConfig.commonApiUrl,
                request.toString(),
                clazz,
                callback);
    }

    public <RESPONSE> void post(@NonNull ApiRequest request,
                                @NonNull Class<RESPONSE> clazz,
                                @NonNull ParsedResponseCallback<RESPONSE> callback) {
        httpManager.enqueue(AbstractHttpModel.HttpMethod.POST,
                UrlConfig.commonApiUrl,
                request.toString(),
                clazz,
                callback);
    }
}
