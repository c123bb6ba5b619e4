/*
 * Shows a category's product list in a CategoryProductFragment under a custom top bar with back,
 * sort and filter buttons. The launch bundle becomes the fragment's arguments. Its SORT_ENABLED
 * and FILTER_ENABLED flags decide which of the two action buttons appear and get a click listener.
 * A sort choice comes back from SortByDialogFragment through onDialogResult, is kept in sortType
 * and is forwarded to the fragment. Filter taps go straight to the fragment's openFilter.
 * FlagCount events, delivered on the main thread, can later show or hide the sort and filter
 * buttons.
 */
package com.valvato.app.rosegal.view.activity.product;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.event.FlagCount;
import com.valvato.app.rosegal.view.activity.base.BaseTitleActivity;
import com.valvato.app.rosegal.view.dialog.SortByDialogFragment;
import com.valvato.app.rosegal.view.fragments.product.CategoryProductFragment;
import com.valvato.library.view.base.BaseFragment;
import com.valvato.library.view.dialog.base.DialogResultListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodsByCategoryActivity extends BaseTitleActivity implements View.OnClickListener, DialogResultListener {

    private CategoryProductFragment productFragment;

    /**
     * Last sort value chosen in the dialog, starting at 0; it is handed to showSortDialog each
     * time the dialog opens.
     */
    private int sortType = 0;

    private ImageView backButton;
    private ImageView sortButton;
    private ImageView filterButton;

    /**
     * Delegating to createDelegate means the same call that builds the fragment also stores it in
     * productFragment, which the click and dialog handlers use.
     */
    @Override
    public Fragment createFragment() {
        return createDelegate();
    }

    @Override
    public BaseFragment createDelegate() {
        productFragment = new CategoryProductFragment();
        productFragment.setArguments(getLaunchBundle());
        return productFragment;
    }

    @Override
    protected View createTopBar(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.searched_categories_top_bar_filter, null);
        backButton = (ImageView) view.findViewById(R.id.iv_top_bar_back);
        titleView = (TextView) view.findViewById(R.id.tv_top_bar_title);
        sortButton = (ImageView) view.findViewById(R.id.iv_top_bar_sort);
        filterButton = (ImageView) view.findViewById(R.id.iv_top_bar_filter);
        // Both flags default to false, so a bundle without them leaves sort and filter hidden and
        // without click listeners.
        boolean filterStatus = getLaunchBundle().getBoolean("FILTER_ENABLED", false);
        boolean sortStatus = getLaunchBundle().getBoolean("SORT_ENABLED", false);
        backButton.setOnClickListener(this);
        sortButton.setOnClickListener(sortStatus ? this : null);
        filterButton.setOnClickListener(filterStatus ? this : null);
        filterButton.setVisibility(filterStatus ? View.VISIBLE : View.GONE);
        sortButton.setVisibility(sortStatus ? View.VISIBLE : View.GONE);
        return view;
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
                if (productFragment != null) productFragment.openFilter();
                break;
        }
    }

    @Override
    public void onDialogResult(int index, int sort) {
        sortType = sort;
        if (productFragment != null) productFragment.onIndexChanged(sort);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeStatus(FlagCount flag) {
        if (flag == null) return;
        // The event's count is compared with the two button ids, so it carries a view id here; any
        // other value is ignored.
        switch (flag.getCount()) {
            case R.id.iv_top_bar_sort:
                if (sortButton == null || flag == null) return;
                sortButton.setVisibility(flag.isActive() ? View.VISIBLE : View.GONE);
                break;
            case R.id.iv_top_bar_filter:
                if (filterButton == null) return;
                filterButton.setVisibility(flag.isActive() ? View.VISIBLE : View.GONE);
                break;
        }
    }
}
