/*
 * A RecyclerView with built-in paging: the scroll listener added in the constructor calls loadMore
 * once the list can't scroll further down. It then blocks further calls through loadingMore until
 * setLoadMoreFinish resets it. Paging starts off and is turned on with
 * setAutoLoadMoreEnable(true); the only constructor takes a Context, so instances are made in
 * code.
 */
package com.valvato.library.view.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView that asks its listener for more items when a downward scroll reaches the end.
 * After a request, it asks again only once setLoadMoreFinish is called, which also redraws the rows.
 */
public class SmartRecyclerView extends RecyclerView {
    /**
     * False until enabled. setLoadMoreFinish overwrites it with hasMore, so
     * setLoadMoreFinish(true) turns paging back on even after setAutoLoadMoreEnable(false).
     */
    private boolean autoLoadMoreEnabled;
    private boolean loadingMore;
    private OnLoadMoreListener loadMoreListener;

    public interface OnLoadMoreListener {
        void loadMore();
    }

    public SmartRecyclerView(Context context) {
        super(context);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) count, so a list too short to scroll never asks
                // for more.
                if (loadMoreListener != null && autoLoadMoreEnabled && !loadingMore && dy > 0
                        && !canScrollVertically(1)) {
                    // Set before the call out, so scroll events that arrive while loadMore runs
                    // don't request again.
                    loadingMore = true;
                    loadMoreListener.loadMore();
                }
            }
        });
    }

    /** The adapter given to setAdapter. */
    public Adapter getInternalAdapter() {
        return getAdapter();
    }

    public boolean canScrollUp() {
        return canScrollVertically(-1);
    }

    public void setAutoLoadMoreEnable(boolean autoLoadMoreEnabled) {
        this.autoLoadMoreEnabled = autoLoadMoreEnabled;
    }

    /** Ends the pending request; false stops further requests. The rows shown follow the adapter's items again. */
    public void setLoadMoreFinish(boolean hasMore) {
        this.autoLoadMoreEnabled = hasMore;
        this.loadingMore = false;
        // notifyDataSetChanged rebinds every row; without an adapter only the flags change.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void setOnRecycleViewLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
