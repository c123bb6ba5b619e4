/*
 * Hosts a GoodsBannerFragment, built in createFragment, and hands it the activity's launch bundle
 * as its fragment arguments.
 */
package com.valvato.app.rosegal.view.activity.product;

import android.support.v4.app.Fragment;

import com.valvato.app.rosegal.view.activity.base.FragmentActivity;
import com.valvato.app.rosegal.view.fragments.product.GoodsBannerFragment;

public class BannerActivity extends FragmentActivity {

    @Override
    public Fragment createFragment() {
        GoodsBannerFragment fragment = new GoodsBannerFragment();
        fragment.setArguments(getLaunchBundle());
        return fragment;
    }
}
