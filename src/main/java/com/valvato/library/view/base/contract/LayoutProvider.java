/*
 * Exposes one layout resource id; @LayoutRes lets lint check that it is a layout.
 */
package com.valvato.library.view.base.contract;

import android.support.annotation.LayoutRes;

public interface LayoutProvider {

    /** 布局文件 */
    @LayoutRes
    int getLayoutId();
}
