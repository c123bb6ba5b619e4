/*
 * Shows the user's orders as a paged RecyclerView list built on BaseListFragment's fields
 * currentPage, pageSize and totalPages. startLoad posts a GetOrdersRequest through a UserPresenter
 * created with this fragment, which implements ItemLoader, so onItemLoaded and onLoadFailed handle
 * the outcome. onItemLoaded adds one to totalPages whenever a full page arrives, so paging goes on
 * until a shorter page is returned. Tapping an order opens OrderDetailActivity for it.
 */
package com.valvato.app.rosegal.view.fragments.account;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.account.MyOrdersAdapter;
import com.valvato.app.rosegal.bean.cart.OrderBean;
import com.valvato.app.rosegal.bean.order.GetOrdersRequest;
import com.valvato.app.rosegal.bean.response.order.OrderListResponse;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.view.activity.cart.OrderDetailActivity;
import com.valvato.app.rosegal.view.fragments.listener.load.ItemLoader;
import com.valvato.library.recyclerview.adapter.BaseRecyclerAdapter;
import com.valvato.library.util.ResourceUtil;
import com.valvato.library.view.decoration.SpacingItemDecoration;
import com.valvato.library.view.base.BaseListFragment;

import java.util.List;

public class MyOrdersFragment extends BaseListFragment implements ItemLoader<OrderListResponse> {

    private MyOrdersAdapter ordersAdapter;
    private UserPresenter userManager;

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        // ordersAdapter is created in initData, so that must run before the base class asks for
        // the adapter.
        return getAdapter();
    }

    public void initData() {
        super.initData();
        userManager = new UserPresenter(this);
        ordersAdapter = new MyOrdersAdapter(context);
    }

    protected MyOrdersAdapter getAdapter() {
        return ordersAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new SpacingItemDecoration(ResourceUtil.getDimensionPixelSize(R.dimen.x2));
    }

    @Override
    protected boolean startLoad() {
        GetOrdersRequest request = new GetOrdersRequest();
        request.setUserId(userManager.getUserId());
        // currentPage is one-based; the offset works out to start * pageSize, so page 3 with
        // pageSize 10 gives start 2 and 2 + 9 * 2 = 20.
        int start = currentPage-1;
        request.setStart(start + (pageSize-1)*start);
        request.setSize(pageSize);
        // Returns true straight after submitting; the rows arrive later through onItemLoaded or
        // onLoadFailed.
        userManager.submit(request);
        return true;
    }

    @Override
    public void onItemClick(View view, Object data, int position) {
        OrderBean order = (OrderBean) data;
        openOrderDetail(view, order, position);
    }

    public void onItemLoaded(OrderListResponse orderListResponse) {
        List<OrderBean> list = null;
        if(orderListResponse != null) {
            list = (List<OrderBean>) orderListResponse.getResult();
            if (list != null && list.size() > 0) {
                // A full page (at least pageSize rows) allows one more page; with pageSize 10, 10
                // rows raise totalPages, 7 rows leave it unchanged.
                totalPages = list.size() >= pageSize ? totalPages + 1 : totalPages;
            }else {
                // An empty or missing result resets paging to a single page.
                currentPage = 1;
                totalPages = 1;
            }
        }

        // setData is called even when the response or its list is null.
        setData(list);
    }

    @Override
    public void onLoadFailed() {
        finishLoadEmpty();
    }

    public void openOrderDetail(View view, OrderBean order, int position){
        if(order != null) {
            Intent intent = new Intent(context, OrderDetailActivity.class);
            // Opens the detail screen for an existing order, passing its id and ORDER_SN;
            // CLEAR_TOP reuses an OrderDetailActivity already in the task, clearing any activities
            // above it.
            intent.putExtra("IS_NEW_ORDER", false);
            intent.putExtra("ORDER_ID", order.getOrderId());
            intent.putExtra("ORDER_SN", order.getOrderSn());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
