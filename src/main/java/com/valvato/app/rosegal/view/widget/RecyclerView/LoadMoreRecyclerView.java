/*
 * Wraps whatever adapter is set in LoadMoreAdapter, which can put a header row at position 0 and,
 * while auto load-more is on, a progress footer as the last row, shifting inner positions to
 * match. Each constructor installs a scroll listener that watches downward scrolls. Once the last
 * adapter position is visible, it marks loading, shows the footer and calls the listener. The
 * caller loads data and then calls setLoadMoreFinish, which hides the footer, refreshes the list
 * and clears the loading flag. setAdapter must run before setHeaderEnable or setLoadMoreFinish,
 * because wrapperAdapter is created there.
 */
package com.valvato.app.rosegal.view.widget.RecyclerView;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;

public class LoadMoreRecyclerView extends RecyclerView {
    private boolean autoLoadMoreEnabled = false;
    /**
     * Last visible position at the moment a load was triggered; only the scroll listener writes
     * it.
     */
    private int lastLoadPosition;
    /**
     * Blocks repeated triggers: it is set before onLoadMore is called and cleared by
     * setLoadMoreFinish or setLoadingMore(false).
     */
    private boolean loadingMore;
    private OnLoadMoreListener loadMoreListener;
    private LoadMoreAdapter wrapperAdapter;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * View types 1 and 2 are taken by header and footer; every other type is handed to
     * innerAdapter, with the position shifted when a header shows.
     */
    public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private FooterViewHolder footerHolder;
        private RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;
        private HeaderViewHolder headerHolder;

        public LoadMoreAdapter(RecyclerView.Adapter adapter) {
            this.innerAdapter = adapter;
            this.headerEnabled = false;
        }

        @Override
        public int getItemViewType(int position) {
            Logger.verbose("getItemViewType（0）>>>position:" + position + "viewType:1");
            // Example: with a header shown, 10 inner items and auto load-more on, the count is 12.
            // Position 0 is the header, 11 is the footer, and 1 to 10 map to inner 0 to 9.
            int lastPosition = getItemCount() - 1;
            if (!(0 != position || !this.headerEnabled || this.headerHolder == null)) {
                Logger.verbose("getItemViewType<<<TYPE_HEADER>>>position:" + position + "viewType:1");
                return 1;
            } else if (lastPosition != position || !LoadMoreRecyclerView.this.autoLoadMoreEnabled) {
                Logger.verbose("getItemViewType<<<TYPE_NORMAL>>>position:" + position + "viewType:OTHER");
                return this.innerAdapter.getItemViewType(hasHeader() ? position - 1 : position);
            } else {
                Logger.verbose("getItemViewType<<<TYPE_FOOTER>>>position:" + position + "viewType:2");
                return 2;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Logger.verbose("onCreateViewHolder（0）>>>viewType:" + viewType);
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == 1) {
                Logger.verbose("onCreateViewHolder<<<TYPE_HEADER>>>viewType:" + viewType);
                viewHolder = this.headerHolder;
            } else if (viewType == 2) {
                Logger.verbose("onCreateViewHolder<<<TYPE_FOOTER>>>viewType:" + viewType);
                // The footer is inflated once and that holder is returned for every footer
                // request, so showFooter and hideFooter act on one view.
                if (this.footerHolder == null) {
                    this.footerHolder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_loading_view, parent, false));
                }
                viewHolder = this.footerHolder;
            } else {
                Logger.verbose("onCreateViewHolder<<<TYPE_NORMAL>>>viewType:" + viewType);
                viewHolder = this.innerAdapter.onCreateViewHolder(parent, viewType);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemViewType = getItemViewType(position);
            // Header and footer carry no data, so they are not passed to innerAdapter.
            if (itemViewType != 2 && itemViewType != 1) {
                // With a header shown, inner positions are shifted back by one.
                int innerPosition = hasHeader() ? position - 1 : position;
                this.innerAdapter.onBindViewHolder(holder, innerPosition);
            }
        }

        @Override
        public int getItemCount() {
            // For example, 10 inner items with auto load-more on and a header shown give 12.
            int itemCount = this.innerAdapter.getItemCount();
            int i = itemCount;
            if (LoadMoreRecyclerView.this.autoLoadMoreEnabled) {
                i = itemCount + 1;
            }
            int i2 = i;
            if (hasHeader()) {
                i2 = i + 1;
            }
            return i2;
        }

        /**
         * The header row shows only when it is enabled and has a holder; until then position 0 is
         * an inner row.
         */
        private boolean hasHeader() {
            return this.headerEnabled && this.headerHolder != null;
        }

        private boolean headerEnabled;

        public void setHeaderEnabled(boolean isHeaderEnabled) {
            this.headerEnabled = isHeaderEnabled;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            protected HeaderViewHolder() {
                super((View) null);
            }
        }

        /**
         * Needs footerHolder to exist, which happens only after onCreateViewHolder has built a
         * footer row; hideFooter checks for null instead.
         */
        public void showFooter() {
            this.footerHolder.itemView.setVisibility(View.VISIBLE);
        }

        public void hideFooter() {
            if (this.footerHolder != null) {
                this.footerHolder.itemView.setVisibility(View.GONE);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View view) {
                super(view);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Under a staggered grid the footer spans all columns instead of taking one cell.
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
                    view.setLayoutParams(layoutParams);
                }
                // Starts hidden; showFooter reveals it when a load begins.
                view.setVisibility(View.GONE);
            }
        }
    }

    public LoadMoreRecyclerView(Context context) {
        super(context);
        initScrollListener();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // A null adapter leaves wrapperAdapter as it was, so the previous wrapper, or null if none
        // was set, is swapped in again. Passing true drops and recycles the views already laid
        // out.
        if (adapter != null) {
            this.wrapperAdapter = new LoadMoreAdapter(adapter);
        }
        super.swapAdapter(this.wrapperAdapter, true);
    }

    private void initScrollListener() {
        super.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires only when scrolling down (dy > 0), with a listener set, auto load-more on
                // and no load already running.
                if (LoadMoreRecyclerView.this.loadMoreListener != null && LoadMoreRecyclerView.this.autoLoadMoreEnabled && !LoadMoreRecyclerView.this.loadingMore && dy > 0) {
                    int pos = LoadMoreRecyclerView.this.getLastVisiblePosition();
                    // pos + 1 equal to the count means the final row, the footer slot, is on
                    // screen; e.g. 12 rows and last visible position 11.
                    if (pos + 1 == LoadMoreRecyclerView.this.wrapperAdapter.getItemCount()) {
                        // Loading is flagged before onLoadMore, so later scroll events in the same
                        // gesture don't start a second load.
                        LoadMoreRecyclerView.this.setLoadingMore(true);
                        LoadMoreRecyclerView.this.wrapperAdapter.showFooter();
                        LoadMoreRecyclerView.this.lastLoadPosition = pos;
                        LoadMoreRecyclerView.this.loadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    private int getLastVisiblePosition() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        }
        if (getLayoutManager() instanceof GridLayoutManager) {
            return ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        }
        if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            // Each span reports its own last visible position, and the largest is the furthest
            // item on screen.
            return findMaxValue(staggeredGridLayoutManager.findLastVisibleItemPositions(new int[staggeredGridLayoutManager.getSpanCount()]));
        }
        // Other layout managers fall back to the final position, which makes the trigger condition
        // true on any qualifying scroll.
        return getLayoutManager().getItemCount() - 1;
    }

    private int findMaxValue(int[] array) {
        // An empty array returns Integer.MIN_VALUE.
        int max = Integer.MIN_VALUE;
        int length = array.length;
        int i = 0;
        while (i < length) {
            max = Math.max(max, array[i]);
            i++;
        }
        return max;
    }

    public void setHeaderEnable(boolean isHeaderEnable) {
        this.wrapperAdapter.setHeaderEnabled(isHeaderEnable);
    }

    public void setAutoLoadMoreEnable(boolean isAutoLoadMoreEnable) {
        this.autoLoadMoreEnabled = isAutoLoadMoreEnable;
    }

    public void setLoadingMore(boolean isLoadingMore) {
        this.loadingMore = isLoadingMore;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoadMoreFinish(boolean hasMore) {
        // Passing false turns auto load-more off, which removes the footer row from getItemCount.
        // notifyDataSetChanged then rebinds every row against the new count.
        setAutoLoadMoreEnable(hasMore);
        this.wrapperAdapter.hideFooter();
        this.wrapperAdapter.notifyDataSetChanged();
        this.loadingMore = false;
    }

    private int getScrolledDistance() {
        int itemPosition;
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            itemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            itemPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Passing null lets the manager allocate the per-span array; only the first span's
            // position is used.
            itemPosition = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions((int[]) null)[0];
        } else {
            throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
        }
        View firstVisibleItemView = getChildAt(0);
        // Estimates the offset as if every row were as tall as the first visible child; e.g.
        // position 3, height 100 and decorated bottom 40 give 4*100-40 = 360.
        return ((itemPosition + 1) * firstVisibleItemView.getHeight()) - layoutManager.getDecoratedBottom(firstVisibleItemView);
    }
}
