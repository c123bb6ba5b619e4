/*
 * Abstract FragmentPagerAdapter base that only passes the FragmentManager up; subclasses supply
 * the page count and the fragment for each position.
 */
package com.valvato.library.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter of fragments; SmartViewPager asks it for the current page's fragment.
 */
public abstract class FragmentAdapter extends FragmentPagerAdapter {

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }
}
