package com.valvato.library.http.listener;

/**
 * http请求错误监听
 */

public interface RequestErrorListener {
    /**
     * 接口请求失败
     *
     * @param url     请求地址
     * @param request request tag
     * @param info    请求失败的错误原因
     */
    void onRequestFailed(String url, String request, String info);
}
