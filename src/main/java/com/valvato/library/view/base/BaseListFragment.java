/*
 * Base list screen that builds its whole UI in code inside the fl_root_view FrameLayout: a
 * SwipeRefreshLayout around a SmartRecyclerView, an optional scroll-to-top fab, and loading,
 * error, empty and no-data views stacked over it, with applyVisibility choosing which are shown.
 * Paging works as a small state machine: animateFab starts a refresh from firstPage, loadMore
 * advances currentPage, and both call the subclass's startLoad, which returns whether a load
 * began. The subclass later reports the result through setData or finishLoadEmpty; these fill the
 * adapter according to loadType and end in onDataLoaded, which clears loading and touchBlocked and
 * picks the visible view.
 */
package com.valvato.library.view.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.library.R;
import com.valvato.library.enums.Direction;
import com.valvato.library.recyclerview.adapter.BaseRecyclerAdapter;
import com.valvato.library.util.NetworkUtil;
import com.valvato.library.util.ResourceUtil;
import com.valvato.library.view.widget.ScrollDirectionListener;
import com.valvato.library.view.widget.SmartRecyclerView;

import java.util.List;

/**
 * 数据列表页面基类(主要实现recyclerView一些常用功能)
 */
public abstract class BaseListFragment<ADAPTER extends BaseRecyclerAdapter, ENTITY> extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, SmartRecyclerView.OnLoadMoreListener {

    /**
     * adapter
     */
    protected ADAPTER adapter;

    /**
     * 加载显示方式
     */
    public enum LoadState {
        /**
         * SHOW_SWIPE shows the pull-to-refresh spinner, SHOW_LOADING the full loading view and
         * NONE no indicator; animateFab applies one before it loads.
         */
        SHOW_SWIPE, SHOW_LOADING, NONE
    }

    /**
     * 列表部分
     */
    private FrameLayout rootLayout;
    /**
     * Built by createFab and null if a subclass returns null; each use of it checks for null.
     */
    private View fabView;
    private SwipeRefreshLayout swipeRefresh;
    private SmartRecyclerView recyclerView;
    private LayoutInflater inflater;
    /**
     * Each state view is null if its create method returns null; findView and applyVisibility skip
     * null ones.
     */
    private View loadingView;
    private View emptyView;
    private View noDataView;
    private View errorView;


    /**
     * Refresh resets currentPage to this, and page rollbacks do not go below it.
     */
    protected final int firstPage = 1;
    protected final int defaultPageSize = 20;
    protected final int initialPage = 1;
    /**
     * Values for loadType, which starts at refreshState (1); animateFab sets refreshState and
     * loadMore sets loadMoreState, and fillData reads it to replace or append.
     */
    private final int loadMoreState = 2;
    private final int refreshState = 1;

    /**
     * 用于联网加载
     * 当前页数
     */
    protected int currentPage = firstPage;
    /**
     * 每次加载内容
     */
    protected int pageSize = defaultPageSize;
    /**
     * 总页数
     */
    protected int totalPages = 1;
    //加载状态,刷新?,加载更多?
    private int loadType = 1;
    //是否自动加载更多
    private boolean autoLoadMore = true;
    //fab是否开启
    private boolean fabEnabled = false;

    /**
     * 是否正在加载中,防止在数据未加载完成又刷新
     */
    private boolean loading = false;
    /**
     * False from initView until the first onDataLoaded; its only other use is the log line in
     * onStart.
     */
    private boolean dataInitialized = false;

    @Override
    public void onDestroyView() {
        // Replays the last result so that loading and touchBlocked are cleared and the spinner
        // stops; a load still in flight when the view goes away cannot then leave refresh and
        // loadMore returning early.
        onDataLoaded(lastLoadSuccess, lastHasMore);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    protected String getLogTag() {
        // Runs from the LogFragment constructor before this class's fields are set, so it reads
        // only the runtime class name.
        return this.getClass().getSimpleName();
    }

    /**
     * 布局文件
     */
    @Override
    public final int getLayoutId() {
        // Container layout for every list screen; findView expects it to hold the FrameLayout
        // fl_root_view.
        return R.layout.content_frame_layout;
    }

    @Override
    public void initData() {
        super.initData();
        // The create view hooks called in findView inflate with this, so it has to exist before
        // findView runs; context itself comes from onAttach.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void findView(View view, Bundle savedInstanceState) {
        super.findView(view, savedInstanceState);
        rootLayout = findViewById(R.id.fl_root_view);
        // One MATCH_PARENT, centered params object is shared by every full-size child added below.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        loadingView = createLoadingView(inflater);
        emptyView = createEmptyView(inflater);
        noDataView = createNoDataView(inflater);
        errorView = createErrorView(inflater);

        // Children added later draw on top, so the stack from the bottom is emptyView,
        // swipeRefresh, fab, errorView, loadingView, noDataView; emptyView lies under
        // swipeRefresh, which showEmpty keeps visible, so a pull gesture still reaches the refresh
        // layout.
        if (emptyView != null)
            rootLayout.addView(emptyView, params);

        swipeRefresh = new SwipeRefreshLayout(context);

        recyclerView = new SmartRecyclerView(context);

        swipeRefresh.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        rootLayout.addView(swipeRefresh, params);
        // 创建fab
        fabView = createFab();
        if (fabView != null) {
            // Applies the starting fabEnabled value (false by default), which leaves the fab GONE
            // and disabled.
            setFabEnabled(fabEnabled);
            ViewGroup.LayoutParams fabLayoutParams;
            // Custom params are used only if they are FrameLayout.LayoutParams; otherwise the fab
            // is added with the container's default params.
            if ((fabLayoutParams = createFabLayoutParams()) != null &&
                    fabLayoutParams instanceof FrameLayout.LayoutParams) {
                rootLayout.addView(fabView, fabLayoutParams);
            } else {
                rootLayout.addView(fabView);
            }
        }
        if (errorView != null)
            rootLayout.addView(errorView, params);
        if (loadingView != null)
            rootLayout.addView(loadingView, params);
        if (noDataView != null)
            rootLayout.addView(noDataView, params);
    }

    /**
     * 添加RecyclerView的ItemDecoration
     */
    @SuppressWarnings("unused")
    protected final void addItemDecoration(RecyclerView.ItemDecoration decor) {
        // A null decoration, as createItemDecoration may return, is ignored.
        if (decor != null) {
            recyclerView.addItemDecoration(decor);
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // createAdapter must not return null, or view creation fails with NullPointerException.
        adapter = createAdapter();
        if (adapter == null) {
            throw new NullPointerException("recyclerView adapter not be empty!");
        }
        // 设置默认item点击事件
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Null items are not passed on; the cast to ENTITY is unchecked, so an item of
                // another type fails when the call reaches the subclass's override.
                Object o = adapter.getItem(position);
                if (o != null) {
                    BaseListFragment.this.onItemClick(view, (ENTITY) o, position);
                }
            }
        });

        // createLayoutManager is called twice, once for this check and once for setLayoutManager,
        // so it must return non-null on each call; only the second result is attached.
        if (createLayoutManager() == null) {
            throw new NullPointerException("recyclerView layoutManager not be empty!");
        }

        addItemDecoration(createItemDecoration());
        //是否支持自动加载更多
        recyclerView.setAutoLoadMoreEnable(isAutoLoadMoreEnabled());
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);


        // autoLoadMore stays true here, so the fab starts GONE and onScrollDirection brings it
        // back on a DOWN scroll.
        if (autoLoadMore && fabView != null)
            fabView.setVisibility(View.GONE);
        dataInitialized = false;
        // Starts the first load during view creation with the full loading view; without a network
        // the error view is shown instead.
        this.animateFab(LoadState.SHOW_LOADING);
    }

    /**
     * 描述：item点击事件
     *
     * @param view     item布局
     * @param data     item数据
     * @param position item位置
     */
    @SuppressWarnings("unused")
    public void onItemClick(View view, ENTITY data, int position) {
    }

    /**
     * 是否自动加载更多
     */
    protected boolean isAutoLoadMoreEnabled() {
        // Passed to SmartRecyclerView in initView and checked again each time a load finishes.
        return true;
    }

    /**
     * 是否数据正在加载中
     */
    public final boolean isLoading() {
        // True from a startLoad that returned true until onDataLoaded.
        return loading;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initListener() {
        super.initListener();
        // This fragment's loadMore becomes the SmartRecyclerView's load-more callback.
        recyclerView.setOnRecycleViewLoadMoreListener(this);
        recyclerView.addOnScrollListener(new ScrollDirectionListener() {
            @Override
            public void onScrollUp() {
                onScrollDirection(Direction.UP);
            }

            @Override
            public void onScrollDown() {
                onScrollDirection(Direction.DOWN);
            }
        });

        swipeRefresh.setOnRefreshListener(this);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a refresh started by animateFab is in flight, returning true consumes the
                // list's touches so it cannot be scrolled; loadMore never sets touchBlocked.
                return touchBlocked;
            }
        });
        if (fabView != null) {
            //设置fab点击事件
            fabView.setOnClickListener(createFabClickListener());
        }
    }

    public void addOnScrollListener(final RecyclerView.OnScrollListener listener) {
        // Before findView has created the list, the listener is dropped with a warning rather than
        // kept for later.
        if (recyclerView != null)
            recyclerView.addOnScrollListener(listener);
        else
            Logger.warn(getLogTag(), "recyclerView not init");
    }

    protected View.OnClickListener createFabClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        };
    }

    public void onScrollDirection(@NonNull Direction direction) {
        // Acts only when the fab is enabled, exists and autoLoadMore is set. UP slides the fab
        // below the bottom edge by its height plus its bottom margin; DOWN makes it visible and
        // slides it back to its place.
        if (fabEnabled && fabView != null && autoLoadMore) {
            if (direction == Direction.UP) {
                FrameLayout.LayoutParams fabParams = (FrameLayout.LayoutParams) fabView.getLayoutParams();
                int bottomMargin = fabParams.bottomMargin;
                int fabHeight = fabView.getHeight();
                // Height is 0 before the first layout pass, so the fab_size_normal dimension is
                // used instead; with, say, a 16px margin and a 56px fab the shift is 72px.
                if (fabHeight == 0) fabHeight = ResourceUtil.getDimensionPixelSize(R.dimen.fab_size_normal);
                fabView.animate().translationY(bottomMargin + fabHeight).
                        setInterpolator(new AccelerateInterpolator(2)).start();

            } else if (direction == Direction.DOWN) {
                fabView.setVisibility(View.VISIBLE);
                fabView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }
        }
    }

    /**
     * 跳转到顶部
     */
    protected final void scrollToTop() {
        scrollToPosition(0);
    }

    /**
     * 跳转到指定位置
     *
     * @param position 将要跳转的位置
     */
    protected final void scrollToPosition(int position) {
        if (recyclerView != null)
            recyclerView.scrollToPosition(position);
    }

    /**
     * 设置无数据文本模式
     */
    public final void showNoData() {
        // No-data mode also hides swipeRefresh, so pull-to-refresh is unavailable until another
        // mode is shown.
        applyVisibility(false, false, false, true, false, false);
    }

    /**
     * 设置错误模式
     */
    public final void showError() {
        applyVisibility(false, true, false, false, false, false);
    }

    /**
     * 设置正在加载模式
     */
    public final void showLoadingState() {
        applyVisibility(true, false, false, false, false, false);
    }

    /**
     * 设置数据空模式
     */
    public final void showEmpty() {
        // Empty mode keeps the list and swipeRefresh visible over emptyView, so a pull can retry
        // the load.
        applyVisibility(false, false, true, false, true, true);
    }

    /**
     * 设置加载好模式
     */
    public final void showContent() {
        applyVisibility(false, false, false, false, true, true);
    }

    private void applyVisibility(boolean isLoadingVisible, boolean isErrorVisible, boolean isEmptyVisible,
                                 boolean isNoDataVisible, boolean isRecyclerVisible, boolean isSwipeVisible) {
        if (noDataView != null)
            noDataView.setVisibility(isNoDataVisible ? View.VISIBLE : View.GONE);
        if (recyclerView != null)
            recyclerView.setVisibility(isRecyclerVisible ? View.VISIBLE : View.GONE);
        if (loadingView != null)
            loadingView.setVisibility(isLoadingVisible ? View.VISIBLE : View.GONE);
        if (errorView != null)
            errorView.setVisibility(isErrorVisible ? View.VISIBLE : View.GONE);
        if (emptyView != null)
            emptyView.setVisibility(isEmptyVisible ? View.VISIBLE : View.GONE);
        if (swipeRefresh != null)
            swipeRefresh.setVisibility(isSwipeVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 创建加载视图
     */
    protected View createLoadingView(LayoutInflater inflater) {
        // Inflated with a null parent, so the XML root's layout params are dropped; findView
        // supplies the centered MATCH_PARENT params.
        return inflater.inflate(R.layout.progress_loading_view, null);
    }

    /**
     * 无数据视图.
     */
    protected View createEmptyView(LayoutInflater inflater) {
        TextView emptyOneView = new TextView(context);
        emptyOneView.setText(R.string.list_is_empty_please_refresh);
        emptyOneView.setGravity(Gravity.CENTER);
        return emptyOneView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.verbose("onStart>>>>>>>>isInitDataSuccess=" + dataInitialized);
    }

    /**
     * 加载失败视图.
     */
    protected View createErrorView(LayoutInflater inflater) {
        View errorView = inflater.inflate(R.layout.error_no_net_work_view, null);
        // The layout must contain errorStateButton. Retry starts only if the network check passes;
        // animateFab repeats the check and would otherwise show the error view again.
        errorView.findViewById(R.id.errorStateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.checkNetwork(context, true)) {
                    BaseListFragment.this.animateFab(LoadState.SHOW_LOADING);
                }
            }
        });
        return errorView;
    }

    /**
     * 无数据视图.
     */
    protected View createNoDataView(LayoutInflater inflater) {
        TextView noDataView = new TextView(context);
        noDataView.setText(R.string.no_data_found);
        noDataView.setGravity(Gravity.CENTER);
        return noDataView;
    }

    /**
     * 创建fab(用于返回顶部使用,默认返回v是FloatingActionButton)
     */
    @SuppressWarnings("unused")
    protected View createFab() {
        // Return null from an override to have no fab; every fab use checks for null.
        FloatingActionButton fab = new FloatingActionButton(getActivity());
        fab.setImageResource(R.mipmap.vertical_align_top);
        fab.setBackgroundColor(ResourceUtil.getColor(R.color.color_fdd835));
        return fab;
    }

    /**
     * 创建fab布局参数(用于返回顶部使用)
     */
    @SuppressWarnings("unused")
    protected ViewGroup.LayoutParams createFabLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom-right with fab_margin on both sides; onScrollDirection reads this bottomMargin to
        // work out how far to move the fab off screen.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.rightMargin = ResourceUtil.getDimensionPixelSize(R.dimen.fab_margin);
        layoutParams.bottomMargin = ResourceUtil.getDimensionPixelSize(R.dimen.fab_margin);
        return layoutParams;
    }

    /**
     * 设置是否开启fab
     */
    protected final void setFabEnabled(boolean fabEnabled) {
        Logger.verbose("enabledFloatingActionButton>>>enabled=" + fabEnabled);
        // Stores the flag and applies it at once, GONE and disabled when false; onDataLoaded calls
        // this again each time the list has items.
        this.fabEnabled = fabEnabled;
        if (fabView != null) {
            fabView.setVisibility(fabEnabled ? View.VISIBLE : View.GONE);
            fabView.setEnabled(fabEnabled);
        }
    }

    /**
     * 设置fab是否可点击
     */
    @SuppressWarnings("unused")
    public final void setFabEnabledFlag(boolean fabEnabled) {
        // Stores the flag only: onScrollDirection sees it at once, while visibility changes on the
        // next setFabEnabled, which onDataLoaded makes when the list has items.
        this.fabEnabled = fabEnabled;
    }

    @Override
    public final void loadMore() {
        // Offline: replays the last result to clear the loading flags and settle the load-more
        // footer, and shows the error view if the list has no items.
        if (!NetworkUtil.checkNetwork(this, true)) {
            //1.再次更新时设置数据加载失败标记,避免轮询的时候再次执行loadMore状态更新加载失败提示
            onDataLoaded(lastLoadSuccess, lastHasMore);
            //2.自动轮询&第一页&加载失败,提示加载错误布局
            if (adapter == null || adapter.getItemCount() == 0) {
                showError();
            }
            return;
        }
        //防止多次加载
        if (loading) {
            //更新loadMore状态
            if (recyclerView != null)
                recyclerView.setLoadMoreFinish(lastHasMore);
            // A load is already running, so the footer is settled with the last hasMore and no
            // second request starts.
            return;
        }
        //下一页
        loadType = loadMoreState;
        // The page goes up first and is rolled back if startLoad declines; for example 2 becomes
        // 3, startLoad returns false, and it drops back to 2.
        currentPage++;
        // startLoad must read currentPage and loadType as set here and return whether a request
        // actually began.
        loading = startLoad();
        if (!loading && currentPage > firstPage)
            currentPage--;
    }

    @Override
    public final void onRefresh() {
        // Called by SwipeRefreshLayout on a pull gesture, when its spinner is already showing.
        this.animateFab(LoadState.SHOW_SWIPE);
    }

    /**
     * 设置刷新特效&刷新列表视图
     *
     * @param state 刷新状态
     */
    public final void animateFab(LoadState state) {
        // Same offline handling as in loadMore; onDataLoaded also stops the refresh spinner.
        if (!NetworkUtil.checkNetwork(this, true)) {
            //1.再次更新时设置数据加载失败标记,避免轮询的时候再次执行loadMore状态更新加载失败提示
            onDataLoaded(lastLoadSuccess, lastHasMore);
            //2.自动轮询&第一页&加载失败,提示加载错误布局
            if (adapter == null || adapter.getItemCount() == 0) {
                showError();
            }
            return;
        }
        //各种情况下不重复刷新加载
        if (loading) {
            if (swipeRefresh != null) {
                // A pull during a running load would leave the spinner on, so it is turned off and
                // no second load starts.
                swipeRefresh.setRefreshing(false);
            }
            return;
        }
        switch (state) {
            case SHOW_LOADING:
                showLoadingState();
                break;
            case SHOW_SWIPE:
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(true);
                break;
            case NONE:
                break;
            default:
                break;
        }
        //刷新
        loadType = refreshState;
        // A refresh always restarts from firstPage, so its setData replaces the adapter's items,
        // and touchBlocked follows loading until onDataLoaded.
        currentPage = firstPage;
        //开启数据加载,加载中拦截列表触摸
        touchBlocked = loading = startLoad();
    }

    private <T> void fillData(List<T> data) {
        // A refresh's page replaces the items even when it is empty, so the list empties and
        // onDataLoaded shows the no-data view. A null page, or an empty load-more page, changes
        // nothing.
        if (adapter != null && data != null && (data.size() > 0 || loadType == refreshState)) {
            // loadType is whatever the latest animateFab or loadMore set, so each setData call
            // must answer that latest load.
            switch (loadType) {
                case refreshState:
                    adapter.setItems((List) data);
                    break;
                case loadMoreState:
                    adapter.addItems((List) data);
                    break;
            }
        }
    }

    /**
     * Last values given to onDataLoaded, replayed by the offline and onDestroyView paths; both
     * start false.
     */
    private boolean lastLoadSuccess;
    private boolean lastHasMore;

    /**
     * 结束加载
     *
     * @param success               是否数据加载成功
     * @param hasMore               是否有更多
     */
    private final void onDataLoaded(boolean success, boolean hasMore) {
        Logger.verbose("loadDataFinish>>>isLoadSuccess=" + success + ",hasMore=" + hasMore);
        lastLoadSuccess = success;
        touchBlocked = false;
        lastHasMore = hasMore;
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
        dataInitialized = true;
        loading = false;
        // An empty list after a successful load shows no-data; an empty list after a failure, or
        // no adapter, shows the empty view; any items show content and reapply the fab state, even
        // after a failed load-more.
        if (adapter == null || adapter.getItemCount() <= 0) {
            if (adapter != null && success && adapter.getItemCount() <= 0) {
                showNoData();
            } else {
                showEmpty();
            }
        } else {
            setFabEnabled(fabEnabled);
            showContent();
        }
        // The footer is told more pages exist only when hasMore and auto load-more are both true.
        if (recyclerView != null)
            recyclerView.setLoadMoreFinish(hasMore && isAutoLoadMoreEnabled());
    }

    /**
     * 结束数据加载
     *
     * @param success 是否数据加载成功
     */
    private final void finishLoad(boolean success) {
        //当前页数小于总页数时还有更多
        boolean hasMoreData = false;
        // For totalPages 3, page 2 gives true and page 3 false; subclasses must set totalPages
        // before setData, or the default 1 ends paging after the first page.
        hasMoreData = currentPage < totalPages;
        onDataLoaded(success, hasMoreData);
    }

    /**
     * 刷新加载中拦截列表触摸事件
     */
    private boolean touchBlocked;

    /**
     * 填充数据并结束加载
     *
     * @param data 数据
     */
    protected final void setData(List<ENTITY> data) {
        // Filling comes first so onDataLoaded sees the new item count; call once for each load
        // that startLoad began.
        fillData(data);
        finishLoad(true);

    }

    /**
     * 结束加载(加载失败)
     */
    protected final void finishLoadEmpty() {
        // A failed load-more rolls the page back so the next loadMore asks for the same page, e.g.
        // 3 back to 2 and then 3 again; a failed refresh stays on firstPage.
        if (loadType == loadMoreState && currentPage > firstPage)
            currentPage--;
        finishLoad(false);
    }


    // ======================

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * May return null; addItemDecoration skips it.
     */
    protected abstract RecyclerView.ItemDecoration createItemDecoration();

    /**
     * 开始加载
     *
     * @return true/false
     */
    protected abstract boolean startLoad();

    /**
     * 创建适配器
     */
    protected abstract ADAPTER createAdapter();
}
