/*
 * Shows the shipment tracking history of one order. initView reads the ship_info JSON array from
 * the intent. With at most one package it puts a single OrderTrackingFragment into the detail
 * frame. With more packages it builds one tab title per package and attaches a ViewPager whose
 * TravelPagerAdapter creates one OrderTrackingFragment per package. The adapter reads the
 * activity's shipInfo, firstPackageInfo, orderSn and title fields, so they must be set before the
 * adapter is attached. The top-bar back controls and the back key both finish the activity.
 */
package com.valvato.app.rosegal.view.activity.cart;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.app.rosegal.view.fragments.cart.OrderTrackingFragment;
import com.valvato.app.rosegal.view.widget.PagerSlidingTabStrip;
import com.valvato.app.rosegal.view.widget.Toaster;

import org.json.JSONArray;

public class OrderTravelActivity extends BaseActivity
        implements View.OnClickListener {

    TextView titleView;
    TextView inforText1;
    TextView inforText2;
    LinearLayout rightLayout;
    FrameLayout detailLayout;
    PagerSlidingTabStrip titleIndicator;
    TravelPagerAdapter mAdapter;
    /**
     * Tab labels, one per package, filled only in the multi-package branch; the adapter takes its
     * page count from this array's length.
     */
    String[] title;
    ImageView trackNoInfoImage;
    /**
     * Raw JSON array from the ship_info extra; each element's shipping_no goes to one tracking
     * fragment, and the string is parsed again each time a fragment is built.
     */
    String shipInfo;
    String firstPackageInfo;
    LinearLayout morePackageLayout;
    LinearLayout travelLayout;
    String orderSn;
    Toaster travelHelper;
    LayoutInflater inflater;

    @Override
    protected String getPageTag() {
        return getClass().getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_travel;
    }

    @Override
    public void init(@NonNull Bundle savedInstanceState) {
        super.init(savedInstanceState);
        EcommerceTracker.getInstance().trackScreenView(this.appContext, getResources().getString(R.string.screen_name_travel_history), null);
    }

    @Override
    public void initView(@NonNull Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        travelHelper = new Toaster(this.appContext);
        inflater = LayoutInflater.from(this.appContext);
        findViewById(R.id.top_bar_left_layout).setOnClickListener(this);
        findViewById(R.id.top_bar_left_image_view).setOnClickListener(this);
        titleView = (TextView) this.findViewById(R.id.top_bar_module_name_text_view);
        titleView.setText(R.string.travel_history);
        rightLayout = (LinearLayout) this.findViewById(R.id.top_bar_right_layout);
        rightLayout.setVisibility(View.INVISIBLE);
        morePackageLayout = (LinearLayout) findViewById(R.id.more_shippingno_layout);
        detailLayout = (FrameLayout) findViewById(R.id.detail_travel_data_layout);
        inforText1 = (TextView) findViewById(R.id.travel_infor_textview1);
        inforText2 = (TextView) findViewById(R.id.travel_infor_textview2);
        trackNoInfoImage = (ImageView) findViewById(R.id.track_no_info_imageview);
        travelLayout = (LinearLayout) findViewById(R.id.travel_layout);
        try {
            Intent intent = getIntent();
            shipInfo = intent.getStringExtra("ship_info");
            firstPackageInfo = intent.getStringExtra("first_package_info");
            Logger.verbose("OrderTravelActivity", "oncreate,first_package_info:" + firstPackageInfo);
            orderSn = intent.getStringExtra("order_sn");
            // A missing extra or malformed JSON throws here and jumps to the catch below, so
            // neither branch changes any layout's visibility.
            JSONArray packageInfoArr = new JSONArray(shipInfo);
            int packageCount = packageInfoArr.length();
            // Zero or one package takes the single-fragment path. With an empty array,
            // optJSONObject(0) returns null, the next call throws, and the catch ends setup
            // without adding a fragment.
            if (packageCount <= 1) {
                Logger.verbose("OrderTravelActivity", "订单只有一个分包,则直接显示");
                morePackageLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
                OrderTrackingFragment travelFragment = new OrderTrackingFragment();
                Bundle trackBundle = new Bundle();
                // Unlike the pager pages, this fragment gets only shipping_no and
                // first_package_info, with no position or order_sn.
                trackBundle.putString("shipping_no", new JSONArray(shipInfo).optJSONObject(0).optString("shipping_no"));
                trackBundle.putString("first_package_info", firstPackageInfo);
                travelFragment.setArguments(trackBundle);
                // Replaces whatever sits in the detail frame, under a fixed tag, and records the
                // transaction on the back stack.
                getSupportFragmentManager().beginTransaction().replace(R.id.detail_travel_data_layout, travelFragment,
                        "order_travel_fragment").addToBackStack(null).commit();
            } else {
                Logger.verbose("OrderTravelActivity", "订单有多个分包,显示多个分包信息,ship_info:" + shipInfo);
                detailLayout.setVisibility(View.GONE);
                morePackageLayout.setVisibility(View.VISIBLE);
                // The titles must exist before the adapter is attached, because getCount reads
                // title.length; for 3 packages the tabs read the packages string followed by 1, 2
                // and 3.
                title = new String[packageCount];
                for (int i = 0; i < packageCount; i++) {
                    title[i] = getString(R.string.packages) + " " + (i + 1);
                }
                mAdapter = new TravelPagerAdapter(getSupportFragmentManager());
                ViewPager viewpager = (ViewPager) findViewById(R.id.travel_data_viewpager);
                viewpager.setAdapter(mAdapter);
                titleIndicator = (PagerSlidingTabStrip) findViewById(R.id.travel_title_indicator);
                titleIndicator.setViewPager(viewpager);
                // The text size is 16 dp converted to pixels for the current screen density.
                titleIndicator.setTextSize(AppUtil.dpToPx(appContext, 16.0F));
                titleIndicator.setTextColor(appContext.getResources().getColor(R.color.textcolor_666));
                titleIndicator.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), Typeface.NORMAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_left_image_view:
            case R.id.top_bar_left_layout:
                finish();
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity first; the default key handling still runs and its
        // result is returned.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    class TravelPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds the most recently built fragment. If building throws, getItem returns whatever
         * this field held before, which is null on the first call.
         */
        Fragment mFragment;

        public TravelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            try {
                mFragment = new OrderTrackingFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", pos);
                // The page index selects the array element directly, so page i tracks the package
                // at index i; order_sn and position are passed only to these pager fragments.
                bundle.putString("shipping_no",new JSONArray(shipInfo).optJSONObject(pos).optString("shipping_no"));
                bundle.putString("first_package_info", firstPackageInfo);
                bundle.putString("order_sn", orderSn);
                mFragment.setArguments(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mFragment;
        }

        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array; with 3 titles, position 4 gives
            // title[1].
            return title[position % title.length];
        }
    }
}
