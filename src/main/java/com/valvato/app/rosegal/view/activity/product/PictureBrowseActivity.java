/*
 * A full-screen pager shows a list of image URLs and lets the user like or unlike the item those
 * images belong to. Everything the screen shows comes from the launching intent's extras, which
 * initView reads into fields. The pager adapter reports page changes to a counter and image taps
 * to a toggle that hides or shows the top and bottom bars. A tap on the like view takes one of two
 * request paths: toggleBuyershowLike when a BeanBuyershow parcel was passed, otherwise
 * onLikeClick. Each path updates the icon and count on success and broadcasts the new state.
 */
package com.valvato.app.rosegal.view.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.home.ProductImagePagerAdapter;
import com.valvato.app.rosegal.bean.community.BeanBuyershow;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.CommonBusinessUtil;
import com.valvato.app.rosegal.view.activity.account.LoginActivity;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 图片浏览页
 */
public class PictureBrowseActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private TextView likeNumView;
    private TextView contentView;
    private ImageView likeView;
    /**
     * The String fields below hold raw intent extras, kept so the like callbacks can update and
     * broadcast them; likeNumber and likeStatus are overwritten after a successful request.
     */
    private String likeNumber;
    private String goodsContent;
    private String reviewId;
    private String isPass;
    private String currentModule;
    private String likeStatus;

    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private LinearLayout likeRootLayout;
    private ViewPager viewPager;
    private TextView pageTextView;

    /**
     * Request type for likeReview, chosen from likeStatus before each call; it keeps its last
     * value if likeStatus is neither "0" nor "1".
     */
    private String likeType = "1";// 点赞  1 取消 2

    /**
     * Stays null unless the intent carried a BEAN_BUYER_SHOW parcel; onClick uses null to choose
     * the review path over the buyer-show path.
     */
    private BeanBuyershow buyershow;


    @Override
    protected String getPageTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.picture_browse_fragment;
    }

    @Override
    public void init(@NonNull Bundle savedInstanceState) {
        super.init(savedInstanceState);

    }


    @Override
    public void initView(@NonNull Bundle viewRoot) {
        super.initView(viewRoot);

        BeanBuyershow b = getIntent().getParcelableExtra("BEAN_BUYER_SHOW");
        if (b != null) {
            buyershow = b;
        }

        viewPager = (ViewPager) findViewById(R.id.viewer);

        pageTextView = (TextView) findViewById(R.id.page_textview);
        likeNumView = (TextView) findViewById(R.id.goods_like_num);
        likeView = (ImageView) findViewById(R.id.goods_like);

        contentView = (TextView) findViewById(R.id.goods_content);

        topLayout = (LinearLayout) findViewById(R.id.goods_detail_top);
        bottomLayout = (LinearLayout) findViewById(R.id.goods_detail_bottom);
        likeRootLayout = (LinearLayout) findViewById(R.id.goods_like_root);

        findViewById(R.id.top_bar_left_image_view).setOnClickListener(this);

        // The extras and the "images" array must both be present, because images.length is read
        // straight away; an empty array makes imageCount 0.
        Bundle bundle = getIntent().getExtras();
        String[] images = bundle.getStringArray("images");
        final int imageCount = images.length;
        // Start page index, defaulting to 0; it is applied only at the end, after the adapter and
        // its listeners are in place.
        int position = bundle.getInt("position", 0);

        // "is_like" must be present, because likeStatus.equals("0") is called on it below; "0"
        // means not liked and "1" means liked.
        likeStatus = bundle.getString("is_like");
        goodsContent = bundle.getString("goods_content");
        likeNumber = bundle.getString("like_number");

        reviewId = bundle.getString("review_id");
        currentModule = bundle.getString("current_module");

        isPass = bundle.getString("is_pass");

        ArrayList<String> imageList = new ArrayList<>();
        Collections.addAll(imageList, images);

        ProductImagePagerAdapter pagerAdapter = new ProductImagePagerAdapter(appContext, LayoutInflater.from(appContext));
        pagerAdapter.setImageUrls(imageList);

        // The like row is shown when is_pass is "1", "5" or "-1", and hidden for any other value,
        // including a missing one; for example, "3" hides it.
        if (!("1".equals(isPass) || "5".equals(isPass))) {
            if ("-1".equals(isPass)) {
                likeRootLayout.setVisibility(View.VISIBLE);
            } else {
                likeRootLayout.setVisibility(View.GONE);
            }
        } else {
            likeRootLayout.setVisibility(View.VISIBLE);
        }

        // Keeps up to three pages on each side of the current one alive, so nearby images are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        likeNumView.setText(likeNumber);
        contentView.setText(goodsContent);
        // Only "0" shows the plain icon; any other value shows the liked icon.
        if (likeStatus.equals("0")) {
            likeView.setImageResource(R.drawable.like);
        } else {
            likeView.setImageResource(R.drawable.like_hover);
        }
        likeView.setOnClickListener(this);


        pagerAdapter.setPageListener(new ProductImagePagerAdapter.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int curPosition) {
                // curPosition is zero-based, so the counter adds one: on the first of five images
                // the format string receives 1 and 5.
                pageTextView.setText(String.format(getResources().getString(R.string.goods_number_tip), (curPosition + 1), imageCount));
            }
        });

        pagerAdapter.setImageClickListener(new ProductImagePagerAdapter.OnImageClickListener() {
            @Override
            public void onImageClick() {
                // The two bars are toggled independently, each based on its own current
                // visibility, and each gets the push-in or push-out animation that matches its new
                // state.
                if (topLayout.getVisibility() == View.VISIBLE) {
                    topLayout.setVisibility(View.GONE);
                    topLayout.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.top_push_out));
                } else {
                    topLayout.setVisibility(View.VISIBLE);
                    topLayout.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.top_push_in));
                }
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.GONE);
                    bottomLayout.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.bottom_push_out));
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.bottom_push_in));
                }
            }
        });

        viewPager.setCurrentItem(position);
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns true, so every event this listener receives is consumed.
        return true;
    }

    /**********************************************
     * Event
     **********************************************/

    @Override
    public void onClick(View v) {
        // Only two views are given this listener: the top-bar back image, which finishes the
        // screen, and likeView, which falls to the default branch.
        int id = v.getId();
        switch (id) {
            case R.id.top_bar_left_image_view:
                finish();
                break;

            default:
                // The bounce plays on every like tap, before any login or network check, whatever
                // the request later returns.
                Animation animat = AnimationUtils.loadAnimation(appContext, R.anim.bounce_scale);
                likeView.startAnimation(animat);

                if (buyershow == null) {
                    onLikeClick();
                } else {
                    toggleBuyershowLike(buyershow);
                }
                break;
        }
    }

    private void toggleBuyershowLike(final BeanBuyershow buyershow) {
        // The bean's current isLike decides the request: 0 asks to unlike and 1 asks to like. The
        // loading indicator shown here is hidden in both callbacks.
        if (buyershow != null) {
            try {
                if (NetworkUtil.checkNetwork(true)) {
                    showLoading();

                    CommonBusinessUtil.getInstance().setShowLike(buyershow.getReviewId(), buyershow.isLike() ? 0 : 1, new ParsedResponseCallback<String>() {
                        @Override
                        public void dispatchResponse(String url, String tag, int statusCode, String zipString) {
                            hideLoading();

                            // Counts as success only when the body parses as JSON and its "status"
                            // is exactly "success"; a parse failure is treated like any other
                            // failure.
                            boolean success = false;
                            try {
                                JSONObject jsonObject = new JSONObject(zipString);
                                String status = jsonObject.optString("status");
                                if ("success".equals(status)) {
                                    success = true;
                                }
                            } catch (Exception e) {
                                success = false;
                                e.printStackTrace();
                            }

                            if (success) {
                                // Flips the flag first, then adjusts the count locally instead of
                                // reading it from the server: with isLike false and a count of
                                // "4", the flag becomes true, the count becomes "5" and the liked
                                // icon is shown.
                                buyershow.setLike(!buyershow.isLike());
                                if (buyershow.isLike()) {
                                    buyershow.setReviewLikeNum(String.valueOf(Integer.valueOf(buyershow.getReviewLikeNum()) + 1));
                                    likeView.setImageResource(R.drawable.like_hover);
                                } else {
                                    buyershow.setReviewLikeNum(String.valueOf(Integer.valueOf(buyershow.getReviewLikeNum()) - 1));
                                    likeView.setImageResource(R.drawable.like);
                                }

                                likeNumber = buyershow.getReviewLikeNum();
                                likeNumView.setText(likeNumber);

                                Toast.makeText(PictureBrowseActivity.this, R.string.success_tip, Toast.LENGTH_SHORT).show();

                                // Sends the updated bean to other screens so they can show the
                                // same like state.
                                BroadcastSender.getInstance().sendBuyershowFavorite(PictureBrowseActivity.this, buyershow);
                            } else {
                                Toast.makeText(PictureBrowseActivity.this, R.string.failed_tip, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onParsedError(String url, String tag, int statusCode, String zipString, String error) {
                            // A transport or parse error only hides the loading indicator; the
                            // bean, the icon and the count stay as they were, and no toast is
                            // shown.
                            hideLoading();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 点赞状态 0未点 1已点
     */
    private void onLikeClick() {
        Logger.verbose("PictureBrowseFragment", new Object[]{"onclick!" + likeStatus});
        // A logged-out user is sent to LoginActivity with request code 0; no like is sent, so the
        // user has to tap again after logging in.
        if (!isLoggedIn()) {
            Intent intent = new Intent(appContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 0);
        } else {
            if (NetworkUtil.checkNetwork(true)) {
                // The like button stays disabled until a response is handled; the finally block
                // below, or onParsedError, turns it back on.
                likeView.setClickable(false);
                likeView.setEnabled(false);
                String likeSource = getLikeSource();
                // Maps the current state to a request: "0" (not liked) sends type "1" to like, and
                // "1" (liked) sends type "2" to cancel.
                if ("0".equals(likeStatus)) {
                    likeType = "1";
                } else if ("1".equals(likeStatus)) {
                    likeType = "2";
                }

                try {
                    showLoading();

                    CommonBusinessUtil.getInstance().likeReview(appContext, likeType, reviewId, likeSource, new ParsedResponseCallback<String>() {
                        @Override
                        public void dispatchResponse(String url, String tag, int statusCode, String zipString) {
                            try {
                                hideLoading();

                                Logger.verbose("PictureBrowseFragment", new Object[]{"succeed,statusCode:" + statusCode + ",responseString:" + zipString});
                                JSONObject result = new JSONObject(zipString);
                                String status = result.getString("status");
                                if ("success".equals(status)) {
                                    // The displayed count is the server's like_count, not a local
                                    // increment, so it replaces likeNumber as-is.
                                    String count = result.getString("like_count");
                                    // The local state flips only after the server reports success,
                                    // so the icon always follows a confirmed result.
                                    if ("0".equals(likeStatus)) {
                                        likeStatus = "1";
                                        likeView.setImageResource(R.drawable.like_hover);
                                    } else if ("1".equals(likeStatus)) {
                                        likeStatus = "0";
                                        likeView.setImageResource(R.drawable.like);
                                    }

                                    likeNumber = count;
                                    likeNumView.setText(count);

                                    // Broadcasts the new count and status together with
                                    // currentModule, so listeners can tell which module the change
                                    // came from.
                                    BroadcastSender.getInstance().sendUpdateLike(appContext, likeNumber, likeStatus, currentModule);
                                } else if ("failed".equals(status)) {
                                    // On a "failed" status, likeStatus is reset to "0" whatever it
                                    // was before, and the server's msg is shown through
                                    // loadingView.
                                    String msg = result.getString("msg");
                                    result.getString("review_id");
                                    likeStatus = "0";
                                    loadingView.show(msg, Toast.LENGTH_SHORT);
                                }
                            } catch (Exception e) {
                                // Missing keys or an invalid body end up here: likeStatus is reset
                                // to "0" and a generic tip is shown.
                                e.printStackTrace();
                                likeStatus = "0";
                                loadingView.show(R.string.like_review_tip_two, Toast.LENGTH_SHORT);
                            } finally {
                                // Runs on every outcome of dispatchResponse, undoing the disable
                                // done before the request.
                                likeView.setClickable(true);
                                likeView.setEnabled(true);
                            }
                        }

                        @Override
                        public void onParsedError(String url, String tag, int statusCode, String zipString, String error) {
                            // On a request error the like button is re-enabled, but likeStatus,
                            // the icon and the count are left unchanged.
                            Logger.verbose("PictureBrowseFragment", new Object[]{"failed,statusCode:" + statusCode + ",error:" + error});
                            hideLoading();
                            likeView.setClickable(true);
                            likeView.setEnabled(true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
