/*
 * Shows a two-page pager for the user's own photos and loved photos, with a radio group of tabs
 * kept in step with the pager. The starting tab comes from the "type" intent extra. Checking a tab
 * runs the group listener, which sets the adapter's list type and scrolls the pager; swiping the
 * pager checks the matching tab. Tab indexes 0 and 1 match pager items 0 and 1, but the adapter
 * type values passed are 1 and 2. The back arrow in the top bar finishes the activity.
 */
package com.valvato.app.rosegal.view.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.community.MyPhotoAdapter;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;

public class MyPhotoActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;
    private ImageView sortButton;
    private ImageView filterButton;
    private ViewPager viewPager;
    private MyPhotoAdapter adapter;
    private RadioGroup tabGroup;
    private int pageType; // 0 my photos, 1 my loved

    @Override
    public int getLayoutId() {
        return R.layout.activity_buyer_show_my_photos;
    }

    @Override
    public void init(@NonNull Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_left_image_view:{
                finish();
                break;
            }
        }
    }

    private void initViews() {
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent. Any value other than 0 or 1 makes selectTab
        // check no tab, so no page is chosen through the listener at start.
        pageType = intent.getIntExtra("type", 0);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        backButton = (ImageView) findViewById(R.id.top_bar_left_image_view);
        sortButton = (ImageView) findViewById(R.id.iv_top_bar_sort);
        filterButton = (ImageView) findViewById(R.id.iv_top_bar_filter);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
               // Swiping to page 0 or 1 checks the matching radio button, which in turn runs the
               // checked-change listener below.
               selectTab(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        adapter = new MyPhotoAdapter(this);
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive, which with two pages keeps both.
        viewPager.setOffscreenPageLimit(1);


        titleView.setText(R.string.my_photos);
        sortButton.setVisibility(View.INVISIBLE);
        filterButton.setVisibility(View.INVISIBLE);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        backButton.setImageResource(R.drawable.back_for_topbar);
        backButton.setOnClickListener(this);

        tabGroup = (RadioGroup) findViewById(R.id.layout_tab);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.btn_myphotos: {
                        // The tab buttons pass adapter types 1 and 2, which selectPage maps to
                        // pager items 0 and 1.
                        selectPage(1, true);
                        break;
                    }
                    case R.id.btn_myloved: {
                        selectPage(2, true);
                        break;
                    }
                }
            }
        });
        // Must run after the checked-change listener is set, so that the first check reaches
        // selectPage and the adapter type gets set.
        selectTab(pageType);
    }

    /**
     * Maps a pager or intent index to a tab: 0 checks "my photos", 1 checks "my loved", and other
     * values change nothing.
     */
    void selectTab(int index) {
        if (index == 0) {
            tabGroup.check(R.id.btn_myphotos);
        } else if (index == 1) {
            tabGroup.check(R.id.btn_myloved);
        }
    }

    /**
     * Sets the adapter's type first, then for type 1 or 2 scrolls smoothly to item 0 or 1.
     * Scrolling is skipped when isSmoothScroll is false or the adapter has one page or fewer.
     * Example: type 2 with a two-page adapter moves to item 1.
     */
    private void selectPage(int index, boolean isSmoothScroll) {
        adapter.setType(index);
        switch (index) {
            case 1: {
                if (isSmoothScroll && adapter.getCount() > 1) {
                    viewPager.setCurrentItem(0, true);
                }
                break;
            }
            case 2: {
                if (isSmoothScroll && adapter.getCount() > 1) {
                    viewPager.setCurrentItem(1, true);
                }
                break;
            }
        }

    }

}
