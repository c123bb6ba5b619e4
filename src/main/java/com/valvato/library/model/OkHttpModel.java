package com.valvato.library.model;

import a.e;
import a.l;
import a.r;
import a.t;
import a.u;
import a.x;
import a.y;

import android.content.Context;
import android.support.annotation.NonNull;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.valvato.library.R;
import com.valvato.library.util.ResourceUtil;
import com.valvato.library.util.StringUtils;
import com.valvato.library.model.base.AbstractHttpModel;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.http.listener.RequestErrorListener;
import com.valvato.library.security.Crypto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于OkHttp的网络请求
 */
public final class OkHttpModel<RESPONSE> extends AbstractHttpModel<RESPONSE> {

    /**
     * POST sends params verbatim under this form type, while GET first parses params as JSON.
     */
    public static final t formMediaType = t.a("application/x-www-form-urlencoded; charset=utf-8");
    private static OkHttpModel instance;
    private SharedPrefsCookiePersistor cookiePersistor;
    private e currentCall;
    /**
     * Each enqueued call is added once, and duplicates are skipped by trackCall.
     */
    private List<e> pendingCalls;
    private u client;
    private Crypto crypto;
    private RequestErrorListener tracker;

    /**
     * Reached only through init, so at most one client is built.
     */
    private OkHttpModel(Context context, final boolean staging, Crypto crypto, RequestErrorListener tracker) {
        super(OkHttpModel.class.getSimpleName());

        this.pendingCalls = new ArrayList<>();
        this.crypto = crypto;
        this.tracker = tracker;

        // OkHttpClient.Builder
        u.a_2 builder = new u().x();

        // connectTimeout,readTimeout,writeTimeout
        builder.a(20000, TimeUnit.MILLISECONDS);
        builder.b(20000, TimeUnit.MILLISECONDS);
        builder.c(20000, TimeUnit.MILLISECONDS);

        // PersistentCookieJar
        cookiePersistor = new SharedPrefsCookiePersistor(context);
        // Overrides the cookie load so staging builds send one extra cookie.
        builder.a(new PersistentCookieJar(new SetCookieCache(), cookiePersistor){
            @Override
            public synchronized List<l> a(r url) {
                List<l> list = super.a(url);
                // Appended for every URL. This needs the list returned by super to be mutable.
                if (staging) list.add(createStagingCookie());
                return list;
            }
        });

        // Decided once at build time, so enabling crypto later does not add the interceptor.
        if (crypto!=null && crypto.isEnabled())
            builder.a(new EncodeJsonInterceptor(crypto));

        // Delegates to the platform default verifier, so hostname checks are unchanged.
        builder.a(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });

        client = builder.a();
    }

    /**
     * Built anew on every cookie load while staging is on.
     */
    public l createStagingCookie(){
        return new l.a_2()
                .d("mobile.shop.example")
                .e("/")
                .a("staging")
                .b("true")
                .a()
                .c();
    }

    /**
     * The first call wins. Later calls return that instance and ignore their own staging, crypto
     * and tracker.
     */
    public static synchronized OkHttpModel init(Context context, boolean staging, Crypto crypto,RequestErrorListener tracker) {
        if (instance == null) {
            synchronized (OkHttpModel.class) {
                if (instance == null) {
                    instance = new OkHttpModel(context, staging, crypto, tracker);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null if init has not run yet.
     */
    public static synchronized OkHttpModel getInstance() {
        if (instance == null) {
            new NullPointerException("OkHttpModel not init!");
        }
        return instance;
    }

    /**
     * Returns null for PUT or DELETE, and when the request or JSON parsing fails.
     */
    public RESPONSE execute(@NonNull HttpMethod method, @NonNull String url, @NonNull String params) {
        switch (method){
            case GET:
                try {
                    // GET turns the JSON params into a query string appended to the URL.
                    x request = new x.a_2().a(buildUrl(url,parseJson(params))).a();
                    return (RESPONSE) client.a(request).a().e().e();

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case POST:
                y requestBody = y.a(formMediaType,params);
                x request = new x.a_2().a(url).a(requestBody).a();
                try {
                    return (RESPONSE) client.a(request).a().e().e();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return null;
    }

    private void prepareRequest(String url, String params, Class<RESPONSE> responseClass,@NonNull ParsedResponseCallback<RESPONSE> callback){
        callback.setUrl(url);
        // An empty params string is replaced by a placeholder message for the tag.
        callback.setRequestTag(StringUtils.isNullString(params) ? ResourceUtil.getString2(R.string.msg_request_nothing) : params);
        callback.setCrypto(crypto);
        callback.setErrorListener(tracker);
        // A null responseClass leaves the callback's existing class in place.
        if (responseClass!=null)callback.setResponseClass(responseClass);
    }

    /**
     * 通过OKHttp请求网络.
     * GET请求把参数拼接到url上
     */
    public void enqueue(@NonNull HttpMethod method,@NonNull String url,@NonNull String params,@NonNull Class<RESPONSE> responseClass,@NonNull ParsedResponseCallback<RESPONSE> callback){
        com.c.log.Logger.verbose("http请求>>"+url+"?"+params);
        // With no network, checkNetwork has already dispatched the error, so nothing is sent.
        if (checkNetwork(url,callback)) {
            prepareRequest(url,params,responseClass,callback);

            switch (method){
                case GET:
                    try {
                        x request = new x.a_2().a(buildUrl(url,parseJson(params))).a();

                        // Holds only the latest call. Earlier ones remain reachable only through
                        // pendingCalls.
                        currentCall = client.a(request);
                        trackCall(currentCall);
                        currentCall.a(callback);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case POST:
                    y requestBody = y.a(formMediaType, params);
                    x request = new x.a_2()
                            .a(url)
                            .a(requestBody)
                            .a();

                    currentCall = client.a(request);
                    trackCall(currentCall);
                    currentCall.a(callback);
                    break;
                // PUT and DELETE send nothing.
                default:
                    break;
            }
        }
    }

    private void trackCall(@NonNull e call) {
        if (call != null) {
            if (!pendingCalls.contains(call)) {
                pendingCalls.add(call);
            }
        }
    }

    /**
     * 把JSON字符串的基本参数类型转换成 Map的形式
     */
    private static HashMap<String, Object> parseJson(String jsonString) throws JSONException {
        // Results go into a HashMap, so the order of query parameters is unspecified.
        HashMap<String, Object> result = new HashMap<>();
        JSONObject jsonObject = new JSONObject(jsonString);
        Iterator keyIterator = jsonObject.keys();
        String keyStr;
        Object valueObj;

        while (keyIterator.hasNext()) {
            keyStr = String.valueOf(keyIterator.next());
            valueObj = jsonObject.get(keyStr);
            result.put(keyStr, StringUtils.trimToString(valueObj));
        }
        return result;
    }

    /**
     * 重构URL
     */
    private String buildUrl(String url,Map<String, Object> params) {
        return url+buildQuery(params);
    }

    /**
     * 把Map对象的参数转换成URL查询字符串
     */
    private String buildQuery(@NonNull Map<String, Object> params) {

        // Example: {a=1} gives "?a=1&" and then "?a=1", while an empty map gives "?" and then "",
        // so the URL stays the same.
        StringBuilder query = new StringBuilder("?");
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                query.append(key).append("=").append(params.get(key)).append("&");
            }
        }
        return query.deleteCharAt(query.length() - 1).toString();
    }
}
