/*
 * Listener for a tap on a buyer-show item, receiving that item's data and its position in the
 * list.
 */
package com.valvato.app.rosegal.view.fragments.listener.click;

import com.valvato.app.rosegal.bean.community.BeanBuyershow;

public interface BuyershowClickListener {
    /**
     * BuyerShow点击事件
     *
     * @param data     BeanBuyershow
     * @param position 当前位置
     */
    void onBuyershowClick(BeanBuyershow data, int position);
}
