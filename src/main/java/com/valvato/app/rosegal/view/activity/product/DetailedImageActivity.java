/*
 * Shows a swipeable pager of product pictures passed in through the intent. initView reads the
 * serialized picture list and the starting index from the extras. It wires a PictureAdapter2 into
 * the ViewPager, binds the circle indicator to that pager and then jumps to the starting page. The
 * back image runs the normal back behaviour, and a screen view is recorded with the ecommerce
 * tracker.
 */
package com.valvato.app.rosegal.view.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.home.PictureAdapter2;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.bean.product.GoodsPicture;
import com.valvato.app.rosegal.util.TransitionUtils;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class DetailedImageActivity extends BaseActivity {

    private PictureAdapter2 pictureAdapter;
    private ArrayList<GoodsPicture> pictures;
    private ViewPager picturePager;
    private CirclePageIndicator pageIndicator;
    private int position;
    private ImageView backButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_detailed_image;
    }

    @Override
    protected String getPageTag() {
        return getClass().getSimpleName();
    }

    @Override
    public void initView(@NonNull Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The intent must carry extras with a serializable picture list under "img_list"; an
        // absent "position" reads as 0, opening on the first picture.
        pictures = (ArrayList<GoodsPicture>) bundle.getSerializable("img_list");
        position = bundle.getInt("position");
        picturePager = (ViewPager) findViewById(R.id.detail_picture_pager);
        TransitionUtils.setTransitionName(picturePager, "detailViewPager");
        pageIndicator = (CirclePageIndicator) findViewById(R.id.detail_picture_indicator);
        backButton = (ImageView) findViewById(R.id.detail_image_back);

        pictureAdapter = new PictureAdapter2(this, getLayoutInflater(), picturePager);
        pictureAdapter.setPictures(pictures);
        picturePager.setAdapter(pictureAdapter);
        // The indicator is bound to the pager before setCurrentItem, so it is already attached
        // when the pager moves to the starting page.
        pageIndicator.setViewPager(picturePager);
        picturePager.setCurrentItem(position);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The dots show for every list size except exactly one, so an empty list still shows them;
        // only a single picture or a null list hides them.
        if (pictures != null && pictures.size() != 1) {
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            pageIndicator.setVisibility(View.INVISIBLE);
        }

        // Logs the view under the name held in the screen_name_show_big_picture string resource.
        EcommerceTracker.getInstance().trackScreenView(appContext, getResources().getString(R.string.screen_name_show_big_picture), null);
    }
}
