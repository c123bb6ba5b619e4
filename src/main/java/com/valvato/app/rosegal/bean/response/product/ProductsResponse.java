/*
 * Reads a product page from an object result into the goods list, the paging counters and the raw
 * price_list and attr_list text.
 */
package com.valvato.app.rosegal.bean.response.product;

import android.support.annotation.NonNull;

import com.c.log.Logger;
import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.bean.response.base.BaseResponse;

import java.util.List;

import org.json.JSONObject;

public class ProductsResponse extends BaseResponse<List<GoodsBean>> {
    private String priceList;
    private String attrList;

    public String getPriceList() {
        return priceList;
    }

    public String getAttrList() {
        return attrList;
    }

    @Override
    public void parseObject(@NonNull JSONObject resultJson) {
        Logger.verbose("ProductsResponse,resultJson:" + resultJson);
        if (resultJson == null) {
            return;
        }
        result = GoodsBean.parseList(resultJson.optString("goods_list"), true);
        setTotalPage(resultJson.optInt("total_page"));
        setCurPage(resultJson.optInt("cur_page"));

        // optString returns a nested object or array as its JSON text and leaves parsing to the
        // caller; a missing key gives an empty string.
        priceList = resultJson.optString("price_list");
        attrList = resultJson.optString("attr_list");
    }
}
