/*
 * Turns an array result into a list of OrderBean by serialising the array and reusing
 * OrderBean.parseList; result becomes null if that text fails to parse.
 */
package com.valvato.app.rosegal.bean.response.order;

import android.support.annotation.NonNull;

import com.valvato.app.rosegal.bean.cart.OrderBean;
import com.valvato.app.rosegal.bean.response.base.BaseResponse;

import java.util.List;

import org.json.JSONArray;

public class OrderListResponse extends BaseResponse<List<OrderBean>> {
    @Override
    public void parseArray(@NonNull JSONArray resultArray)
    {
        super.parseArray(resultArray);
        result=OrderBean.parseList(resultArray.toString(),true);
    }
}
