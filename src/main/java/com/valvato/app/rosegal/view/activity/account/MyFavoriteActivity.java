/*
 * Hosts the favorites fragment in the single-frame container from FragmentActivity, and
 * createFragment returns a new instance on each call.
 */
package com.valvato.app.rosegal.view.activity.account;

import android.support.v4.app.Fragment;

import com.valvato.app.rosegal.view.activity.base.FragmentActivity;
import com.valvato.app.rosegal.view.fragments.account.MyFavoriteFragment;

public class MyFavoriteActivity extends FragmentActivity {
    @Override
    public Fragment createFragment() {
        return new MyFavoriteFragment();
    }

}
