/*
 * Full-screen pager over a list of review image URLs, opened at a given position, where the user
 * can delete images and then return the deleted URLs to the caller. The "position" and "images"
 * extras are required, and without them the activity finishes at once. A deletion records the URL,
 * removes it from the in-memory list and rebuilds the adapter. Leaving by the back arrow, by the
 * back key or by deleting the last image sets RESULT_OK with the "deletedImages" extra. Position
 * clicks toggle the top bar with a slide animation, and clicks are ignored while an animation
 * runs.
 */
package com.valvato.app.rosegal.view.activity.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.community.ReviewImageAdapter;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.app.rosegal.view.fragments.listener.click.PositionListener;

import java.util.ArrayList;

public class ReviewImgViewerActivity extends BaseActivity implements View.OnClickListener, PositionListener {
    /**
     * 传入图片的地址
     */
    private ArrayList<String> images;
    /**
     * URLs removed in this session, in deletion order. They are returned to the caller even when
     * the list is empty.
     */
    private ArrayList<String> deletedImages;


    private TextView titleView;
    private ImageView backButton;
    private ImageView sortButton;
    private ImageView deleteButton;

    private View headerLayout;
    /**
     * Start index from the intent; -1 means the extra was absent.
     */
    private int position;

    private ViewPager viewPager;
    private ReviewImageAdapter adapter;

    /**
     * Both animations are loaded on the first position click and then reused. animating is true
     * between the start and the end of either animation.
     */
    private Animation showAnimation, hideAnimation;
    private boolean animating;

    @Override
    public int getLayoutId() {
        return R.layout.activity_buyer_show_review_image_layout;
    }

    @Override
    public void init(@NonNull Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initViews();
    }

    private void initViews() {
        Intent intent = getIntent();
        position = intent.getIntExtra("position", -1);
        images = intent.getStringArrayListExtra("images");
        if (position == -1 || images == null || images.size() == 0) {
            finish();
            return;
        }
        deletedImages = new ArrayList<>();
        headerLayout = findViewById(R.id.layout_head);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        backButton = (ImageView) findViewById(R.id.top_bar_left_image_view);
        sortButton = (ImageView) findViewById(R.id.iv_top_bar_sort);
        deleteButton = (ImageView) findViewById(R.id.iv_top_bar_filter);

        // The title is one-based: position 0 of 5 images reads "1/5".
        titleView.setText(String.valueOf(position + 1) + "/" + String.valueOf(images.size()));
        backButton.setImageResource(R.drawable.back_for_topbar);
        deleteButton.setImageResource(R.drawable.show_delete_photo);
        backButton.setScaleType(ImageView.ScaleType.CENTER);


        sortButton.setVisibility(View.INVISIBLE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Reads the pager and the adapter rather than the callback argument, so the total
                // also follows the count after deletions.
                titleView.setText(String.valueOf(viewPager.getCurrentItem() + 1) + "/" + String.valueOf(adapter.getCount()));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        adapter = new ReviewImageAdapter(this, images);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);

        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.top_bar_left_image_view: {
                finishWithResult();
                break;
            }
            case R.id.iv_top_bar_filter: {
                confirmDelete();
                break;
            }
        }
    }

    /**
     * Asks for confirmation first, and cancelling does nothing. On OK, the current image is
     * deleted and the pager is rebuilt.
     */
    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_photo_message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The position and size are read before the list changes, because the
                        // rebuild below replaces the adapter.
                        int itemPosition = viewPager.getCurrentItem();
                        int itemSize = adapter.getCount();
                        String url = adapter.getUrl(itemPosition);
                        Logger.verbose("writereviewsimg onPositiveButtonClicked url:" + url);
                        deletedImages.add(url);
                        // Removal is by index, so the entry removed is the one whose URL was just
                        // recorded.
                        images.remove(itemPosition);
                        // A fresh adapter over the shortened list replaces the old one, so the
                        // pager drops the removed page.
                        adapter = new ReviewImageAdapter(appContext, images);
                        viewPager.setAdapter(adapter);
                        if (adapter != null && adapter.getCount() > 0) {
                            titleView.setText(String.valueOf(viewPager.getCurrentItem() + 1) + "/" + String.valueOf(adapter.getCount()));
                        }
                        // Only a list that held three images gets an explicit position. Deleting
                        // index 0 or 1 shows index 0, and deleting index 2 shows index 1, the new
                        // last image. For other sizes, the pager stays where setting the new
                        // adapter left it.
                        if (itemSize == 3) {
                            if (itemPosition == 0) {
                                viewPager.setCurrentItem(0);
                            } else if (itemPosition == 1) {
                                viewPager.setCurrentItem(0);
                            } else if (itemPosition == 2) {
                                viewPager.setCurrentItem(1);
                            }
                        }
                        // Deleting the only remaining image closes the viewer with the result
                        // straight away.
                        if (adapter.getCount() == 0) {
                            finishWithResult();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create()
                .show();

    }

    @Override
    public void onPositionClick(int position) {
        // Ignores taps while a show or hide animation runs, so the header cannot be toggled
        // mid-slide.
        if (animating) {
            return;
        }
        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_trans_down);
            hideAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_trans_up);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        // isShown also requires every ancestor to be visible, so the header counts as hidden if a
        // parent is hidden.
        if (headerLayout.isShown()) {
            // Visibility is set before the animation starts, so the view is already in its final
            // state and the animation only plays the slide.
            headerLayout.setVisibility(View.GONE);
            headerLayout.startAnimation(hideAnimation);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            headerLayout.startAnimation(showAnimation);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key is consumed to return the deleted list; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Always reports RESULT_OK, even when nothing was deleted.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("deletedImages", deletedImages);
        setResult(RESULT_OK, intent);
        finish();
    }

}
