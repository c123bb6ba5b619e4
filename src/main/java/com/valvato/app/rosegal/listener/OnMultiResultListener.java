/*
 * Callback passing a position and a generic varargs list of results.
 */
package com.valvato.app.rosegal.listener;

public interface OnMultiResultListener {
    <T> void onMultiResult(int position, T... results);
}
