/*
 * Listener receiving the position of a clicked item.
 */
package com.valvato.app.rosegal.view.fragments.listener.click;

public interface PositionListener {
    /**
     * item点击事件
     */
    void onPositionClick(int position);
}
