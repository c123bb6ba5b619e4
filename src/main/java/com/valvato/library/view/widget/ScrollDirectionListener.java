/*
 * Turns RecyclerView scroll deltas into two abstract callbacks chosen by the sign of dy.
 */
package com.valvato.library.view.widget;

import android.support.v7.widget.RecyclerView;

/**
 * Reports the direction of each scroll: up while the content moves up (the list advances), down
 * while it moves back.
 */
public abstract class ScrollDirectionListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A dy of 0, as in a horizontal scroll or the call RecyclerView makes after a layout,
        // reports nothing; every scroll step reports, so the callbacks fire many times in one
        // gesture.
        if (dy > 0) {
            onScrollUp();
        } else if (dy < 0) {
            onScrollDown();
        }
    }

    public abstract void onScrollUp();

    public abstract void onScrollDown();
}
