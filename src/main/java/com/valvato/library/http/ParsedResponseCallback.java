/*
 * Turns a successful response body into an object of type RESPONSE and delivers results and errors
 * to subclasses on the handler's thread. onSuccess optionally decrypts the body with a Crypto,
 * then handleSuccess chooses a parse from responseClass: String is kept, JSONObject or JSONArray
 * goes through org.json, and a BaseOKHttpResponse subclass is instantiated and fills itself with
 * parse. On the main thread that last parse runs in DataParserTask; elsewhere it runs inline.
 * Results and errors from other threads are posted to the handler as messages 11 or 22, and
 * handleMessage turns them into onParsedSuccess or onError, which ends in onParsedError. Call
 * setResponseClass and setCrypto before the response arrives.
 */
package com.valvato.library.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.c.log.Logger;
import com.valvato.library.R;
import com.valvato.library.bean.response.BaseOKHttpResponse;
import com.valvato.library.security.Crypto;
import com.valvato.library.util.ResourceUtil;
import com.valvato.library.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：将返回的数据解析成相应的类对象<br>
 */
public abstract class ParsedResponseCallback<RESPONSE> extends BaseHttpCallback implements Handler.Callback {
    /**
     * Handler(this) binds to the looper of the thread that builds this object, and handleMessage
     * runs there; build it on the main thread so posted results arrive on the main thread.
     */
    private final Handler handler = new Handler(this);
    /**
     * When null, the body string is delivered unparsed.
     */
    private Class<RESPONSE> responseClass;
    private Crypto decryptor;

    public void setCrypto(Crypto decryptor) {
        this.decryptor = decryptor;
    }

    /** 设置接口返回对应类型 */
    public final void setResponseClass(@NonNull Class<RESPONSE> tClass) {
        this.responseClass = tClass;
    }

    public ParsedResponseCallback() {
        super(ParsedResponseCallback.class.getSimpleName());
    }

    @Override
    public final boolean handleMessage(Message msg) {
        try {
            if (msg != null) {
                // 11 carries a parsed result, 22 carries an error text; arg1 holds the HTTP status
                // in both.
                switch (msg.what) {
                    case 11:
                        // 解析成功回调
                        Logger.verbose("handleMsg>>>>WHAT_SUCCESS>>>>msg.obj=" + msg.obj);
                        // A null result falls through into case 22, where obj is still null, so it
                        // breaks out to the generic failure below.
                        if (msg.obj != null) {
                            onParsedSuccess(url, getRequestTag(), msg.arg1, (RESPONSE) msg.obj);
                            return true;
                        }
                        // 数据为空时按失败处理
                    case 22:
                        // 解析失败回调
                        Logger.verbose("handleMsg>>>>WHAT_FAILURE>>>>msg.obj=" + msg.obj);
                        if (msg.obj != null) {
                            onError(msg.arg1, msg.obj.toString());
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for an unknown what, a null obj, or an exception thrown by a callback; it
        // reports the generic failure text.
        onError(msg.arg1, ResourceUtil.getString(R.string.tips_failed));
        return true;
    }

    @Override
    public final void onSuccess(int statusCode, @NonNull String response) {
        Logger.verbose("HttpResponseCallback>>>>response>>>>>" + response);
        // Blank bodies, and urls for which shouldEncrypt returns false, pass through unchanged.
        if (decryptor != null && decryptor.isEnabled() && !StringUtils.isBlank(response) && decryptor.shouldEncrypt(url)) {
            try {
                response = decryptor.decrypt(response);
                Logger.verbose("onSuccess (解密后返回) --> url = " + url + " , request = " + getRequestTag() + " , statusCode = " + statusCode + " , response = " + response);
            } catch (Exception e) {
                // If decryption throws, the undecrypted body is passed on.
                e.printStackTrace();
            }
        }
        handleSuccess(url, getRequestTag(), statusCode, response);
    }

    @Override
    public final void onError(int statusCode, @NonNull String errorMessage) {
        // Off the main thread the error is posted as message 22; handleMessage then calls onError
        // again on the handler's thread, which reaches onParsedError.
        if (isMainThread()) {
            onParsedError(url, getRequestTag(), statusCode, errorMessage, null);
        } else {
            // 异步线程 发送消息到主线程处理
            Message message = handler.obtainMessage();
            message.obj = errorMessage;
            message.arg1 = statusCode;
            message.what = 22;
            handler.sendMessage(message);
        }
    }

    /** 请求成功后返回的数据转成相应的类对象 */
    private void handleSuccess(String url, String request, int statusCode, String response) {
        // Stays the raw string when responseClass is null or accepts String.
        Object parsedResponse = response;
        boolean parseOnChildThread = false;

        try {
            // 解析数据
            if (responseClass != null) {
                // isAssignableFrom is true for String and for its supertypes, so a responseClass
                // of Object or CharSequence also receives the raw string.
                if (responseClass.isAssignableFrom(String.class)) {
                    // 解析成String
                    // ignore
                } else if (responseClass.isAssignableFrom(JSONObject.class)) {
                    // 解析成JSONObject
                    parsedResponse = new JSONObject(response);
                } else if (responseClass.isAssignableFrom(JSONArray.class)) {
                    // 解析成JSONArray
                    parsedResponse = new JSONArray(response);
                } else if (responseClass.newInstance() instanceof BaseOKHttpResponse) {
                    // 解析成具体对象
                    if (isMainThread()) {
                        // 主线程，放到子线程中解析
                        new DataParserTask(statusCode).execute(response);
                        // The task delivers its own result, so this flag skips the delivery below.
                        parseOnChildThread = true;
                    } else {
                        parsedResponse = parseResponse(response);
                    }
                } else {
                    // The catch below turns this into a generic failure through onError.
                    throw new IllegalArgumentException("responseEntityClass 必须是(BaseOKHttpResponse、JSONObject、JSONArray、String)类型的其中之一");
                }
            }

            if (!parseOnChildThread) {
                if (isMainThread()) {
                    // 主线程 成功回调
                    onParsedSuccess(url, request, statusCode, (RESPONSE) parsedResponse);
                } else {
                    // 异步线程 发送消息到主线程处理
                    Message message = handler.obtainMessage();
                    message.obj = parsedResponse;
                    message.arg1 = statusCode;
                    message.what = 11;
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.verbose("handleSuccess>>>>>>errorMessage=" + e.getMessage());
            // Any parse error, including a JSONException, keeps the original status (for example
            // 200) but reports the generic failure text.
            onError(statusCode, ResourceUtil.getString(R.string.tips_failed));
        }
    }

    private boolean isMainThread() {
        // True only on the thread that owns the main looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /** 将数据请求成功返回的JSONObject解析成对象 */
    @NonNull
    private RESPONSE parseResponse(String response) throws IllegalAccessException, InstantiationException, JSONException {
        Logger.verbose("convertResponse>>>>>params" + response);
        // A fresh instance for each parse; its parse method fills it from the response text.
        BaseOKHttpResponse responseResult = (BaseOKHttpResponse) responseClass.newInstance();
        responseResult.parse(response);
        return (RESPONSE) responseResult;
    }

    /** 解析成功回调; by default hands the response on as text to dispatchResponse */
    public void onParsedSuccess(String url, String request, int statusCode, RESPONSE response) {
        // String.valueOf passes the result's toString text, for example a JSONObject's JSON text,
        // to dispatchResponse.
        dispatchResponse(url, request, statusCode, String.valueOf(response));
    }

    /** 成功回调 of callbacks that take the response as text, on the main thread like onParsedSuccess */
    public void dispatchResponse(String url, String request, int statusCode, String response) {
    }

    /** 解析或错误回调 */
    public abstract void onParsedError(String url, String request, int statusCode, String errorMessage, RESPONSE response);

    /**
     * 将数据解析成对应的对象
     */
    private class DataParserTask extends AsyncTask<String, Void, RESPONSE> {
        /**
         * Carried so that callbacks report the original HTTP status rather than the task's.
         */
        private int statusCode;

        public DataParserTask(int statusCode) {
            this.statusCode = statusCode;
        }

        protected RESPONSE parseInBackground(String... params){
            RESPONSE responseResult = null;
            try {
                Logger.verbose("DataParserAsyncTask>>>在子线程中解析数据");
                // Exceptions are swallowed here; a null result signals failure to onPostExecute.
                responseResult = parseResponse(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseResult;
        }

        @Override
        protected void onPostExecute(RESPONSE responseResult) {
            // AsyncTask runs onPostExecute on the main thread, so both callbacks run there; a null
            // result becomes onParsedError with the generic text.
            if (responseResult != null) {
                onParsedSuccess(url, getRequestTag().trim(), statusCode, responseResult);
            } else {
                onParsedError(url, getRequestTag().trim(), statusCode, ResourceUtil.getString(R.string.tips_failed), responseResult);
            }
        }

        @Override
        protected RESPONSE doInBackground(String... params) {
            // Runs on AsyncTask's worker thread; the work is delegated to parseInBackground.
            return parseInBackground(params);
        }
    }
}
