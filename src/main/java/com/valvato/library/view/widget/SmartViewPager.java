/*
 * A ViewPager whose drag paging is switched on or off through setEnabled, and which reports
 * whether its current page's content can scroll up so a SmartSwipeRefreshLayout holding it can
 * hold back a refresh. A page listener set in the attribute constructor keeps currentPosition.
 * canCurrentPageScrollUp uses that index to fetch the page's fragment view from a FragmentAdapter.
 * It then searches that view tree with canGroupScrollUp and canViewScrollUp.
 */
package com.valvato.library.view.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.c.log.Logger;
import com.valvato.library.BaseApplication;
import com.valvato.library.adapter.FragmentAdapter;

/**
 *
 * 添加“结合下拉刷新控件”的功能:{@link #canCurrentPageScrollUp()}
 * 结合{@link SmartSwipeRefreshLayout}时需将当前控件添加进SmartSwipeRefreshLayout的SwipeAbleChildren中
 */
public final class SmartViewPager extends ViewPager {
    /**
     * 是否可滑动
     */
    private boolean swipeEnabled;



    public SmartViewPager() {
        super(BaseApplication.getAppContext());
    }

    public SmartViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Paging stays off until setEnabled(true).
        swipeEnabled = false;
        super.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only selection changes update currentPosition, which starts at 0.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }



    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, both touch methods return false, leaving drags to other views, so pages
        // do not change by swiping.
        if (swipeEnabled){
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the paging flag changes; super.setEnabled is not called, so the view's own enabled
        // state stays as it was.
        swipeEnabled = enabled;
    }

    /*
     * 当前页的索引
     */
    private int currentPosition = 0;

    public boolean canCurrentPageScrollUp() {
        Logger.verbose(this.getClass().getSimpleName(), "canViewScrollUp>>>>(6)currentPosition:" + currentPosition);
        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            Logger.verbose(this.getClass().getSimpleName(), "canViewScrollUp>>>>(7)");
            // Only FragmentAdapter pages are inspected; any other adapter, or none, gives false,
            // which lets a refresh start.
            if (adapter instanceof FragmentAdapter) {
                Logger.verbose(this.getClass().getSimpleName(), "canViewScrollUp>>>>(8)");
                FragmentAdapter fAdapter = (FragmentAdapter) adapter;
                Fragment item = fAdapter.getItem(currentPosition);
                if (item != null) {
                    Logger.verbose(this.getClass().getSimpleName(), "canViewScrollUp>>>>(9)");
                    // The fragment's view is null until it is created, which also gives false.
                    View currentView = item.getView();
                    if (currentView != null) {
                        Logger.verbose(this.getClass().getSimpleName(), "canViewScrollUp>>>>(10)");
                        // A group is searched through its descendants; a single view is checked
                        // directly.
                        if (currentView instanceof ViewGroup) {
                            Logger.verbose(this.getClass().getSimpleName(), "canViewScrollUp>>>>(11)");
                            return canGroupScrollUp((ViewGroup) currentView);
                        } else {
                            return canViewScrollUp(currentView);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 该方法比较耗时
     */
    private static boolean canGroupScrollUp(ViewGroup view) {
        // The search is depth-first. The first SmartRecyclerView among a group's direct children
        // decides that group, true or false, and later siblings are not checked; a nested group
        // makes the result true as soon as it can scroll up.
        int chileCount = view.getChildCount();
        for (int i = 0; i < chileCount; i++) {
            View childView = view.getChildAt(i);
            if (childView instanceof SmartRecyclerView) {
                Logger.verbose(SmartViewPager.class.getSimpleName(),"canViewScrollUp>>>>(12)>>>ClassName:"+childView.getClass().getSimpleName());
                return ((SmartRecyclerView) childView).canScrollUp();
            } else {
                // A nested group returning false does not stop the loop; its later siblings are
                // still checked.
                if (childView instanceof ViewGroup && canGroupScrollUp((ViewGroup) childView)) {
                    return true;
                }
            }
        }
        // With no deciding child, the group itself is checked, e.g. a ScrollView whose inner
        // LinearLayout cannot scroll but which is itself scrolled down.
        return canViewScrollUp(view);
    }

    private static boolean canViewScrollUp(View view) {
        Logger.verbose(SmartViewPager.class.getSimpleName(),"canViewScrollUp>>>>(13)>>>ClassName:"+view.getClass().getSimpleName());
        boolean isCanScrollUp = false;
        // From Ice Cream Sandwich on, direction -1 asks the platform whether the view can scroll
        // toward its top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            isCanScrollUp = ViewCompat.canScrollVertically(view, -1);
            Logger.verbose(SmartViewPager.class.getSimpleName(),"canViewScrollUp>>>>(14)"+">>isCanScrollUp:"+isCanScrollUp);
        } else {
            Logger.verbose(SmartViewPager.class.getSimpleName(), "canViewScrollUp>>>>(15)");
            if (view instanceof AbsListView) {
                Logger.verbose(SmartViewPager.class.getSimpleName(), "canViewScrollUp>>>>(16)");
                final AbsListView absListView = (AbsListView) view;
                // Older list fallback: true when rows exist and either the first shown row is past
                // position 0 or its top sits above the top padding.
                isCanScrollUp = absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0
                        || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                Logger.verbose(SmartViewPager.class.getSimpleName(), "canViewScrollUp>>>>(17)");
                // Other views count as scrolled when the scroll offset is positive, e.g. scrollY
                // 40.
                isCanScrollUp = view.getScrollY() > 0;
            }
        }
        return isCanScrollUp;
    }

}
