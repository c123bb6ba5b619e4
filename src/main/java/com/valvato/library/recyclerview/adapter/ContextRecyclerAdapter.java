/*
 * RecyclerView adapter base that keeps the Context given at construction for subclasses and stores
 * the runtime subclass's simple name in a private tag.
 */
package com.valvato.library.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * 类描述：RecyclerView适配器<br>
 */
public abstract class ContextRecyclerAdapter extends RecyclerView.Adapter {
    private String tag = getClass().getSimpleName();
    /** adapter对应的context */
    protected Context context;

    public ContextRecyclerAdapter(Context context) {
        this.context = context;
    }
}
