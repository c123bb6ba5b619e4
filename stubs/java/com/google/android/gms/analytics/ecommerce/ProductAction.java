// Stand-in for Google Analytics' ecommerce ProductAction.
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_DETAIL = "detail";

    /**
     * Drops the action, which the library keeps.
     */
    public ProductAction(String action) {
    }

    public ProductAction setProductActionList(String productActionList) {
        return this;
    }
}
