/*
 * Callback for a tap on a view at a given list position.
 */
package com.valvato.app.rosegal.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
