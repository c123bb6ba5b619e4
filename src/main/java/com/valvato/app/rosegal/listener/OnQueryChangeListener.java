/*
 * Callback receiving the new query string each time it changes.
 */
package com.valvato.app.rosegal.listener;

public interface OnQueryChangeListener {
    void onQueryChanged(String query);
}
