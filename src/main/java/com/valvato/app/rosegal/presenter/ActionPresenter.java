/*
 * Connects product and banner requests to an ItemLoader view through ApiModel. Each submit
 * overload posts its request and, on success, forwards the parsed response to view.onItemLoaded.
 * On error it calls view.onLoadFailed and drops the status code, message and partial response. The
 * view is optional: with the no-argument constructor it stays null and results are discarded.
 */
package com.valvato.app.rosegal.presenter;

import com.valvato.app.rosegal.bean.request.ApiRequest;
import com.valvato.app.rosegal.bean.request.product.ProductsQueryRequest;
import com.valvato.app.rosegal.bean.request.product.ProductsRequest;
import com.valvato.app.rosegal.bean.response.product.GoodsBannerResponse;
import com.valvato.app.rosegal.bean.response.product.ProductsResponse;
import com.valvato.app.rosegal.model.ApiModel;
import com.valvato.app.rosegal.view.fragments.listener.load.ItemLoader;
import com.valvato.library.http.ParsedResponseCallback;

public class ActionPresenter {

    private ItemLoader view;
    private ApiModel apiModel;

    public ActionPresenter() {
        apiModel = new ApiModel();
    }


    /**
     * Chains to the no-argument constructor first, so apiModel exists before the view is set.
     */
    public ActionPresenter(ItemLoader view) {
        this();
        this.view = view;
    }

    public void submit(ProductsRequest request) {
        apiModel.post(request, ProductsResponse.class, new ParsedResponseCallback<ProductsResponse>() {

            @Override
            public void onParsedSuccess(String url, String method, int statusCode, ProductsResponse response) {
                // The null check lets a presenter built without a view still send requests without
                // failing when the reply arrives.
                if (view != null) {
                    view.onItemLoaded(response);
                }
            }

            @Override
            public void onParsedError(String url, String method, int statusCode, String message, ProductsResponse response) {
                if (view != null) {
                    view.onLoadFailed();
                }
            }
        });
    }

    /**
     * Follows the same flow as the ProductsRequest overload; both parse the reply into
     * ProductsResponse.
     */
    public void submit(ProductsQueryRequest request) {
        apiModel.post(request, ProductsResponse.class, new ParsedResponseCallback<ProductsResponse>() {

            @Override
            public void onParsedSuccess(String url, String method, int statusCode, ProductsResponse response) {
                if (view != null) {
                    view.onItemLoaded(response);
                }
            }

            @Override
            public void onParsedError(String url, String method, int statusCode, String message, ProductsResponse response) {
                if (view != null) {
                    view.onLoadFailed();
                }
            }
        });
    }

    /**
     * Unlike the other two overloads, this one parses the generic ApiRequest reply as a
     * GoodsBannerResponse before it reaches the view.
     */
    public void submit(ApiRequest request) {
        apiModel.post(request, GoodsBannerResponse.class, new ParsedResponseCallback<GoodsBannerResponse>() {

            @Override
            public void onParsedSuccess(String url, String method, int statusCode, GoodsBannerResponse response) {
                if (view != null) {
                    view.onItemLoaded(response);
                }
            }

            @Override
            public void onParsedError(String url, String method, int statusCode, String message, GoodsBannerResponse response) {
                if (view != null) {
                    view.onLoadFailed();
                }
            }
        });
    }
}
