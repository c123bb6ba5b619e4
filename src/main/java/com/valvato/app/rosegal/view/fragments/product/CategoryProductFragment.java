/*
 * Shows one category's products in a two-column staggered grid, sending page requests through an
 * ActionPresenter and taking results back in onItemLoaded or onLoadFailed. initData must run
 * first: it reads the category id and name from the arguments, builds the presenter, adapter and
 * node type, and registers a receiver for currency, network-error and filter broadcasts. A sort
 * choice from onIndexChanged and filter choices broadcast from the filter screen are stored in
 * fields, and startLoad reads those fields each time it builds a request. onStart and onStop
 * report the category view to the app-indexing API through a GoogleApiClient built in initData.
 */
package com.valvato.app.rosegal.view.fragments.product;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.home.GoodsAdapter;
import com.valvato.app.rosegal.bean.request.plain.PlainRequest;
import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.bean.response.product.ProductsResponse;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.view.fragments.listener.load.ItemLoader;
import com.valvato.app.rosegal.view.fragments.listener.IndexCallback;
import com.valvato.app.rosegal.listener.OnStringResultListener;
import com.valvato.app.rosegal.presenter.ActionPresenter;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.activity.product.GoodsbyCatIdFilterActivity;
import com.valvato.library.recyclerview.adapter.BaseRecyclerAdapter;
import com.valvato.library.util.NumberUtil;
import com.valvato.library.util.ResourceUtil;
import com.valvato.library.util.StringUtils;
import com.valvato.library.view.decoration.SpacingItemDecoration;
import com.valvato.library.view.base.BaseListFragment;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类
 */
public class CategoryProductFragment extends BaseListFragment implements ItemLoader<ProductsResponse>, IndexCallback {
    private UserPresenter session;
    private ActionPresenter presenter;
    private GoodsAdapter goodsAdapter;
    private String[] sortValues;
    /**
     * filterPriceData and filterAttrData hold the last response's filter lists and are passed on
     * to the filter screen; orderBy is one entry of sortValues, chosen by index.
     */
    private String categoryId, nodeType, categoryName, orderBy, filterPriceData, filterAttrData, priceFilter, additionalFilter;
    private String selectedAttrs;//attr_list selected   去筛选页回调
    private GoogleApiClient googleApiClient;
    /**
     * Reassigned twice: initData sets a category-level URI, then onStart adds the category id.
     */
    private Uri viewUri = Uri.parse("");//新内容网址-a view action     category scheme
    private Uri appUri = Uri.parse("");
    /**
     * Set only when the activity implements OnStringResultListener; initData hands it the category
     * name.
     */
    private OnStringResultListener host;
    private String campaignParams;

    @Override
    public void onItemClick(View v, Object viewModel, int position) {
        // Every item the adapter holds is a GoodsBean, so the cast matches what setData receives
        // in onItemLoaded.
        openGoodsDetail(v, (GoodsBean) viewModel, position);
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        // Goes through getAdapter, so a subclass overriding getAdapter changes the list's adapter
        // too.
        return getAdapter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnStringResultListener) {
            host = (OnStringResultListener) activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // If building googleApiClient failed in initData, it is still null here; the catch keeps
        // that from stopping onStart.
        try {
            googleApiClient.connect();
            // This replaces the generic category URI set in initData with one that carries this
            // category's id.
            viewUri = Uri.parse("android-app://com.valvato.app.rosewholesale/" + getString(R.string.app_name_lower)
                    + "/category/category?category_id=" + categoryId);
            Logger.verbose(getLogTag(), new Object[]{"indexing api,title-->" + categoryName});
            AppIndex.AppIndexApi.view(googleApiClient, getActivity(), viewUri, categoryName, appUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        try {
            // viewEnd has to get the same viewUri that onStart passed to view, so that the view
            // and its end refer to one entry.
            AppIndex.AppIndexApi.viewEnd(googleApiClient, getActivity(), viewUri);
            googleApiClient.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void initData() {
        super.initData();
        Bundle extras = getArguments();
        // Missing keys default to an empty string, so an absent CATEGORY_ID hits the blank check
        // below and throws; the fragment cannot run without a non-blank id.
        categoryId = extras.getString("CATEGORY_ID", "");
        categoryName = extras.getString("CATEGORY_NAME", "");
        campaignParams = extras.getString("campaignParamsFromUrl");
        if (StringUtils.isBlank(categoryId)) {
            throw new NullPointerException("Category ID can not be empty");
        }
        if (null != host) host.onStringResult(categoryName);
        session = new UserPresenter();
        sortValues = ResourceUtil.getStringArray(R.array.search_orderby_value);
        presenter = new ActionPresenter(this);
        goodsAdapter = new GoodsAdapter(context, true);
        // Computed once here; later calls to nodeTypeForId return this cached value instead of
        // recomputing it.
        nodeType = nodeTypeForId(NumberUtil.toInteger((Object) categoryId));
        setFabEnabledFlag(true);

        viewUri = Uri.parse("android-app://com.valvato.app.rosewholesale/" + getString(R.string.app_name_lower)
                + "/category/");
        try {
            googleApiClient = new GoogleApiClient.Builder(context).addApi(AppIndex.APP_INDEX_API).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EcommerceTracker.getInstance().trackScreenView(context, getString(R.string.screen_name_show_product_list_by_category), campaignParams);
        // resetFilter clears the sender's action list before the three actions are added, so this
        // receiver gets only these broadcasts.
        BroadcastSender.getInstance().resetFilter()
                .addAction("com.valvato.app.rosewholesale.action.ACTION_MODIFY_CURRENCY")//切换币种
                .addAction("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")//网络错误
                .addAction("com.valvato.app.rosewholesale.action.ACTION_UPDATE_BY_FILTER").registerReceiver(context, actionReceiver);
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.valvato.app.rosewholesale.action.ACTION_MODIFY_CURRENCY")) {
                if (goodsAdapter != null) goodsAdapter.notifyDataSetChanged();
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")) {
                hideLoading();
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_UPDATE_BY_FILTER")) {
                Bundle bundle = intent.getExtras();
                // Each filter broadcast replaces all three stored selections, so a missing extra
                // clears that selection rather than keeping the old one.
                selectedAttrs = bundle.getString("selectedAttrList");
                priceFilter = bundle.getString("selectedPriceNum");
                additionalFilter = bundle.getString("aditionalString");
                animateFab(LoadState.SHOW_LOADING);//调用方法进行过滤
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in initData, so the receiver stops once the fragment leaves
        // its activity.
        BroadcastSender.getInstance().unregisterReceiver(context, actionReceiver);
    }

    protected GoodsAdapter getAdapter() {
        return goodsAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the manager leaves items where they are instead of moving them to
        // fill gaps between the two columns.
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        return manager;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new SpacingItemDecoration(ResourceUtil.getDimensionPixelSize(R.dimen.x12), true);
    }

    @Override
    protected View createFab() {
        ImageView v = new ImageView(getActivity());
        v.setImageResource(R.drawable.ic_go_top);
        return v;
    }

    @Override
    protected ViewGroup.LayoutParams createFabLayoutParams() {
        ViewGroup.LayoutParams params = super.createFabLayoutParams();
        params.height = ResourceUtil.getDimensionPixelSize(R.dimen.x90);
        params.width = ResourceUtil.getDimensionPixelSize(R.dimen.x90);
        return params;
    }

    @Override
    protected boolean startLoad() {
        try {
            Logger.verbose("开始执行获取分类数据操作");
            PlainRequest params = new PlainRequest();
            params.addParam("m_action", "get_goods_by_category");
            JSONObject p = new JSONObject();
            p.put("page", currentPage);
            p.put("user_id", session.getUserId());
            p.put("orderby", orderBy);
            p.put("limit", pageSize);
            p.put("cid", categoryId);
            p.put("is_need_goods_list", "1");
            // The default is written back to the field, so after the first load openFilter sends
            // "0,0,0" rather than null as SELECT_ADDITIONAL.
            additionalFilter = StringUtils.isBlank(additionalFilter) ? "0,0,0" : additionalFilter;
            p.put("aditional", additionalFilter);
            //增加价格区间选项和属性区间选项
            p.put("node_type", nodeType);
            // Attributes are checked with isBlank but price with isEmpty, so a price string made
            // only of spaces is still sent while a blank attribute list is left out.
            if (!StringUtils.isBlank(selectedAttrs)) p.put("selected_attr_list", selectedAttrs);
            if (!TextUtils.isEmpty(priceFilter)) {
                p.put("selected_price_num", priceFilter);
            }
            params.addParam("m_param", p);
            presenter.submit(params);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void openFilter() {
        // Does nothing while a load is running, so the filter screen opens only with the price and
        // attribute lists from a finished response.
        if (!isLoading()) {
            Intent intent = new Intent(context, GoodsbyCatIdFilterActivity.class);
            intent.putExtra("FILTER_PRICE_DATA", filterPriceData);
            intent.putExtra("FILTER_ATTR_DATA", filterAttrData);
            // Returns the node type cached in initData rather than computing it again from the id.
            intent.putExtra("NODE_TYPE", nodeTypeForCategory(categoryId));
            intent.putExtra("SELECT_ADDITIONAL", additionalFilter);
            intent.putExtra("SELECT_ATTR_FILTER", selectedAttrs);
            intent.putExtra("SELECT_PRICE_FILTER", priceFilter);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onIndexChanged(int position) {
        // A sort index outside sortValues, or any change during a load, is ignored, and orderBy
        // keeps its old value.
        if (!isLoading() && position >= 0 && position < sortValues.length) {
            orderBy = sortValues[position];
            animateFab(LoadState.SHOW_LOADING);
        }
    }

    /**
     * Maps a category id to a node type when none is cached: a negative id gives "1", above 100000
     * gives "2", otherwise "3"; for example, 200000 gives "2" while exactly 100000 gives "3".
     */
    private String nodeTypeForId(int id) {
        String nodeType = this.nodeType;
        if (TextUtils.isEmpty(nodeType)) {
            try {
                // Returns at once without setting the field; initData's assignment is what caches
                // the result.
                if (id < 0) return "1";
                nodeType = id > 100000 ? "2" : "3";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return nodeType;
    }

    private String nodeTypeForCategory(String category) {
        return nodeTypeForId(NumberUtil.toInteger((Object) category));
    }

    @Override
    public void onItemLoaded(ProductsResponse item) {
        Logger.verbose("分类列表数据:" + item);
        List<GoodsBean> list = null;
        if (item != null) {
            filterPriceData = item.getPriceList();
            filterAttrData = item.getAttrList();
            currentPage = item.getCurPage();
            totalPages = item.getTotalPage();
            list = item.getResult();
        }
        setData(list);
    }

    @Override
    public void onLoadFailed() {
        // A failed request ends loading the same way an empty result does.
        finishLoadEmpty();
    }

    public void openGoodsDetail(View view, GoodsBean bean, int position) {
        if (null != bean) {
            //正式跳转
            Intent intent = new Intent(context, GoodsDetailActivity.class);
            intent.putExtra("goods_bean", bean);
            startActivity(intent);
            // The report is sent after the detail screen starts and includes currentPage, the page
            // number from the most recent response.
            AppUtil.getInstance().reportProduct(context, bean, currentPage, context.getString(R.string.screen_name_show_product_list_by_category));
        }
    }
}
