/*
 * Hosts a SearchResultFragment below a custom top bar that has back, sort and filter buttons. The
 * launch bundle is used twice: as the fragment's arguments, and as the source of the
 * "FILTER_ENABLED" and "SORT_ENABLED" flags that decide which buttons are shown and wired. The
 * sort button opens a dialog with the current sortType, and the chosen order comes back through
 * onDialogResult and is passed on to the fragment. FlagCount events, delivered on the main thread,
 * can later show or hide a button, keyed by that button's view id.
 */
package com.valvato.app.rosegal.view.activity.product;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.event.FlagCount;
import com.valvato.app.rosegal.view.dialog.SortByDialogFragment;
import com.valvato.app.rosegal.view.activity.base.BaseTitleActivity;
import com.valvato.app.rosegal.view.fragments.product.SearchResultFragment;
import com.valvato.library.view.dialog.base.DialogResultListener;
import com.valvato.library.view.base.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchResultActivity extends BaseTitleActivity implements View.OnClickListener,DialogResultListener{
    @Override
    public Fragment createFragment() {
        // Both factory methods go through createDelegate, so each call builds a new fragment and
        // replaces the stored reference.
        return createDelegate();
    }

    @Override
    public BaseFragment createDelegate() {
        searchResultFragment = new SearchResultFragment();
        searchResultFragment.setArguments(getLaunchBundle());
        return searchResultFragment;
    }

    /**
     * Last order value chosen in the sort dialog, passed back to the dialog each time it opens.
     */
    private int sortType = 0;
    private ImageView backButton;
    private ImageView sortButton;
    private ImageView filterButton;
    private SearchResultFragment searchResultFragment;

    @Override
    protected View createTopBar(LayoutInflater inflater) {
        View topBarLayout = inflater.inflate(R.layout.searched_categories_top_bar_filter, null);
        backButton = (ImageView) topBarLayout.findViewById(R.id.iv_top_bar_back);
        titleView = (TextView) topBarLayout.findViewById(R.id.tv_top_bar_title);
        sortButton = (ImageView) topBarLayout.findViewById(R.id.iv_top_bar_sort);
        filterButton = (ImageView) topBarLayout.findViewById(R.id.iv_top_bar_filter);
        boolean filterVisibility = getLaunchBundle().getBoolean("FILTER_ENABLED", false);
        boolean sortVisibility = getLaunchBundle().getBoolean("SORT_ENABLED", false);
        backButton.setOnClickListener(this);
        // A disabled button gets a null listener as well as GONE, so taps on it do nothing even if
        // onChangeStatus makes it visible later.
        sortButton.setOnClickListener(sortVisibility ? this : null);
        filterButton.setOnClickListener(filterVisibility ? this : null);
        filterButton.setVisibility(filterVisibility ? View.VISIBLE : View.GONE);
        sortButton.setVisibility(sortVisibility ? View.VISIBLE : View.GONE);
        return topBarLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                handleBack();
                break;

            case R.id.iv_top_bar_sort:
                SortByDialogFragment.showSortDialog(getSupportFragmentManager(), sortType);
                break;

            case R.id.iv_top_bar_filter:
                if (searchResultFragment != null) {
                    // The filter button asks the fragment to run its retry path.
                    searchResultFragment.onRetryRequested();
                }
                break;
        }
    }

    @Override
    public void onDialogResult(int sortType, int orderBy) {
        // Stores orderBy, not the sortType argument, as the current sort value.
        this.sortType = orderBy;
        if (searchResultFragment != null) {
            searchResultFragment.setOrderBy(orderBy);
        }
    }


    /**
     * FlagCount.getCount() carries the view id of the button to change, and isActive() chooses
     * VISIBLE or GONE. An id that matches neither button is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeStatus(FlagCount flagCount) {
        if(flagCount != null){
            switch (flagCount.getCount()){
                case R.id.iv_top_bar_sort:
                    if(sortButton != null && flagCount!= null) {
                        sortButton.setVisibility(flagCount.isActive() ? View.VISIBLE : View.GONE);
                    }
                    break;

                case R.id.iv_top_bar_filter:
                    if (filterButton != null) {
                        filterButton.setVisibility(flagCount.isActive() ? View.VISIBLE : View.GONE);
                    }
                    break;
            }

        }
    }
}
