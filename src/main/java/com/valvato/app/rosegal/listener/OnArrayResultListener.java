/*
 * Callback that delivers an integer result code together with an array of result objects.
 */
package com.valvato.app.rosegal.listener;

public interface OnArrayResultListener {
    void onArrayResult(int result, Object[] results);
}
