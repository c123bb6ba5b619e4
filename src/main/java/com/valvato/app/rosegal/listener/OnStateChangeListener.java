/*
 * Callback set reporting load state flags, index changes and open or closed toggles.
 */
package com.valvato.app.rosegal.listener;

public interface OnStateChangeListener {
    void onStateChanged(boolean success, boolean loading, boolean decodesSuccess);

    void onIndexChanged(int index);

    void onToggle(boolean open);
}
