/*
 * Singleton wrapper around one OkHttpClient, which init builds with 20-second timeouts and a
 * cookie jar persisted to SharedPreferences. It also adds an optional staging cookie and, when
 * Crypto is enabled, the JSON encryption interceptor; later callers use getInstance. execute sends
 * a request and blocks for the body text. enqueue first checks the network, loads the callback
 * with URL, params, Crypto and error listener, then sends asynchronously and records the call. For
 * GET the params string is parsed as a JSON object and turned into a query string; for POST it is
 * sent unchanged as the body.
 */
package com.valvato.library.model;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.content.Context;
import android.net.Uri;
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
     * Content type for every POST body; the params string is sent as-is under this type, whatever
     * text it holds.
     */
    public static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static OkHttpModel instance;
    private SharedPrefsCookiePersistor cookiePersistor;
    private Call currentCall;
    /**
     * Each enqueued call is added once, and duplicates are skipped by trackCall. It keeps only the
     * calls that are still queued or running.
     */
    private List<Call> pendingCalls;
    private OkHttpClient client;
    private Crypto crypto;
    private RequestErrorListener tracker;

    /**
     * Private so that instances come only from init; context is used only to build the cookie
     * persistor.
     */
    private OkHttpModel(Context context, final boolean staging, Crypto crypto, RequestErrorListener tracker) {
        super(OkHttpModel.class.getSimpleName());

        this.pendingCalls = new ArrayList<>();
        this.crypto = crypto;
        this.tracker = tracker;

        // OkHttpClient.Builder
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        // connectTimeout,readTimeout,writeTimeout
        builder.connectTimeout(20000, TimeUnit.MILLISECONDS);
        builder.readTimeout(20000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(20000, TimeUnit.MILLISECONDS);

        // PersistentCookieJar
        cookiePersistor = new SharedPrefsCookiePersistor(context);
        // Cookies survive restarts through the SharedPreferences persistor, with an in-memory
        // cache in front; whenever staging is true, the staging cookie is appended to the list
        // loaded for every request URL.
        builder.cookieJar(new PersistentCookieJar(new SetCookieCache(), cookiePersistor){
            @Override
            public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> list = super.loadForRequest(url);
                if (staging) list.add(createStagingCookie());
                return list;
            }
        });

        // The interceptor re-checks isEnabled per request, so disabling Crypto later stops
        // encryption, but enabling it after construction has no effect because the interceptor was
        // never added.
        if (crypto!=null && crypto.isEnabled())
            builder.addInterceptor(new EncodeJsonInterceptor(crypto));

        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });

        client = builder.build();
    }

    /**
     * Builds a new secure, host-only cookie named staging with value true and path /, on each
     * call; the cookie jar calls it for every request when staging is on.
     */
    public Cookie createStagingCookie(){
        return new Cookie.Builder()
                .hostOnlyDomain("mobile.shop.example")
                .path("/")
                .name("staging")
                .value("true")
                .secure()
                .build();
    }

    /**
     * Later calls return the first instance and ignore their arguments, so the staging flag,
     * Crypto and tracker are fixed by the first call.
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
     * Returns the instance created by init, or null if init has not run yet.
     */
    public static synchronized OkHttpModel getInstance() {
        if (instance == null) {
            new NullPointerException("OkHttpModel not init!");
        }
        return instance;
    }

    /**
     * Blocks until the response arrives, so it must run off the Android main thread. Unlike
     * enqueue, it skips the network check and callback setup. It returns the body text cast to
     * RESPONSE, or null on an I/O or JSON error or for a method other than GET and POST.
     */
    public RESPONSE execute(@NonNull HttpMethod method, @NonNull String url, @NonNull String params) {
        switch (method){
            case GET:
                try {
                    Request request = new Request.Builder().url(buildUrl(url,parseJson(params))).build();
                    return (RESPONSE) client.newCall(request).execute().body().string();

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case POST:
                RequestBody requestBody = RequestBody.create(formMediaType,params);
                Request request = new Request.Builder().url(url).post(requestBody).build();
                try {
                    return (RESPONSE) client.newCall(request).execute().body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Fills in what the callback needs before the call is sent: the URL, and a request tag (the
     * params, or a string resource text when params are null or empty). It also sets the Crypto,
     * the error listener and, if given, the response class.
     */
    private void prepareRequest(String url, String params, Class<RESPONSE> responseClass,@NonNull ParsedResponseCallback<RESPONSE> callback){
        callback.setUrl(url);
        callback.setRequestTag(StringUtils.isNullString(params) ? ResourceUtil.getString(R.string.msg_request_nothing) : params);
        callback.setCrypto(crypto);
        callback.setErrorListener(tracker);
        if (responseClass!=null)callback.setResponseClass(responseClass);
    }

    /**
     * 通过OKHttp请求网络.
     * GET请求把参数拼接到url上
     */
    public void enqueue(@NonNull HttpMethod method,@NonNull String url,@NonNull String params,@NonNull Class<RESPONSE> responseClass,@NonNull ParsedResponseCallback<RESPONSE> callback){
        com.c.log.Logger.verbose("http请求>>"+url+"?"+params);
        // checkNetwork already reports a missing network to the callback, so when it returns false
        // nothing further happens here.
        if (checkNetwork(url,callback)) {
            prepareRequest(url,params,responseClass,callback);

            switch (method){
                case GET:
                    try {
                        Request request = new Request.Builder().url(buildUrl(url,parseJson(params))).build();

                        // Holds only the latest call. Earlier ones still queued or running remain
                        // reachable only through pendingCalls.
                        currentCall = client.newCall(request);
                        trackCall(currentCall);
                        // OkHttp delivers onResponse or onFailure to the callback on a dispatcher
                        // thread, not the main thread.
                        currentCall.enqueue(callback);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Params that aren't JSON send nothing, and the callback hears of it as a failure.
                        callback.onFailure(null, new IOException(e));
                    }
                    break;

                case POST:
                    RequestBody requestBody = RequestBody.create(formMediaType, params);
                    Request request = new Request.Builder()
                            .url(url)
                            .post(requestBody)
                            .build();

                    currentCall = client.newCall(request);
                    trackCall(currentCall);
                    currentCall.enqueue(callback);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Example: pendingCalls holds A (finished) and B (running), and C is new. C is not enqueued
     * yet, so live is [B]; retainAll leaves [B], and C is then added, giving [B, C]. Finished
     * calls leave the list only here, on the next tracked call.
     */
    private void trackCall(@NonNull Call call) {
        if (call != null) {
            // Calls that have finished are dropped, so the list holds only queued and running ones.
            List<Call> liveCalls = new ArrayList<>(client.dispatcher().queuedCalls());
            liveCalls.addAll(client.dispatcher().runningCalls());
            pendingCalls.retainAll(liveCalls);
            if (!pendingCalls.contains(call)) {
                pendingCalls.add(call);
            }
        }
    }

    /**
     * 把JSON字符串的基本参数类型转换成 Map的形式
     */
    private static HashMap<String, Object> parseJson(String jsonString) throws JSONException {
        // Keys go into a HashMap, so the query order need not match the JSON order, and each value
        // is stored after StringUtils.trimToString. An empty string, or one that is not a JSON
        // object, makes the JSONObject constructor throw JSONException.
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
        // so the URL stays the same. Each value is percent-encoded: {a=x&y} gives "?a=x%26y".
        StringBuilder query = new StringBuilder("?");
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                // Only values are percent-encoded; keys are appended as they are, so they must
                // already be URL-safe.
                query.append(key).append("=").append(Uri.encode(String.valueOf(params.get(key)))).append("&");
            }
        }
        return query.deleteCharAt(query.length() - 1).toString();
    }
}
