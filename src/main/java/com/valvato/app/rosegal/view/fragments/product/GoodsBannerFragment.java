/*
 * Shows the goods behind a tapped banner in a staggered grid, in one of two modes chosen by the
 * banner's action type: a promotion page filled once from a special-goods request, or an activity
 * page filled page by page from the product-list request. initData sets up the presenters,
 * currency values, banner argument and broadcast registration; initView then binds views, picks
 * the adapter and starts the first load. Responses come back through callbacks that switch the
 * empty view between its loading and retry layouts and clear loadingInProgress, which gates
 * load-more. Broadcasts push currency changes into the live adapter and restart the activity list
 * after a filter change, and the sort dialog calls back into onIndexChanged. pageNumber and
 * requestPage are shared between the request methods and the callbacks, so a failed or unsent
 * load-more rolls pageNumber back.
 */
package com.valvato.app.rosegal.view.fragments.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.home.BannerGoodsAdapter;
import com.valvato.app.rosegal.adapters.home.GoodsGridAdapter;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.bean.product.BannerBean;
import com.valvato.app.rosegal.bean.product.GoodsBannerPromo;
import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.presenter.SystemPresenter;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.type.ActionType;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.CommonBusinessUtil;
import com.valvato.app.rosegal.util.convert.TypeConverter;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.activity.product.GoodsbyCatIdFilterActivity;
import com.valvato.app.rosegal.view.dialog.SortByDialogFragment;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.app.rosegal.view.fragments.listener.IndexCallback;
import com.valvato.app.rosegal.view.widget.Toaster;
import com.valvato.app.rosegal.view.widget.listview.XListView;
import com.valvato.app.rosegal.view.widget.staggeredGridView.StaggeredGridView;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;
import com.c.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the top bar and retry button, IndexCallback for the sort dialog's
 * choice, and the XListView listener whose onLoadMore is also reached from the grid's own
 * load-more listener.
 */
public class GoodsBannerFragment extends BaseFragment implements View.OnClickListener, IndexCallback, XListView.XListViewListener {
    private StaggeredGridView gridView = null;
    private GoodsGridAdapter goodsAdapter = null;
    private BannerBean bannerBean;
    private SystemPresenter currencyManager;
    private UserPresenter appSettings;
    private Context activityContext;
    private Toaster toastHelper;
    /**
     * Read from the SystemPresenter in initData and read again on each currency broadcast; the
     * adapters receive these values through their setters or constructor, so the receiver updates
     * both the fields and the adapter.
     */
    public double currencyRate;
    public String currencyCode;
    /**
     * Defaults to 62 and is replaced in initData only when the banner URL parses as an integer;
     * getNodeType derives the filter node type from it.
     */
    private int categoryId = 62;
    private TextView titleView;
    /**
     * 当前请求的页码
     */
    private int pageNumber = 1;
    private ImageView scrollTopButton;
    /**
     * Footer view added once to the grid in bindViews; it is inflated with a null parent, so it
     * gets no layout params from the grid.
     */
    private View loadingFooter;

    /**
     * 是否应用了过滤条件
     */
    private boolean filterApplied = false;
    /**
     * 列表数据的空视图:默认是请求过程中的情况，还有请求失败的情况
     */
    private View emptyView;
    /**
     * 数据加载中的布局
     */
    private View loadingLayout;

    /**
     * 数据加载失败的布局，提供reload功能
     */
    private View refreshLayout;
    /**
     * 重新加载数据的按钮
     */
    private Button refreshButton;
    private BannerGoodsAdapter bannerAdapter;
    private ImageView sortButton;
    private ImageView filterButton;
    /**
     * Set from the search_orderby_value resource array at the index the sort dialog returns.
     */
    private String orderBy;
    /**
     * 列表数据是否加载中的状态
     */
    private boolean loadingInProgress = false;
    /**
     * 根据广播更新界面
     */
    private BroadcastReceiver filterReceiver = new BroadcastReceiver() {//广播接收器，
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            // Whichever adapter the page has, goodsAdapter or bannerAdapter, takes the new rate
            // and symbol.
            if (action.equals("com.valvato.app.rosewholesale.action.ACTION_MODIFY_CURRENCY")) {//修改货币
                if (isPromoPage() || isActivityPage()) {
                    // The rate and symbol are read again from the presenter; nothing from the
                    // intent's extras is used in this branch.
                    currencyRate = currencyManager.getExchangeRate();
                    currencyCode = currencyManager.getCurrencySymbol();
                    if (goodsAdapter != null) {
                        goodsAdapter.setExchangeRate(currencyRate);
                        goodsAdapter.setCurrency(currencyCode);
                        goodsAdapter.notifyDataSetChanged();
                    }
                    if (bannerAdapter != null) {
                        bannerAdapter.setExchangeRate(currencyRate);
                        bannerAdapter.setCurrency(currencyCode);
                        bannerAdapter.notifyDataSetChanged();
                    }
                }
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")) {//网络错误
                // A network-error broadcast only hides the loading indicator; the empty view and
                // its retry layout are left as they are.
                hideLoading();
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_UPDATE_BY_FILTER")) {//过滤
                // Old goods are cleared first so the grid does not keep showing items from the
                // previous filter while page 1 of the new one loads.
                if (goodsAdapter != null) {
                    goodsAdapter.clearGoods();
                }
                stopGridRefresh();
                setLoading(true);
                // The intent must carry extras, since filterBundle is dereferenced before the try
                // block; the three selections are kept so the filter button can hand them back to
                // the filter screen as the current choice.
                Bundle filterBundle = intent.getExtras();
                selectedAttrFilter = filterBundle.getString("selectedAttrList");
                selectedPriceFilter = filterBundle.getString("selectedPriceNum");
                additionalFilter = filterBundle.getString("aditionalString");
                filterApplied = true;
                try {
                    // Paging restarts at page 1 with callBackPageType 1, so the response callback
                    // replaces the adapter's list instead of appending to it.
                    pageNumber = 1;
                    int pageNum = pageNumber;
                    if (isActivityPage()) {//是活动页
                        // An empty banner URL falls back to the order value new_products;
                        // otherwise the URL itself is sent as the order value.
                        String orderbyStr = (TextUtils.isEmpty(bannerBean.getUrl()) ? "new_products" : bannerBean.getUrl());
                        requestGoodsList(pageNum, 20, 1, orderbyStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The host is notified whether the request above was sent, skipped for a promotion
                // page, or threw.
                updateHostState(true, true, false);
            }
        }
    };
    /**
     * 商品列表请求的回调
     */
    ParsedResponseCallback<String> responseCallback = new ParsedResponseCallback<String>() {
        // Handles product-list pages for the activity mode; requestPage, set in requestGoodsList
        // just before sending, decides whether the result replaces or extends the list.
        @Override
        public void dispatchResponse(String mUrl, String mTag, int mStatusCode,
                                     String responseString) {
            Logger.verbose("GoodsBannerFragment", "succeed,statusCode:" + mStatusCode
                    + " responseString:" + responseString);
            // The raw response is stored before parsing, so the filter button can read price_list
            // and attr_list from it even when goods parsing fails below.
            filterJson = responseString;
            try {
                hideLoading();
                JSONObject mObject = new JSONObject(responseString);
                // getJSONArray throws JSONException when goods_list is missing or not an array,
                // which lands in the catch and shows the failure toast.
                JSONArray goodsArray = mObject.getJSONArray("goods_list");
                if (goodsArray != null && goodsArray.length() != 0) {
                    List<GoodsBean> goodsArr = GoodsBean.parseList(goodsArray.toString(), true);
                    if (goodsArr != null && goodsArr.size() > 0) {
                        // requestPage 1 comes from sort and filter requests and replaces the list;
                        // every other value, used by the first load, retry and load-more, appends.
                        if (requestPage == 1) {
                            goodsAdapter.setGoodsList(goodsArr);
                        } else {
                            goodsAdapter.addGoods(goodsArr);
                        }
                        goodsAdapter.notifyDataSetChanged();
                    }
                    // With a non-empty array the grid is shown even if GoodsBean.parseList
                    // returned no usable goods.
                    setLoading(false);
                } else {
                    // For an empty page the retry layout appears only when the grid has nothing;
                    // otherwise the existing items stay visible and only the toast is shown.
                    if (!gridView.hasItems()) {
                        // setLoading(true) resets the empty view to its loading layout, so the
                        // retry layout has to be switched on after it, not before.
                        setLoading(true);
                        refreshLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    stopGridRefresh();
                    toastHelper.showWithDuration(activityContext.getResources().
                            getString(R.string.no_item_found), Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                toastHelper.showResource(R.string.get_data_fail, Toast.LENGTH_SHORT);
                if (!gridView.hasItems()) {
                    setLoading(true);
                    refreshLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    setLoading(false);
                }
            } finally {
                // Cleared in finally so onLoadMore accepts new requests whatever the outcome of
                // parsing.
                loadingInProgress = false;
                stopGridRefresh();
            }
        }

        @Override
        public void onParsedError(String mUrl, String mTag, int statusCode,
                                  String responseString, String errorMessage) {
            // A null errorMessage gets the timeout toast; a non-null one shows no toast here.
            if (errorMessage == null) {
                toastHelper.showWithDuration(activityContext.getResources().
                        getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
            }
            // Rolls back the counter only for append requests past page 1; for example a load-more
            // that moved pageNumber from 2 to 3 and failed leaves it at 2, so the next load-more
            // asks for page 3 again.
            if (requestPage != 1 && pageNumber > 1) {
                pageNumber--;
            }
            hideLoading();
            showRetryState();
        }
    };
    /**
     * 商品列表的响应数据，筛选时从中读取价格和属性列表
     */
    private String filterJson;
    /**
     * 被选中的attr，点击筛选时，筛选款中需要默认选中当前的attr
     */
    private String selectedAttrFilter;
    /**
     * 当前价格
     */
    private String selectedPriceFilter;
    /**
     * 属性列表之外的额外的filter字段
     */
    private String additionalFilter;
    /**
     * 当前选中的排序条件的索引，默认是0
     */
    int sortIndex = 0;
    /**
     * Opens the detail screen for the tapped goods and reports the product together with the
     * current pageNumber; nothing happens unless isRegistered is true and the adapter returns
     * goods for the position.
     */
    private GoodsGridAdapter.OnItemClickListener goodsItemClicked = new GoodsGridAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (isRegistered) {
                GoodsBean goodsBean = goodsAdapter.getGoods(position);
                if (goodsBean != null) {
                    Intent intent = new Intent(activityContext, GoodsDetailActivity.class);
                    intent.putExtra("goods_bean", goodsBean);
                    startActivity(intent);
                    AppUtil.reportProduct(activityContext, goodsBean, pageNumber, getString(R.string.screen_name_category));
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_goods_banner;
    }

    /**
     * bindViews and loadBanner read activityContext, the currency values and bannerBean set here,
     * so this must have run before initView.
     */
    @Override
    public void initData() {
        super.initData();
        currencyManager = new SystemPresenter();
        appSettings = new UserPresenter();
        currencyRate = currencyManager.getExchangeRate();
        currencyCode = currencyManager.getCurrencySymbol();
        activityContext = getActivity();
        toastHelper = new Toaster(activityContext);
        EcommerceTracker.getInstance().trackScreenView(activityContext, getResources().getString(R.string.screen_name_detail_banner), null);
        // banner_bean must be present in the arguments; getArguments() and bannerBean are
        // dereferenced without null checks here and in every mode check.
        bannerBean = getArguments().getParcelable("banner_bean");
        try {
            // Example: a URL of "1234" sets categoryId to 1234; a non-numeric or null URL throws
            // NumberFormatException and leaves 62 in place.
            categoryId = Integer.valueOf(bannerBean.getUrl());
        } catch (Exception e) {
            // 非数字的url保留默认的分类id
        }
        // The receiver is registered with activityContext here and unregistered in onDetach with the same
        // activityContext, so activityContext must not be reassigned in between.
        BroadcastSender.getInstance().resetFilter().addAction("com.valvato.app.rosewholesale.action.ACTION_MODIFY_CURRENCY")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR").addAction("com.valvato.app.rosewholesale.action.ACTION_UPDATE_BY_FILTER").
                addAction("com.valvato.app.rosewholesale.action.ACTION_DEEP_LINK_PRODUCT").registerReceiver(activityContext, filterReceiver);
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        bindViews(rootView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BroadcastSender.getInstance().unregisterReceiver(activityContext, filterReceiver);
    }

    /**
     * Root frame whose layout params updateHostState replaces.
     */
    private FrameLayout categoriesLayout;

    /**
     * Looks up the views, wires the scroll, load-more and click listeners, creates the adapter for
     * the page mode and only then starts the first load through loadBanner, which needs all of
     * those in place.
     */
    private void bindViews(View rootView) {
        categoriesLayout = (FrameLayout) rootView.findViewById(R.id.goodys_categories_banner_layout);
        sortButton = (ImageView) rootView.findViewById(R.id.iv_top_bar_sort);
        filterButton = (ImageView) rootView.findViewById(R.id.iv_top_bar_filter);
        ImageView backBtn = (ImageView) rootView.findViewById(R.id.top_bar_left_image_view);
        gridView = (StaggeredGridView) rootView.findViewById(R.id.list);
        titleView = (TextView) rootView.findViewById(R.id.tv_top_bar_title);
        emptyView = rootView.findViewById(R.id.empty_view);
        // loadingLayout and refreshLayout are children of emptyView; setLoading toggles emptyView
        // as a whole and the callers then pick which child shows.
        loadingLayout = emptyView.findViewById(R.id.loading_data_layout);
        refreshLayout = emptyView.findViewById(R.id.click_to_refresh_layout);
        refreshButton = (Button) refreshLayout.findViewById(R.id.click_to_refresh_button);
        loadingFooter = LayoutInflater.from(activityContext).inflate(R.layout.progress_loading_view, null);
        scrollTopButton = (ImageView) rootView.findViewById(R.id.listview_scroll_top);
        gridView.setOnScrollChangedListener(new StaggeredGridView.OnScrollChangedListener() {
            @Override
            public void onScrollStateChanged(int scrollState) {
                // State 2 shows the scroll-to-top button, states 1 and 3 hide it, and any other
                // state leaves it unchanged.
                switch (scrollState) {
                    case 1:
                        hideScrollTop();
                        break;
                    case 2:
                        showScrollTop();
                        break;
                    case 3:
                        hideScrollTop();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrollPosition(int scrollPosition) {

            }

            @Override
            public void onScrollIdle(int scrollPosition) {
                if (goodsAdapter != null) {
                    // Both adapters load images only while the grid is idle, scroll state 0.
                    goodsAdapter.setLoadImages(scrollPosition == 0);
                }
                if (bannerAdapter != null) {
                    bannerAdapter.setLoadImages(scrollPosition == 0 ? true : false);
                }
            }
        });
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridView.scrollToTop();
                hideScrollTop();
            }
        });
        gridView.addLoadingFooter(loadingFooter);

        // Only one adapter is created: GoodsGridAdapter for activity pages, BannerGoodsAdapter for
        // promotion pages; for any other action type both stay null and loadBanner sends no
        // request.
        if (isActivityPage()) {
            goodsAdapter = new GoodsGridAdapter(activityContext, false, goodsItemClicked);
            goodsAdapter.setCurrency(currencyCode);
            goodsAdapter.setExchangeRate(TypeConverter.asDouble(currencyRate, 1d));
            gridView.setAdapter(goodsAdapter);
        } else if (isPromoPage()) {
            bannerAdapter = new BannerGoodsAdapter(activityContext, currencyCode, currencyRate, gridView);
            gridView.setAdapter(bannerAdapter);
        }
        // Grid load-more is routed to this fragment's onLoadMore, which ignores it outside
        // activity pages and while a request is in flight.
        gridView.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
            @Override
            public void onLoadMore() {
                GoodsBannerFragment.this.onLoadMore();
            }
        });
        titleView.setText(bannerBean.getBannerName());
        filterButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        rootView.findViewById(R.id.top_bar_left_image_view).setOnClickListener(this);
        backBtn.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        loadBanner();
    }

    /**
     * Both visibility helpers change the button only when its state differs, and do nothing before
     * the button is bound.
     */
    private void hideScrollTop() {
        if(scrollTopButton != null && scrollTopButton.getVisibility() != View.GONE) {
            scrollTopButton.setVisibility(View.GONE);
        }
    }
    private void showScrollTop() {
        if(scrollTopButton != null && scrollTopButton.getVisibility() != View.VISIBLE) {
            scrollTopButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 停止 gridview的刷新动画
     */
    public void stopGridRefresh() {
        if (gridView != null) {
            gridView.stopRefresh();
        }
    }

    /**
     * 通知外部宿主状态的更新
     */
    public void updateHostState(boolean action, boolean contentScroll, boolean overlap) {
        if (callbacks != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.bottomMargin = 0;
            categoriesLayout.setLayoutParams(layoutParams);
            callbacks.onStateChanged(action, contentScroll, overlap);
        }
    }

    /**
     * 排序等按钮隐藏,promotion,activity隐藏排序
     */
    private void hideSortButtons() {
        sortButton.setVisibility(View.INVISIBLE);
        filterButton.setVisibility(View.GONE);
    }

    private boolean isPromoPage() {
        return ActionType.PROMOPAGE == bannerBean.getActionType();
    }

    private boolean isActivityPage() {
        return ActionType.ACTIVITY == bannerBean.getActionType();
    }

    /**
     * Entry for the first load and for retry on promotion pages: shows the loading layout, hides
     * sort and filter, then starts the request for the page mode; other action types only show the
     * loading layout.
     */
    private void loadBanner() {
        Logger.verbose("GoodsBannerFragment", "beanBanner:" + bannerBean);
        setLoading(true);
        if (isPromoPage()) {
            hideSortButtons();
            loadPromoBanner();
        } else if (isActivityPage()) {
            hideSortButtons();
            loadActivityGoods();
        }
    }

    /**
     * 加载促销页的横幅数据
     */
    private void loadPromoBanner() {
        // When the network check fails, the else branch shows the retry layout instead of sending
        // a request.
        if (NetworkUtil.checkNetwork(true)) {
            // The refresh animation runs only when there are items to keep on screen; with an
            // empty grid it is stopped and the empty view's loading layout is what the user sees.
            if (gridView.hasItems()) {
                gridView.startRefresh();
            } else {
                gridView.stopRefresh();
            }
            // Cleared by showRetryState on failure; load-more is ignored on promotion pages
            // regardless of this flag.
            loadingInProgress = true;
            try {
                CommonBusinessUtil.getInstance().getSpecialGoods(bannerBean.getUrl(), new ParsedResponseCallback<String>() {
                    @Override
                    public void dispatchResponse(String url, String s, int i, String response) {
                        Logger.verbose("GoodsBannerFragment", "succeed,statusCode:" + i
                                + " responseString:" + response);
                        hideLoading();
                        // Flattens the goods of every group into one list, skipping null groups
                        // and groups with no goods; for example groups of 3, 0 and 2 goods give a
                        // list of 5.
                        GoodsBannerPromo promoBanner = GoodsBannerPromo.parse(response, true);
                        List<GoodsBean> goodsArr = new ArrayList<GoodsBean>();
                        if (promoBanner != null) {
                            List<GoodsBannerPromo.GoodsInfoBean> promList = promoBanner.getGoodsInfoList();
                            int size = promList.size();
                            for (int index = 0; index < size; index++) {
                                GoodsBannerPromo.GoodsInfoBean promoGoodsBean = promList.get(index);
                                if(promoGoodsBean != null){
                                    List<GoodsBean> goodsList = promoGoodsBean.getGoodsList();
                                    if(goodsList != null && goodsList.size() > 0) {
                                        goodsArr.addAll(promList.get(index).getGoodsList());
                                    }
                                }
                            }
                        }
                        // An empty result is handled like a failure: with an empty grid the retry
                        // layout is shown.
                        if (goodsArr.size() > 0) {
                            gridView.setAdapter(bannerAdapter);
                            bannerAdapter.setGoodsList(goodsArr);
                            setLoading(false);
                        } else {
                            showRetryState();
                        }
                        stopGridRefresh();
                    }

                    @Override
                    public void onParsedError(String url, String tag, int statusCode,
                                              String responseString, String errorMessage) {
                        if (errorMessage == null) {
                            toastHelper.showWithDuration(activityContext.getResources().
                                    getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                        }
                        hideLoading();
                        showRetryState();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                showRetryState();
            }
        } else {
            // Offline with an empty grid, the retry layout replaces the loading layout, set after
            // setLoading(true) because that call resets it.
            showLoading();
            if (!gridView.hasItems()) {
                setLoading(true);
                loadingLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
            stopGridRefresh();
        }
    }

    /**
     * 加载活动页的商品数据
     */
    private void loadActivityGoods() {
        try {
            requestGoodsList(pageNumber, 20, 2,
                    TextUtils.isEmpty(bannerBean.getUrl()) ? "new_products" : bannerBean.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
            setLoading(true);
            refreshLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 数据加载出错的状态
     */
    private void showRetryState() {
        if (!gridView.hasItems()) {
            setLoading(true);
            refreshLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        } else {
            setLoading(false);
        }
        loadingInProgress = false;
        stopGridRefresh();
    }

    /**
     * 返回bannerBean的NodeType
     *
     * @return
     */
    private String getNodeType() {
        String nodeType = bannerBean.getNodeType();
        if (!TextUtils.isEmpty(nodeType)) {
            return nodeType;
        } else {
            nodeType = "1";
            try {
                int cId = Integer.valueOf(categoryId);
                if (cId >= 0 && cId <= 100000) {
                    nodeType = "3";
                } else if (cId > 100000) {
                    nodeType = "2";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return nodeType;
        }
    }

    /**
     * callBackPageType of the latest product-list request, read by responseCallback to replace (1)
     * or append, and by onParsedError to decide whether to roll back pageNumber.
     */
    private int requestPage;

    /***
     * 请求商品列表数据
     *
     * @param pagenum          页码
     * @param pagesize         每页条数
     * @param callBackPageType 回调页面的类型：1则替换列表数据，否则追加数据
     * @param orderBy          排序字段
     */
    private void requestGoodsList(int pagenum, int pagesize, int callBackPageType, String orderBy) {

        try {
            if (!NetworkUtil.checkNetwork(true)) {
                // Offline, an append request gives back the page loadNextPage took, so pageNumber
                // 3 returns to 2; replace requests leave it unchanged.
                if (callBackPageType != 1 && pageNumber > 1) {
                    pageNumber--;
                }
                hideLoading();
                if (!gridView.hasItems()) {
                    setLoading(true);

                    loadingLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                stopGridRefresh();
            } else {
                if (gridView.hasItems()) {
                    gridView.startRefresh();
                } else {
                    gridView.stopRefresh();
                }
                // Set before sending so onLoadMore refuses another page until responseCallback
                // clears it in finally, or the error path clears it through showRetryState.
                loadingInProgress = true;
                requestPage = callBackPageType;
                CommonBusinessUtil.getInstance().getProductList(pagenum, pagesize,orderBy, responseCallback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by view id: back pops the back stack, sort opens the sort dialog targeting this
     * fragment, filter opens the filter screen built from the last response, and the retry button
     * reloads for the current page mode.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.top_bar_left_image_view || id == R.id.top_bar_left_layout) {//点击了返回按钮
            if (isRegistered && getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        } else if (id == R.id.iv_top_bar_sort) {//点击了排序筛选
            // The dialog is shown only while the activity is attached and not finishing; the
            // choice comes back through onIndexChanged.
            if (getActivity() != null && !getActivity().isFinishing()) {
                SortByDialogFragment.showSortDialogForTarget(getFragmentManager(), this, 0, sortIndex);
            }
        } else if (id == R.id.iv_top_bar_filter) {//点击了属性筛选
            if (filterJson != null && !filterJson.equals("") && !filterJson.equals("null")) {
                try {
                    JSONObject jo = new JSONObject(filterJson);
                    // optString yields an empty string for a missing key, so the filter screen
                    // still opens when the response lacks price_list or attr_list.
                    String priceStr = jo.optString("price_list");
                    String attrStr = jo.optString("attr_list");
                    Intent intent = new Intent(activityContext, GoodsbyCatIdFilterActivity.class);
                    intent.putExtra("FILTER_PRICE_DATA", priceStr);
                    intent.putExtra("FILTER_ATTR_DATA", attrStr);
                    intent.putExtra("NODE_TYPE", getNodeType());
                    intent.putExtra("SELECT_ADDITIONAL", additionalFilter);
                    intent.putExtra("SELECT_ATTR_FILTER", selectedAttrFilter);
                    intent.putExtra("SELECT_PRICE_FILTER", selectedPriceFilter);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.click_to_refresh_button) {
            if (isActivityPage()) {
                retryLoad();
            } else if(isPromoPage()) {
                loadBanner();
            }
        }
    }

    /**
     * Switches the retry layout back to the loading layout before restarting at page 1, so the
     * spinner shows while the request runs; callBackPageType 2 appends to whatever the adapter
     * holds.
     */
    private void retryLoad() {
        refreshLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        try {
            pageNumber = 1;
            int pageNum = pageNumber;
            if (isActivityPage()) {
                requestGoodsList(pageNum, 20, 2,
                        TextUtils.isEmpty(bannerBean.getUrl()) ? "new_products"
                                : bannerBean.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true shows the empty view in place of the grid and false does the reverse; either way the
     * empty view is reset to its loading layout, so callers that want the retry layout set it
     * after this call. bindViews must have run, since refreshLayout and loadingLayout are used
     * without a check.
     */
    public void setLoading(boolean loading) {
        if (emptyView != null) {
            emptyView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (gridView != null) {
            gridView.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
        refreshLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 排序筛选选中的回调
     *
     * @param mSelectedIndex
     */
    @Override
    public void onIndexChanged(int mSelectedIndex) {
        if (NetworkUtil.checkNetwork(true)) {
            goodsAdapter.clearGoods();
            stopGridRefresh();
            try {
                showLoading();
                sortIndex = mSelectedIndex;
                pageNumber = 1;
                int pageNum = pageNumber;
                // An index past the end of the array throws and is caught below, after the goods
                // have already been cleared.
                orderBy = activityContext.getResources().getStringArray(R.array.search_orderby_value)[mSelectedIndex];
                if (isActivityPage()) {
                    requestGoodsList(pageNum, 20, 1,
                            TextUtils.isEmpty(bannerBean.getUrl()) ? "new_products"
                                    : bannerBean.getUrl());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // loadingInProgress blocks a second page while one is in flight, so fast scrolling sends
        // at most one request at a time.
        if (!loadingInProgress && isActivityPage()) {//商品加载完毕，开始加载下一页
            loadNextPage();
        }
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        try {
            if (gridView.hasItems()) {
                gridView.startRefresh();
            } else {
                gridView.stopRefresh();
            }
            // Pre-increment, so the first load-more after page 1 requests page 2. The counter
            // advances before the request is attempted and steps back if it cannot be sent or fails.
            int pageNum = ++pageNumber;
            if (isActivityPage()) {
                requestGoodsList(pageNum, 20, 2,
                        TextUtils.isEmpty(bannerBean.getUrl()) ? "new_products"
                                : bannerBean.getUrl());
            }

        } catch (Exception e) {
            e.printStackTrace();
            stopGridRefresh();
        }
    }
}
