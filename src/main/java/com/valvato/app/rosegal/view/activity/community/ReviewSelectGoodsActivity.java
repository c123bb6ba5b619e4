/*
 * Lets the user pick one purchased item from a horizontal strip and go on to write a photo review
 * for it. On start it posts a "get_add_photos" request for the current user. The response's "data"
 * field is parsed into BeanNoReviewd items that are drawn as thumbnails, or the no-data layout is
 * shown when nothing comes back. Tapping a thumbnail makes it the single selection, and the
 * next-step button opens WriteReviewActivity for that item's goods id. Whenever that screen
 * returns, this one finishes too. A loading and tap-to-refresh overlay covers the screen while the
 * list is not loaded.
 */
package com.valvato.app.rosegal.view.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.constants.UploadType;
import com.valvato.app.rosegal.bean.community.BeanNoReviewd;
import com.valvato.app.rosegal.bean.request.ApiRequest;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.app.rosegal.view.activity.product.WriteReviewActivity;
import com.valvato.library.model.OkHttpModel;
import com.valvato.library.model.base.AbstractHttpModel;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;
import com.c.log.Logger;
import com.lib.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class ReviewSelectGoodsActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;
    private ImageView sortButton;
    private ImageView filterButton;
    private View emptyView, loadingView;
    private View refreshLayout, refreshButton;
    private LinearLayout goodsContainer, noDataLayout;
    private Button nextStepButton;
    private HorizontalScrollView goodsScrollView;
    /**
     * Holds the list last drawn by showGoods; selectedIndex indexes into it.
     */
    private List<BeanNoReviewd> goodsList;
    /**
     * -1 means nothing is selected yet. The next-step button refuses to continue until a thumbnail
     * sets this.
     */
    private int selectedIndex = -1;
    private final int selectMode = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_buyer_show_review_select_goods;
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


        emptyView = findViewById(R.id.empty_view);
        loadingView = findViewById(R.id.loading_data_layout);
        refreshLayout = findViewById(R.id.click_to_refresh_layout);
        refreshButton = findViewById(R.id.click_to_refresh_button);
        goodsScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
        nextStepButton = (Button) findViewById(R.id.btn_nextstep);
        goodsContainer = (LinearLayout) findViewById(R.id.layout_horizontal_scroll);
        noDataLayout = (LinearLayout) findViewById(R.id.layout_no_data);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        backButton = (ImageView) findViewById(R.id.top_bar_left_image_view);
        sortButton = (ImageView) findViewById(R.id.iv_top_bar_sort);
        filterButton = (ImageView) findViewById(R.id.iv_top_bar_filter);

        titleView.setText(R.string.review_select_goods);
        sortButton.setVisibility(View.INVISIBLE);
        filterButton.setVisibility(View.INVISIBLE);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        backButton.setImageResource(R.drawable.back_for_topbar);

        backButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        loadGoods();
    }


    /**
     * showLoading and showRefreshError switch the inner views of the emptyView container, while
     * hideEmpty only hides the container.
     */
    protected void showLoading() {
        emptyView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showRefreshError() {
        emptyView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    private void hideEmpty() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Hides the next-step button so a user with no eligible items cannot go on, and shows the
     * no-data message.
     */
    private void showNoData() {
        nextStepButton.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the strip from scratch, one thumbnail per item, in list order.
     */
    private void showGoods(List<BeanNoReviewd> list) {
        goodsList = list;
        goodsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < list.size(); i++) {
            // Captured on each iteration so that each click handler records its own index.
            final int index = i;
            final View itemView = inflater.inflate(R.layout.item_buyer_show_add_photos, null);
            ImageView iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            // The random background colour serves as a placeholder while ImageLoader fetches the
            // image.
            iconView.setBackgroundColor(AppUtil.getInstance().getRandomColor());
            ImageLoader.getInstance().displayImage(list.get(i).getImageUrl(), iconView);
            final View selectedView = itemView.findViewById(R.id.v_selected);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the marker on every child first, so at most one item shows as
                    // selected.
                    for (int i = 0; i < goodsContainer.getChildCount(); i++) {
                        View view = goodsContainer.getChildAt(i);
                        if (view.findViewById(R.id.v_selected).isShown()) {
                            view.findViewById(R.id.v_selected).setVisibility(View.GONE);
                        }
                    }
                    selectedView.setVisibility(View.VISIBLE);
                    // Asks the scroll view to bring the tapped thumbnail into view.
                    goodsScrollView.requestChildFocus(itemView, itemView);
                    selectedIndex = index;
                }
            });
            goodsContainer.addView(itemView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.top_bar_left_image_view: {
                finish();
                break;
            }
            case R.id.btn_nextstep: {
                // Shows a toast and stays on this screen when no thumbnail has been chosen.
                if (selectedIndex == -1) {
                    Toast.makeText(this, R.string.chose_your_item, Toast.LENGTH_SHORT).show();
                    return;
                }
                BeanNoReviewd bean = goodsList.get(selectedIndex);
                Intent intent = new Intent(this, WriteReviewActivity.class);
                intent.putExtra("UPLOAD_TYPE", UploadType.UPLOAD_PHOTO);
                intent.putExtra("GOODS_ID", bean.getGoodsId());
                // Request code 1 is the one matched in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.click_to_refresh_button: {
                // Runs the whole load again, including the connectivity check.
                loadGoods();
                break;
            }
        }
    }


    /**
     * 获取有图片未评的商品
     */
    private void loadGoods() {
        // Clears the overlay first. Without a connection it goes straight to the refresh error;
        // otherwise it shows loading before sending.
        hideEmpty();
        try {
            if (!NetworkUtil.isActivityConnected(this)) {
                showRefreshError();
                return;
            }
            showLoading();
            ApiRequest apiRequest = new ApiRequest();
            // The parameters travel as a JSON object nested under m_param, while m_action names
            // the server action.
            apiRequest.addParam("m_action", "get_add_photos");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", getLikeSource());
            apiRequest.addParam("m_param", jsonObject);
            OkHttpModel.getInstance().enqueue(AbstractHttpModel.HttpMethod.POST, UrlConfig.commonApiUrl, apiRequest.toString(), String.class,
                    new ParsedResponseCallback<String>() {
                        @Override
                        public void onParsedSuccess(String url, String tag, int statusCode, String rawResponse) {
                            List<BeanNoReviewd> list = null;
                            // The overlay is hidden on any successful response before parsing, so
                            // a parse failure leads to the no-data layout rather than the refresh
                            // error.
                            hideEmpty();
                            try {
                                Logger.verbose("get_add_photos:" + rawResponse);
                                JSONObject root = new JSONObject(rawResponse);
                                String data = root.optString("data");
                                list = BeanNoReviewd.parseList(data, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A list left null by an exception and an empty list both count as no
                            // data.
                            if (list == null || list.size() == 0) {
                                showNoData();
                            } else {
                                showGoods(list);
                            }

                        }

                        @Override
                        public void onParsedError(String url, String tag, int statusCode, String rawResponse, String error) {
                            // Only an error response reaches the refresh button; success with bad
                            // data does not.
                            showRefreshError();
                        }
                    });
        } catch (Exception e) {
            // Exceptions while building or sending the request are only printed, and the overlay
            // stays as last set.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the write-review screen, including a cancel, closes this screen, because
        // resultCode is not checked.
        switch (requestCode) {
            case 1: {
                finish();
                break;
            }
        }
    }
}
