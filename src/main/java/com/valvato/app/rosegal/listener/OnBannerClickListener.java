/*
 * Callback for a banner tap, passing the banner bean, a BannerCallback and the banner's position.
 */
package com.valvato.app.rosegal.listener;

import com.valvato.app.rosegal.bean.product.BannerBean;
import com.valvato.app.rosegal.callback.BannerCallback;

public interface OnBannerClickListener {
    void onBannerClick(BannerBean bean, BannerCallback callback, int position);
}
