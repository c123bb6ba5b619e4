/*
 * Builds a GoodsGridAdapter whose click listener opens GoodsDetailActivity for the tapped goods,
 * passing the GoodsBean under the extra "goods_bean". Currency and exchange rate are set on the
 * parent right after construction.
 */
package com.valvato.app.rosegal.adapters.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.widget.staggeredGridView.StaggeredGridView;

import java.util.List;

/**
 * Goods grid of a promotion banner page, without rush-buy styling. A tapped item opens its
 * detail page. setGoodsList refreshes the grid.
 */
public class BannerGoodsAdapter extends GoodsGridAdapter {

    /**
     * Builds the listener first and hands it to the private constructor, because the listener must
     * exist before super() is called.
     */
    public BannerGoodsAdapter(Context context, String currency, double exchangeRate, StaggeredGridView gridView) {
        this(context, new GoodsClickListener(context));
        setCurrency(currency);
        setExchangeRate(exchangeRate);
    }

    private BannerGoodsAdapter(Context context, GoodsClickListener clickListener) {
        super(context, false, clickListener);
        // The back-reference can only be set once super returns, since this cannot be used
        // earlier; clicks need it to look up the goods.
        clickListener.adapter = this;
    }

    @Override
    public void setGoodsList(List<GoodsBean> goods) {
        super.setGoodsList(goods);
        notifyDataSetChanged();
    }

    private static class GoodsClickListener implements OnItemClickListener {
        private final Context context;
        private GoodsGridAdapter adapter;

        GoodsClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onItemClick(View view, int position) {
            GoodsBean bean = adapter.getGoods(position);
            // A null bean means there are no goods at that position, and the tap is ignored.
            if (bean != null) {
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                intent.putExtra("goods_bean", bean);
                context.startActivity(intent);
            }
        }
    }
}
