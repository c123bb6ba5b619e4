/*
 * GoodsAdapter subclass that adds nothing and passes its context and flag to the base constructor.
 */
package com.valvato.app.rosegal.adapters.home;

import android.content.Context;
import android.support.annotation.NonNull;

public class SimpleBannerAdapter extends GoodsAdapter {

    public SimpleBannerAdapter(@NonNull Context context, boolean isShowRushBuy) {
        super(context, isShowRushBuy);
    }
}
