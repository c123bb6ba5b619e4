/*
 * Shows one buyer-show review in a BuyerShowReviewFragment, fetching its full details from the
 * server. The review passed in as the "BUYER_SHOW_BEAN" parcelable supplies the review id and the
 * like state. The fragment is added empty at start-up and filled by setData once the detail
 * request succeeds. An overlay with a loading state and a tap-to-refresh state covers the content
 * while data is missing, and the refresh button reruns the same load. A missing bean, no network,
 * a failed request or a parse failure each end in the refresh state.
 */
package com.valvato.app.rosegal.view.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.community.BeanBuyershow;
import com.valvato.app.rosegal.util.CommonBusinessUtil;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.app.rosegal.view.fragments.buyershow.BuyerShowReviewFragment;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;

import org.json.JSONObject;

/**
 * 评论详情
 */
public class ReviewDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;
    private ImageView sortButton;
    private ImageView filterButton;
    private View emptyView, loadingView2, refreshLayout, refreshButton;
    private BuyerShowReviewFragment fragment;
    /**
     * Set once from the intent. When it is null, every load attempt goes straight to the refresh
     * error.
     */
    private BeanBuyershow buyerShow;

    @Override
    public int getLayoutId() {
        return R.layout.activity_buyer_show_review_details;
    }

    @Override
    public void handleBundle(@NonNull Bundle savedInstanceState) {
        super.handleBundle(savedInstanceState);
    }

    @Override
    public void init(@NonNull Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initViews();
    }


    private void initViews() {
        Intent intent = getIntent();
        buyerShow = intent.getParcelableExtra("BUYER_SHOW_BEAN");
        emptyView = findViewById(R.id.empty_view);
        loadingView2 = findViewById(R.id.loading_data_layout);
        refreshLayout = findViewById(R.id.click_to_refresh_layout);
        refreshButton = findViewById(R.id.click_to_refresh_button);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        backButton = (ImageView) findViewById(R.id.top_bar_left_image_view);
        sortButton = (ImageView) findViewById(R.id.iv_top_bar_sort);
        filterButton = (ImageView) findViewById(R.id.iv_top_bar_filter);
        titleView.setText(R.string.buyer_show);
        sortButton.setVisibility(View.INVISIBLE);
        filterButton.setVisibility(View.INVISIBLE);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        backButton.setImageResource(R.drawable.back_for_topbar);
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        // The fragment is added before loadData so that setData in the success callback has a
        // target. commitAllowingStateLoss lets the commit go through even if the activity state
        // has already been saved.
        fragment = new BuyerShowReviewFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.layout_content, fragment);
        transaction.commitAllowingStateLoss();
        loadData();
    }

    /**
     * The three overlay helpers treat emptyView as a container holding either the loading layout
     * or the refresh layout. hideEmpty hides only the container and leaves the inner views as they
     * were.
     */
    protected void showLoading() {
        emptyView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        loadingView2.setVisibility(View.VISIBLE);
    }

    private void showRefreshError() {
        emptyView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);
        loadingView2.setVisibility(View.GONE);
    }

    private void hideEmpty() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_image_view: {
                finish();
                break;
            }
            case R.id.click_to_refresh_button: {
                // Retries the same request with the bean taken from the intent.
                loadData();
            }
        }
    }


    /**
     * Hides the overlay, then either shows the refresh error at once (no bean or no connection) or
     * shows loading and requests the review details by the bean's review id.
     */
    private void loadData() {
        hideEmpty();
        try {
            if (buyerShow == null || !NetworkUtil.isActivityConnected(this)) {
                showRefreshError();
                return;
            }
            showLoading();
            String reviewId = buyerShow.getReviewId();

            CommonBusinessUtil.getInstance().getShowDetail(reviewId, new ParsedResponseCallback<String>() {
                @Override
                public void onParsedSuccess(String url, String tag, int statusCode, String rawResponse) {
                    try {
                        JSONObject result = new JSONObject(rawResponse);
                        // optJSONObject returns null when "review_arr" or "user" is missing or not
                        // an object. The calls that follow then throw, and the catch below
                        // switches to the refresh error.
                        JSONObject reviewJsonObject = result.optJSONObject("review_arr");
                        String reviewId = reviewJsonObject.optString("review_id");
                        String date = reviewJsonObject.optString("date");
                        String userName = reviewJsonObject.optString("nickname");
                        String content = reviewJsonObject.optString("content");
                        String goodsId = reviewJsonObject.optString("goods_id");
                        String goodsTitle = reviewJsonObject.optString("goods_title");
                        String goodsImage = reviewJsonObject.optString("goods_img");
                        String goodsRawPrice = reviewJsonObject.optString("shop_price");
                        String goodsSalePrice = reviewJsonObject.optString("goods_price");
                        String goodsPhotos = reviewJsonObject.optString("arr_pic");
                        JSONObject userObject = reviewJsonObject.optJSONObject("user");
                        // The review's nickname is written into the user JSON, replacing any
                        // nickname it already held, before the object is passed on as text.
                        userObject.put("nickname", userName);

                        Bundle bundle = new Bundle();
                        bundle.putString("content", content);
                        bundle.putString("date", date);
                        bundle.putString("goods_id", goodsId);
                        bundle.putString("review_id", reviewId);
                        bundle.putString("goods_title", goodsTitle);
                        bundle.putString("goods_img", goodsImage);
                        bundle.putString("shop_price", goodsRawPrice);
                        bundle.putString("goods_price", goodsSalePrice);
                        // The like state and like count come from the bean passed in, not from the
                        // response. The state is encoded as "1" or "0".
                        bundle.putString("is_like", buyerShow.isLike() ? "1" : "0");
                        bundle.putString("review_like_num", buyerShow.getReviewLikeNum());
                        bundle.putString("pic", goodsPhotos);
                        bundle.putString("user", userObject.toString());
                        // The fragment receives both the original bean and the bundle. Every
                        // bundle value is a string, including the user object serialized as JSON
                        // text.
                        fragment.setData(buyerShow, bundle);
                        hideEmpty();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showRefreshError();
                    }
                }

                @Override
                public void onParsedError(String url, String tag, int statusCode, String rawResponse, String error) {
                    showRefreshError();
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the request land here. They are printed, and
            // the overlay is left as it was last set.
            e.printStackTrace();
        }
    }

}
