/*
 * Starts a pull-to-refresh only for mostly vertical downward drags, and only when none of its
 * scrollable children can still scroll up. Children come from setSwipeAbleChildren, by id or by
 * view, or else from the first child's children, gathered on the first canChildScrollUp call. Each
 * move in onInterceptTouchEvent asks canChildScrollUp. That method checks each visible child with
 * canViewScrollUp, and a SmartViewPager defers to its current page.
 */
package com.valvato.library.view.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.c.log.Logger;
import com.valvato.library.BaseApplication;

/**
 *
 * ScrollUpChild should be called SwipeAbleChild, so {@link #canChildScrollUp()} had better named canChildSwipe
 * 可滑动的资源子集，确保多个view包裹在一个{@link SmartSwipeRefreshLayout}中不会导致事件冲突
 */
public final class SmartSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Last down point, or the last move point seen while no child could scroll up; move deltas are
     * measured from here.
     */
    private float lastTouchX = 0;
    private float lastTouchY = 0;

    public SmartSwipeRefreshLayout(){
        this(BaseApplication.getAppContext(), null);
    }

    public SmartSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean interceptTouchEvent = false;
        switch (ev.getAction()) {
            // Down records the start point, then falls through so the superclass still receives
            // it.
            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
            default:
                interceptTouchEvent = super.onInterceptTouchEvent(ev);
                break;
            // While a child can scroll up, moves return false and the child keeps the gesture.
            case MotionEvent.ACTION_MOVE:
                float diffX = Math.abs(ev.getX() - lastTouchX);
                float diffY = ev.getY() - lastTouchY;
                boolean canChildScrollUp = canChildScrollUp();
                if (!canChildScrollUp) {
                    // The reference point advances on each such move, so the test below compares
                    // per-event steps, not the whole drag since down.
                    lastTouchX = ev.getX();
                    lastTouchY = ev.getY();
                    // 只拦截以纵向为主的下拉手势
                    if (diffY >= 0 && diffX < 0.3 * diffY) {
                        // Example: diffY = 50 with diffX = 10 passes (10 < 15), diffX = 20 fails,
                        // and a zero step never passes (0 < 0 is false).
                        interceptTouchEvent = super.onInterceptTouchEvent(ev);
                    }
                }
                break;
        }
        return interceptTouchEvent;
    }

    /**
     * Null means not yet set, so the first query fills it via collectChildViews; null entries are
     * skipped.
     */
    private View[] swipeChildren;

    /**
     * 在使用{@link #canChildScrollUp()}方法前调用
     *
     * @param containerId 外层可滑动布局的资源id
     */
    public void setSwipeAbleChildren(int... containerId) {
        assert containerId != null;
        swipeChildren = new View[containerId.length];
        int len = containerId.length;
        for (int i = 0; i < len; i++) {
            // An id not found in this layout leaves a null slot.
            swipeChildren[i] = findViewById(containerId[i]);
        }
    }

    /**
     * 收集第一个子ViewGroup的子view
     */
    public void collectChildViews() {
        View childAt = getChildAt(0);
        // If the first child is not a ViewGroup, swipeChildren stays null and collection is
        // retried on every canChildScrollUp call.
        if (childAt instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) childAt;
            int childCount = viewGroup.getChildCount();
            swipeChildren = new View[childCount];
            for (int i = 0; i < childCount; i++) {
                swipeChildren[i] = viewGroup.getChildAt(i);
            }
        }
    }

    /**
     * 在使用{@link #canChildScrollUp()}方法前调用
     */
    public void setSwipeAbleChildren(View... containers) {
        assert containers != null;
        swipeChildren = containers;
    }

    /**
     * 任一可见的可滑动子view能向上滑动时返回true；未设置时先收集子view
     */
    @Override
    public boolean canChildScrollUp() {
        if (swipeChildren == null){
            collectChildViews();
        }
        boolean scrollUp = false;
        if (swipeChildren != null && swipeChildren.length > 0) {
            Logger.verbose("MultiSwipeRefreshLayout", "canViewScrollUp>>>>(-1)>>>length:" + swipeChildren.length);
            for (View view : swipeChildren) {
                // Hidden children are skipped; any one visible child that can scroll up makes the
                // result true.
                if (view != null && view.isShown() && canViewScrollUp(view)) {
                    scrollUp = true | scrollUp;
                }
            }
        }
        return scrollUp;
    }

    private static boolean canViewScrollUp(View view) {
        Logger.verbose("MultiSwipeRefreshLayout", "canViewScrollUp>>>>(0)>>>ClassName:" + view.getClass().getSimpleName());
        boolean isCanScrollUp = false;
        // A pager is judged by the page it currently shows, not by itself.
        if(view instanceof SmartViewPager){
            Logger.verbose("MultiSwipeRefreshLayout", "canViewScrollUp>>>>(1)");
            isCanScrollUp = ((SmartViewPager) view).canCurrentPageScrollUp();
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                Logger.verbose("MultiSwipeRefreshLayout", "canViewScrollUp>>>>(2)");
                isCanScrollUp = ViewCompat.canScrollVertically(view, -1);
            } else {
                Logger.verbose("MultiSwipeRefreshLayout", "canViewScrollUp>>>>(3)");
                if (view instanceof AbsListView) {
                    Logger.verbose("MultiSwipeRefreshLayout", "canViewScrollUp>>>>(4)");
                    final AbsListView absListView = (AbsListView) view;
                    // Fallback for lists: true when rows exist and either the first shown row is
                    // past position 0 or its top sits above the top padding, e.g. top -12 with
                    // padding 0.
                    isCanScrollUp = absListView.getChildCount() > 0
                            && (absListView.getFirstVisiblePosition() > 0
                            || absListView.getChildAt(0)
                            .getTop() < absListView.getPaddingTop());
                } else {
                    Logger.verbose("MultiSwipeRefreshLayout", "canViewScrollUp>>>>(5)");
                    isCanScrollUp = view.getScrollY() > 0;
                }
            }
        }
        return isCanScrollUp;
    }
}
