/*
 * A titled screen that shows the orders fragment, with its title taken from a string resource.
 * createDelegate and createFragment both go through getOrdersFragment. That method builds the
 * fragment once, gives it the launch bundle as arguments, and then returns the same instance. This
 * way the fragment the base class keeps for back handling and activity results is the same one it
 * displays.
 */
package com.valvato.app.rosegal.view.activity.account;

import android.support.v4.app.Fragment;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.activity.base.BaseTitleActivity;
import com.valvato.app.rosegal.view.fragments.account.MyOrdersFragment;
import com.valvato.library.util.ResourceUtil;
import com.valvato.library.view.base.BaseFragment;

public class MyOrdersActivity extends BaseTitleActivity {

    MyOrdersFragment ordersFragment;

    @Override
    public BaseFragment createDelegate() {
        return getOrdersFragment();
    }
    
    @Override
    public Fragment createFragment() {
        return getOrdersFragment();
    }
    
    /**
     * Lazy and cached, so later calls neither create a second fragment nor call setArguments
     * again.
     */
    public MyOrdersFragment getOrdersFragment() {
        if (ordersFragment == null) {
            ordersFragment = new MyOrdersFragment();
            ordersFragment.setArguments(getLaunchBundle());
        }
        return ordersFragment;
    }

    @Override
    public String getPageTitle() {
        return ResourceUtil.getString(R.string.my_orders);
    }
}
