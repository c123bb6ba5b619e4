/*
 * Adds pull-to-refresh and load-more triggers to a ListView and reports them through
 * XListViewListener. Load-more starts from a footer tap or when the end of the list scrolls into
 * view; it shows the footer as loading and stays blocked until the caller calls stopLoadMore.
 * Refresh starts when a downward drag from the top passes a threshold and stays blocked until
 * stopRefresh. The footer is attached only while pull-load is enabled.
 */
package com.valvato.app.rosegal.view.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with pull-down refresh and load-more. Load-more starts when the footer scrolls into
 * view or is tapped, and runs until stopLoadMore.
 */
public class XListView extends ListView {
    /**
     * Created once here; setPullLoadEnable adds it to the list or removes it.
     */
    private final XListViewFooter mFooterView;
    private XListViewListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    /**
     * loadingMore and refreshing keep each callback from firing again until the matching stop
     * method clears them.
     */
    private boolean loadingMore;
    /**
     * Whether the previous onScroll saw the end; comparing with it turns a lasting end-of-list
     * state into one trigger each time the end is reached.
     */
    private boolean atEnd;
    /**
     * Y of a touch-down made while the list was at its top, or -1 when the current gesture cannot
     * refresh.
     */
    private float pullStartY = -1;

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooterView = new XListViewFooter(context);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // This takes the list's only scroll-listener slot, so a later setOnScrollListener call
        // replaces the end-of-list detection.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once each time the end of the list comes into view.
                boolean end = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (end && !atEnd) {
                    startLoadMore();
                }
                atEnd = end;
            }
        });
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        // A call with the current value does nothing, so the footer is never added twice or
        // removed when absent.
        if (enable != pullLoadEnabled) {
            pullLoadEnabled = enable;
            if (enable) {
                addFooterView(mFooterView);
            } else {
                removeFooterView(mFooterView);
            }
        }
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public XListViewFooter getmFooterView() {
        return mFooterView;
    }

    /**
     * Nothing happens when load-more is disabled, already running or has no listener, so a tap
     * during a load is ignored.
     */
    private void startLoadMore() {
        if (pullLoadEnabled && !loadingMore && listener != null) {
            loadingMore = true;
            mFooterView.setState(XListViewFooter.STATE_LOADING);
            listener.onLoadMore();
        }
    }

    /**
     * Until this is called, no further load-more is started.
     */
    public void stopLoadMore() {
        loadingMore = false;
        mFooterView.setState(XListViewFooter.STATE_NORMAL);
    }

    /**
     * Only clears the flag; nothing visible changes.
     */
    public void stopRefresh() {
        refreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A drag that starts with the list at its top and moves down 60dp or more refreshes.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The list counts as at its top when it has no children or when the first row is fully
            // shown below the top padding.
            boolean atTop = getChildCount() == 0
                    || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
            pullStartY = atTop ? ev.getY() : -1;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && pullStartY >= 0) {
            // The drag must reach 60dp in pixels: at density 2.0 that is 120px, so a press at
            // y=100 released at y=230 refreshes.
            if (pullRefreshEnabled && !refreshing && listener != null
                    && ev.getY() - pullStartY >= 60 * getResources().getDisplayMetrics().density) {
                refreshing = true;
                listener.onRefresh();
            }
            pullStartY = -1;
        }
        // Every event still goes to ListView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }
}
