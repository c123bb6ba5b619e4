/*
 * Shows product search results in a two-column staggered grid built on BaseListFragment. initData
 * reads the keyword and title from the arguments, creates the adapter and presenters, sends the
 * title to the host activity and registers the broadcast receiver that onDetach unregisters. Each
 * startLoad submits a get_goods_by_search request built from the keyword, page, sort order and any
 * stored filter values. onItemLoaded, the ItemLoader callback, takes a response, updates the
 * paging counters and hands the goods to the list. setOrderBy and the filter broadcast both store
 * new request values and then call animateFab(LoadState.SHOW_LOADING), and tapping a product opens
 * its detail screen.
 */
package com.valvato.app.rosegal.view.fragments.product;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.home.SimpleBannerAdapter;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.bean.request.plain.PlainRequest;
import com.valvato.app.rosegal.bean.response.product.ProductsResponse;
import com.valvato.app.rosegal.event.FlagCount;
import com.valvato.app.rosegal.listener.OnStringResultListener;
import com.valvato.app.rosegal.presenter.ActionPresenter;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.fragments.listener.load.ItemLoader;
import com.valvato.library.recyclerview.adapter.BaseRecyclerAdapter;
import com.valvato.library.util.ResourceUtil;
import com.valvato.library.view.base.BaseListFragment;
import com.valvato.library.view.decoration.SpacingItemDecoration;
import com.c.log.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果列表
 */

public class SearchResultFragment extends BaseListFragment implements ItemLoader<ProductsResponse>{


    /**
     * Search text from the SEARCH_KEYWORD argument, empty when the argument is absent; it is sent
     * as the keyword of every request.
     */
    private String keyword;
    private String title;
    private UserPresenter userInfo;
    private ActionPresenter presenter;
    /**
     * Set in onAttach only when the host activity implements OnStringResultListener; initData
     * skips the title callback while it is null.
     */
    private OnStringResultListener activityCallback;
    private SimpleBannerAdapter goodsAdapter;
    /**
     * Sort value that setOrderBy picks from orderByValues.
     */
    private String orderBy;
    /**
     * Filter strings copied from the extras of an ACTION_UPDATE_BY_FILTER broadcast; each such
     * broadcast replaces all three, with null where an extra is missing.
     */
    private String additionalFilter;
    private String selectedAttributes;
    private String priceRange;
    /**
     * Filled from R.array.search_orderby_value in initData, and setOrderBy indexes into it.
     */
    private String[] orderByValues; //排序方式
    /**
     * Picks its branch by comparing the intent action string; an action matching none of the three
     * branches does nothing.
     */
    private BroadcastReceiver filterReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.valvato.app.rosewholesale.action.ACTION_MODIFY_CURRENCY")) {
                //刷新货币符号
                if (goodsAdapter != null) {
                    goodsAdapter.notifyDataSetChanged();
                }
            } else if(action.equals("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")) {
                //网络连接错误
                hideLoading();
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_UPDATE_BY_FILTER")) {
                //筛选
                Bundle extras = intent.getExtras();
                selectedAttributes = extras.getString("selectedAttrList");
                priceRange = extras.getString("selectedPriceNum");
                additionalFilter = extras.getString("aditionalString");

                animateFab(LoadState.SHOW_LOADING); //刷新列表
            }
        }
    };

    @Override
    public void onItemClick(View view, Object object, int position) {
        // The cast expects every list item to be a GoodsBean; the position is passed on unchanged.
        GoodsBean goods = (GoodsBean) object;
        openGoodsDetail(view, goods, position);
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        // Goes through getAdapter, so a subclass that overrides getAdapter changes which adapter
        // the list uses.
        return getAdapter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnStringResultListener) {
            this.activityCallback = (OnStringResultListener) activity;
        }
    }

    /**
     * This is null until initData() creates the adapter.
     */
    protected SimpleBannerAdapter getAdapter() {
        return goodsAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two vertical columns, so each row holds two products whose heights may differ.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);//禁用间隙填补
        return layoutManager;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // The x16 dimension resource sets the spacing handed to SpacingItemDecoration.
        int halfSpace = ResourceUtil.getDimensionPixelSize(R.dimen.x16);
	    return new SpacingItemDecoration(halfSpace, true);
    }

    @Override
    protected View createFab() {
        // The floating button is an ic_go_top image; createFabLayoutParams sets its size.
        ImageView iv = new ImageView(getActivity());
        iv.setImageResource(R.drawable.ic_go_top);
        return iv;
    }

    @Override
    protected ViewGroup.LayoutParams createFabLayoutParams() {
        // Starts from the base class params and overrides only width and height, making the button
        // a square the size of the x90 dimension.
        ViewGroup.LayoutParams params = super.createFabLayoutParams();
        int fabSize = ResourceUtil.getDimensionPixelSize(R.dimen.x90);
        params.height = fabSize;
        params.width = fabSize;
        return params;
    }

    @Override
    protected View createNoDataView(LayoutInflater inflater) {
        // Inflated with no parent, so the layout's root layout parameters are not applied here.
        return inflater.inflate(R.layout.include_search_result_no_data, null);
    }

    @Override
    public void onLoadFailed() {
        // A failed load ends loading the same way as an empty result, through finishLoadEmpty.
        finishLoadEmpty();
    }

    /**
     * Returns true once the request is submitted, and false if the JSON could not be built.
     * orderBy stays null until setOrderBy() runs, and org.json's put() with a null value leaves
     * the "orderby" key out. The filter keys are left out the same way until a filter is stored.
     */
    @Override
    protected boolean startLoad() {
        try {
            // m_action names the server operation; m_param carries the JSON object built below.
            PlainRequest plainRequest = new PlainRequest();
            plainRequest.addParam("m_action", "get_goods_by_search");

            JSONObject obj = new JSONObject();
            obj.put("keyword", keyword);
            // currentPage and pageSize come from the base class, and onItemLoaded overwrites
            // currentPage with the page the server reports.
            obj.put("page", currentPage);
            // userInfo and presenter are created in initData, so startLoad needs initData to have
            // run first.
            obj.put("user_id", userInfo.getUserId());
            obj.put("orderby", orderBy);
            obj.put("limit", pageSize);
            // The filter values go under the keys that the category list sends them with.
            obj.put("selected_attr_list", selectedAttributes);
            obj.put("selected_price_num", priceRange);
            obj.put("aditional", additionalFilter);

            plainRequest.addParam("m_param", obj);
            presenter.submit(plainRequest);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void initData() {
        super.initData();
        Bundle arguments = getArguments();
        // Needs the fragment to have been given arguments; missing keys fall back to empty
        // strings.
        keyword = arguments.getString("SEARCH_KEYWORD", "");
	    title = arguments.getString("TITLE", "");

        // Later calls depend on these three: startLoad uses userInfo and presenter, and
        // createAdapter returns this adapter.
        goodsAdapter = new SimpleBannerAdapter(context, true);
        userInfo = new UserPresenter();
        presenter = new ActionPresenter(this);

        if (activityCallback != null) {
            // When TITLE is missing or empty, the host gets the label_result string instead.
            activityCallback.onStringResult(TextUtils.isEmpty(title) ? getString(R.string.label_result) : title);
        }
	    //初始化排序数组
	    orderByValues = ResourceUtil.getStringArray(R.array.search_orderby_value);
        // Records a screen view under the same search-results screen name that openGoodsDetail
        // reports products with.
        EcommerceTracker.getInstance().trackScreenView(context, getResources().getString(R.string.screen_name_show_search_result), null);
        //注册广播
        BroadcastSender.getInstance().resetFilter()
                .addAction("com.valvato.app.rosewholesale.action.ACTION_MODIFY_CURRENCY")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")
                .registerReceiver(context, filterReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registration made in initData; because filterReceiver is a field, the same
        // instance is unregistered.
        BroadcastSender.getInstance().unregisterReceiver(context, filterReceiver);
    }

    public void onItemLoaded(ProductsResponse t) {
        // Stays null when the response is null, so setData then receives null rather than an empty
        // list.
        List<GoodsBean> goodsBeans = null;
        if (t != null) {
            // Paging state follows the server: each response overwrites both counters.
            currentPage = t.getCurPage();
            totalPages = t.getTotalPage();
            if (t.getResult() != null && t.getResult().size() > 0) {
                // Flags the sort button (iv_top_bar_sort) true only when this page has results,
                // and false for a null or empty list.
                postEvent(new FlagCount(true, R.id.iv_top_bar_sort));
            } else {
                postEvent(new FlagCount(false, R.id.iv_top_bar_sort));
            }
            goodsBeans = t.getResult();
            Logger.verbose("goodsBeans:"+goodsBeans);
        }
        setData(goodsBeans);
    }

    public void onRetryRequested() {}

    /**
     * 按下标设置排序方式
     * @param index 下标
     */
    public void setOrderBy(int index) {
        // Out-of-range indexes are ignored and cause no reload, and orderByValues must already be
        // filled by initData; e.g. index 1 stores orderByValues[1] and then reloads.
        if (index >=0 && index < orderByValues.length) {
            orderBy = orderByValues[index];
            animateFab(LoadState.SHOW_LOADING); //刷新列表
        }
    }

     /**
	 * 跳转到商品详情
	 */
	public void openGoodsDetail(View view, GoodsBean goodsBean, int position) {
		// A null goods bean does nothing: no screen opens and nothing is reported.
		if (null != goodsBean) {
			Intent i = new Intent(context, GoodsDetailActivity.class);
			i.putExtra("goods_bean", goodsBean);
			startActivity(i);
            //上报商品
            AppUtil.getInstance();
            // After the detail screen starts, reports the product with the current page number and
            // the search-results screen name.
            AppUtil.reportProduct(context, goodsBean, currentPage, context.getString(R.string.screen_name_show_search_result));
		}
	}
}
