/*
 * Callback that delivers a single string result.
 */
package com.valvato.app.rosegal.listener;

public interface OnStringResultListener {
    void onStringResult(String result);
}
