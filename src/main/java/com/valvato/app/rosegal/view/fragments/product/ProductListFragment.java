/*
 * Shows goods in a two-column staggered grid with a banner header, loaded page by page through the
 * "app_home_page" action. initData creates the presenters and the BannerHeaderAdapter that
 * createAdapter hands to the base list fragment. startLoad submits a request with the current page
 * to an ActionPresenter built with this fragment as its ItemLoader, whose callbacks onItemLoaded
 * and onLoadFailed receive the results. onItemLoaded takes the page numbers from the response,
 * refreshes the banners only for page 1 and passes the goods to setData. A scroll listener posts
 * FlagState events when the scroll direction changes.
 */
package com.valvato.app.rosegal.view.fragments.product;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.home.BannerHeaderAdapter;
import com.valvato.app.rosegal.bean.request.ApiRequest;
import com.valvato.app.rosegal.bean.product.BannerBean;
import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.bean.response.product.GoodsBannerResponse;
import com.valvato.app.rosegal.callback.BannerCallback;
import com.valvato.app.rosegal.event.FlagState;
import com.valvato.app.rosegal.listener.OnBannerClickListener;
import com.valvato.app.rosegal.listener.OnStateChangeListener;
import com.valvato.app.rosegal.presenter.ActionPresenter;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.DeepLinkHandler;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.fragments.listener.load.ItemLoader;
import com.valvato.library.recyclerview.adapter.BaseRecyclerAdapter;
import com.valvato.library.util.ResourceUtil;
import com.valvato.library.view.decoration.SpacingItemDecoration;
import com.valvato.library.view.base.BaseListFragment;
import com.c.log.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListFragment extends BaseListFragment implements OnBannerClickListener, ItemLoader<GoodsBannerResponse> {

    private BannerHeaderAdapter bannerHeaderAdapter;
    private UserPresenter userInfo;
    private ActionPresenter presenter;
    /**
     * True after an upward scroll has been reported, so FlagState events are posted only when the
     * direction changes.
     */
    boolean scrollUp = false;
    /**
     * True until the first onScrolled call, which only primes scrollUp.
     */
    boolean firstScroll = true;

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        // bannerHeaderAdapter is only assigned in initData, so this returns null if the base class asks for
        // the adapter before initData has run.
        return getAdapter();
    }

    protected BannerHeaderAdapter getAdapter(){
        return bannerHeaderAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(){
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the layout manager from moving items between columns to close
        // gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        return layoutManager;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(){
        int grid_padding = ResourceUtil.getDimensionPixelSize(R.dimen.x16);
        return new SpacingItemDecoration(grid_padding, 0, true);
    }

    /**
     * Builds the "app_home_page" request from the current paging state. Returns true once it is
     * submitted, or false if building the JSON fails. userInfo and presenter come from initData,
     * so this must not run before it.
     */
    @Override
    protected boolean startLoad() {
        try {
            ApiRequest request = new ApiRequest();
            request.addParam("m_action", "app_home_page");

            JSONObject object = new JSONObject();
            object.put("user_id", userInfo.getUserId());
            object.put("page_size", pageSize);
            object.put("cur_page", currentPage);
            request.addParam("m_param", object);

            presenter.submit(request);

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void initData() {
        super.initData();

        // These instanceof checks only log; no other code uses their results.
        if (getActivity() instanceof OnStateChangeListener) {
            Logger.verbose("ProductListFragment>>>>>initData()>>>Activity impl MainHandleListener");
        }

        Logger.verbose("ProductListFragment>>>>>initData()>>>TargetFragment=" + getTargetFragment());

        if (getTargetFragment() instanceof OnStateChangeListener) {
            Logger.verbose("ProductListFragment>>>>>initData()>>>Fragment impl MainHandleListener");
        }

        userInfo = new UserPresenter();
        presenter = new ActionPresenter(this);

        bannerHeaderAdapter = new BannerHeaderAdapter(context, false);
        bannerHeaderAdapter.setItemClickListener(this);
    }

    @Override
    public void initListener(){
        super.initListener();

        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Logger.verbose("ProductListFragment>>>>dy=" + dy);
                // Trace: the first call with dy 5 posts nothing and then sets scrollUp to true.
                // The next call with dy 5 posts FlagState(false), and a later call with dy -3
                // posts FlagState(true). If the first call has dy -3, it posts FlagState(true)
                // right away.
                if (dy > 0 && scrollUp && !firstScroll) {
                    scrollUp = false;
                    postEvent(new FlagState(false));
                } else if (dy < 0 && !scrollUp) {
                    scrollUp = true;
                    postEvent(new FlagState(true));
                }

                // On the first call this forces scrollUp to true, so the first downward scroll
                // that follows is reported.
                scrollUp = firstScroll ? firstScroll : scrollUp;
                firstScroll = false;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.verbose("ProductListFragment>>>>newState=" + newState);
            }
        });
    }

    @Override
    public void onItemLoaded(GoodsBannerResponse response) {
        List<GoodsBean> beans = null;

        if(response != null) {
            // The server's page numbers replace the local ones, and the next startLoad sends this
            // currentPage.
            currentPage = response.getCurPage();
            totalPages = response.getTotalPage();

            if(currentPage == 1) {
                bannerHeaderAdapter.setBanners(response.getBanners());
            }

            // The result is cast without a check and must hold GoodsBean items. A null response
            // leaves beans null, and setData(null) is still called.
            beans = (List<GoodsBean>) response.getResult();
        }

        setData(beans);
    }

    @Override
    public void onLoadFailed() {
        // Failures end loading through the empty-result path, with no retry in this class.
        finishLoadEmpty();
    }

    @Override
    public void onItemClick(View childView, Object item, int position) {
        openGoodsDetail(childView, (GoodsBean) item, position);
    }

    @Override
    public void onBannerClick(BannerBean bean, BannerCallback callback, int position) {
        if (bean != null) {
            // A null banner is ignored, and the callback argument is not used.
            DeepLinkHandler.openBanner(getActivity(), bean, position, true);
        }
    }

    public void openGoodsDetail(View view, GoodsBean goodsBean, int position) {
        if (goodsBean != null) {
            Intent intent = new Intent(context, GoodsDetailActivity.class);
            intent.putExtra("goods_bean", goodsBean);
            startActivity(intent);

            // The report uses currentPage, the page most recently loaded, not the page the tapped
            // item came from.
            AppUtil.getInstance().reportProduct(context, goodsBean, currentPage,
                    context.getString(R.string.screen_name_show_product_list_by_category));
        }
    }
}
