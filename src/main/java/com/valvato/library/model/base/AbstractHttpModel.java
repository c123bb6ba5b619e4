/*
 * Base for HTTP models, parameterised by the response type, adding a network check that reports
 * failure through the callback and the set of HTTP methods callers choose from.
 */
package com.valvato.library.model.base;

import android.support.annotation.NonNull;

import com.valvato.library.BaseHttpRequest;
import com.valvato.library.R;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;
import com.valvato.library.util.ResourceUtil;

public abstract class AbstractHttpModel<RESPONSE> extends BaseHttpRequest{

    protected AbstractHttpModel(@NonNull String tag) {
        super(tag);
    }

    /**
     * 检查网络是否可用
     */
    public boolean checkNetwork(@NonNull String url,@NonNull ParsedResponseCallback<RESPONSE> callback) {
        // With no network, the callback gets onParsedError with code -1 and a string resource
        // message, and the false result tells callers to send nothing.
        boolean hasNetwork = NetworkUtil.checkNetwork(false);
        if (!hasNetwork) {
            callback.onParsedError(url, null, -1, ResourceUtil.getString(R.string.text_network_require), null);
        }
        return hasNetwork;
    }

    public enum HttpMethod {
        GET,POST,PUT,DELETE
    }
}
