/*
 * Adapts OkHttp's Callback into two abstract hooks, onSuccess and onError, which subclasses
 * implement. onResponse reads the whole body as text and calls onSuccess only for status 200; any
 * other status goes to onError with a localized failure text. onFailure maps a socket timeout to a
 * localized timeout text and other exceptions to their message, then calls onError with status 0.
 * Both failure paths also tell the optional RequestErrorListener the url and request tag, except
 * for timeouts. The url, tag and listener are read inside these callbacks, so set them before the
 * call completes.
 */
package com.valvato.library.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.support.annotation.NonNull;

import com.c.log.Logger;
import com.valvato.library.BaseHttpRequest;
import com.valvato.library.R;
import com.valvato.library.http.listener.RequestErrorListener;
import com.valvato.library.util.ResourceUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

public abstract class BaseHttpCallback extends BaseHttpRequest implements Callback {
    private RequestErrorListener errorListener;
    private String requestTag;
    protected String url;

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    public final void setErrorListener(RequestErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public final String getRequestTag() {
        return requestTag;
    }

    /**
     * The tag goes to BaseHttpRequest; the request tag used in callbacks is set separately through
     * setRequestTag.
     */
    protected BaseHttpCallback(@NonNull String tag) {
        super(tag);
    }

    @Override
    public final void onFailure(Call call, final IOException e) {
        if (e != null) {
            e.printStackTrace();
        }

        // When e is null the message stays "" instead of null, so onError always receives a
        // string.
        String errorMsg = "";
        if (e != null) {
            if (e instanceof SocketTimeoutException) {
                errorMsg = ResourceUtil.getString(R.string.tips_network_timeout);
            } else {
                errorMsg = e.getMessage();
            }
        }

        Logger.verbose("TAG_OKHTTP", new Object[]{"onFailure()>>>message=" + errorMsg});
        // Status 0 marks a transport failure that has no HTTP status.
        onError(0, errorMsg);

        // Timeouts reach onError but not the listener; instanceof is false for a null e, so a null
        // exception still notifies it.
        if (errorListener != null && !(e instanceof SocketTimeoutException)) {
            errorListener.onRequestFailed(url, requestTag, errorMsg);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try {
            String body = "";
            if (response != null && response.body() != null) {
                // string() reads the entire body into memory and may throw IOException, which the
                // catch below handles.
                body = response.body().string();
            }
            int statusCode = 0;
            if (response != null) {
                statusCode = response.code();
            }
            Logger.verbose("HttpCallback", new Object[]{"onResponse(),statusCode:" + statusCode + "\n,request=" + requestTag + "\n,response=" + response + "\nresponse.body()=" + response.body()});
            // Only exactly 200 counts as success; for example, 201 or 204 go to onError.
            if (statusCode == 200) {
                onSuccess(statusCode, body);
            } else {
                onError(statusCode, ResourceUtil.getString(R.string.tips_failed));
                if (errorListener != null) {
                    // The listener gets the response's toString text rather than the body, which
                    // was already consumed above.
                    errorListener.onRequestFailed(url, requestTag, response == null ? "response is NULL" : response.toString());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failure while reading the body takes the onFailure path, so onError sees status 0.
            onFailure(call, e);
        }
    }

    /**
     * 请求成功回调
     *
     * @param response 接口返回数据
     */
    public abstract void onSuccess(int statusCode, @NonNull String response);

    /**
     * 错误回调
     *
     * @param errorMessage 错误信息
     */
    public abstract void onError(int statusCode, @NonNull String errorMessage);
}
