/*
 * Callback set for tab changes, selection, removal and resetting all tabs.
 */
package com.valvato.app.rosegal.listener;

public interface OnTabChangeListener {
    void onTabChanged(int index);

    void onTabSelected(int index);

    void onTabsReset();

    void onTabRemoved(int index);
}
