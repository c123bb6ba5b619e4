/*
 * Adds to the column list a next-page request at the end of the data, a loading flag with an
 * optional footer, and scroll direction reports. Its scroll listener asks for a page when the last
 * row comes into view, then works out the direction by comparing the first visible row and its top
 * offset with the previous call. Callers clear the loading state with stopRefresh once a page has
 * arrived.
 */
package com.valvato.app.rosegal.view.widget.staggeredGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * Grid that asks for the next page when its end scrolls into view and reports the scroll
 * direction. It counts as loading from that request, or from startRefresh, until stopRefresh.
 */
public class StaggeredGridView extends ExtendableListView {
    /** onScrollStateChanged: moving towards the end, moving back towards the top, at the top. */
    private static final int SCROLL_DOWN = 1;
    private static final int SCROLL_UP = 2;
    private static final int SCROLL_AT_TOP = 3;

    private OnLoadmoreListener loadmoreListener;
    private OnScrollChangedListener scrollChangedListener;
    private View loadingFooter;
    private boolean loading;
    private boolean atEnd;
    /**
     * The previous onScroll's first row and its top offset, the baseline for the next direction
     * check.
     */
    private int lastFirstItem;
    private int lastTop;
    /**
     * The last direction sent. It starts at 0, which matches no constant, so the first direction
     * found is always reported.
     */
    private int scrollDirection;

    public interface OnLoadmoreListener {
        void onLoadMore();
    }

    public interface OnScrollChangedListener {
        void onScrollStateChanged(int state);

        void onScrollPosition(int position);

        void onScrollIdle(int scrollState);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This takes the only scroll-listener slot, so setOnScrollListener would turn off both
        // page requests and direction reports.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollChangedListener != null) {
                    // The AbsListView scroll state is passed on unchanged.
                    scrollChangedListener.onScrollIdle(scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for once each time the end comes into view. The loading
                // footer is left to the listener.
                boolean end = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                // The adapter must also hold items, so a list showing only headers and footers
                // never asks for a page.
                if (end && !atEnd && hasItems() && loadmoreListener != null) {
                    loading = true;
                    loadmoreListener.onLoadMore();
                }
                atEnd = end;
                // The top offset is read from the first child, hence the child-count check.
                if (scrollChangedListener != null && getChildCount() > 0) {
                    reportScroll(firstVisibleItem, getChildAt(0).getTop());
                }
            }
        });
    }

    /**
     * Picks a direction from the first row and its top against the previous values; when neither
     * moved, the previous direction stays.
     */
    private void reportScroll(int firstItem, int top) {
        int direction = scrollDirection;
        // Being at the top outranks movement: first row 0 with its top at or below the top
        // padding.
        if (firstItem == 0 && top >= getPaddingTop()) {
            direction = SCROLL_AT_TOP;
        } else if (firstItem > lastFirstItem || (firstItem == lastFirstItem && top < lastTop)) {
            direction = SCROLL_DOWN;
        } else if (firstItem < lastFirstItem || top > lastTop) {
            direction = SCROLL_UP;
        }
        // The first visible row is reported whenever it changes, whether or not the direction did.
        if (firstItem != lastFirstItem) {
            scrollChangedListener.onScrollPosition(firstItem);
        }
        lastFirstItem = firstItem;
        lastTop = top;
        // Only changes are sent, so a long scroll one way gives one SCROLL_DOWN.
        if (direction != scrollDirection) {
            scrollDirection = direction;
            scrollChangedListener.onScrollStateChanged(direction);
        }
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    /**
     * Adds a footer that is shown only while loading.
     */
    public void addLoadingFooter(View footer) {
        loadingFooter = footer;
        addFooterView(footer);
        // INVISIBLE rather than GONE keeps the footer's space, so the list does not jump when it
        // appears.
        footer.setVisibility(INVISIBLE);
    }

    public boolean hasItems() {
        return adapter != null && adapter.getCount() > 0;
    }

    public boolean isLoading() {
        return loading;
    }

    public void startRefresh() {
        loading = true;
        // Unlike a scroll-triggered request, which only sets the flag, this also shows the footer.
        if (loadingFooter != null) {
            loadingFooter.setVisibility(VISIBLE);
        }
    }

    public void stopRefresh() {
        loading = false;
        if (loadingFooter != null) {
            loadingFooter.setVisibility(INVISIBLE);
        }
    }

    public void scrollToTop() {
        // Jumps straight to the first row, with no scroll animation.
        setSelection(0);
    }
}
