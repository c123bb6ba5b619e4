/*
 * Serves a fixed list of fragments to a view pager. The count follows the list size, and a null
 * list gives a count of zero.
 */
package com.valvato.app.rosegal.adapters.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentsPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = null;

    public FragmentsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the end returns the first fragment. With three fragments, position 5
        // gives fragment 0.
        return fragments != null ? (position < fragments.size() ? fragments.get(position) : fragments.get(0)) : null;
    }
}
