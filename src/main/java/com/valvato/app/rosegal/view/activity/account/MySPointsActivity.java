/*
 * Hosts the points fragment in the single-frame container from FragmentActivity, and
 * createFragment returns a new instance on each call.
 */
package com.valvato.app.rosegal.view.activity.account;

import android.support.v4.app.Fragment;

import com.valvato.app.rosegal.view.activity.base.FragmentActivity;
import com.valvato.app.rosegal.view.fragments.account.PointsFragment;

/**
 * 我的S点
 */
public class MySPointsActivity extends FragmentActivity {
    @Override
    public Fragment createFragment() {
        return new PointsFragment();
    }
}
