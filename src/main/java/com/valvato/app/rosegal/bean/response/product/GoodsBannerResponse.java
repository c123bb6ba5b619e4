/*
 * Reads a goods page from an object result: the goods list, the paging counters and a banner list,
 * each list passed on as JSON text.
 */
package com.valvato.app.rosegal.bean.response.product;

import android.support.annotation.NonNull;

import com.valvato.app.rosegal.bean.product.BannerBean;
import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.bean.response.base.BaseResponse;

import java.util.List;

import org.json.JSONObject;

public class GoodsBannerResponse extends BaseResponse<List<GoodsBean>> {
    private List<BannerBean> banners;

    @Override
    public void parseObject(@NonNull JSONObject resultJson) {
        // Without an object result, BaseResponse passes the whole response, so these keys are then
        // read from the top level; absent page keys give 0.
        if (resultJson != null) {
            result = GoodsBean.parseList(resultJson.optString("goods_list"), true);
            setTotalPage(resultJson.optInt("total_page"));
            setCurPage(resultJson.optInt("cur_page"));

            banners = BannerBean.parseList(resultJson.optString("banner"), true);
        }
    }

    public List<BannerBean> getBanners() {
        return banners;
    }
}
