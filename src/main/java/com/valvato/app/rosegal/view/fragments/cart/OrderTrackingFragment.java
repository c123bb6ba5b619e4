/*
 * Shows the tracking details for one package of an order: carrier name, tracking number, an
 * optional tracking image, the products in the package, and the list of tracking events. The
 * fragment arguments choose where the data comes from. At position 0 or below, the JSON passed as
 * first_package_info is rendered at once. Otherwise requestTracking fetches it by shipping number
 * and order number, retrying once on error. showDetailTravelInfo builds every row from that JSON,
 * and the see-more link then toggles the products past the second. The empty view covers the
 * screen until details are shown, and switches to a no-tracking message when none can be obtained.
 */
package com.valvato.app.rosegal.view.fragments.cart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.product.GoodsPicture;
import com.valvato.app.rosegal.presenter.SystemPresenter;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.CartApi;
import com.valvato.app.rosegal.view.activity.product.DetailedImageActivity;
import com.valvato.app.rosegal.view.widget.Toaster;
import com.valvato.app.rosegal.view.widget.imageview.MResizableImageView;
import com.valvato.library.http.ParsedResponseCallback;
import com.lib.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTrackingFragment extends Fragment
        implements View.OnClickListener {
    Context contextHolder;
    LayoutInflater inflater;
    Toaster loadingDialog;
    View emptyView;
    TextView shippingNameView;
    TextView trackingNoView;
    MResizableImageView trackingImageView;
    LinearLayout productsLayout; //商品区域（总）
    LinearLayout goodsListLayout; //商品列表（分）
    LinearLayout showAllProductsLayout; //查看所有商品
    TextView seeMoreView;//查看更多商品按钮
    LinearLayout travelLayout; //tracking方案（物流步骤）
    String shippingNo;
    String orderSn;
    /**
     * JSON text of the tracking response being shown, taken from the arguments or from the last
     * successful request that carried a list array.
     */
    String firstPackageInfo;
    /**
     * Read once in onCreate and used with currencyCode to format each product price.
     */
    double exchangeRate;
    String currencyCode;
    String viewLessText, viewMoreText;
    /**
     * Whether product rows past the second are shown; the see-more link flips it.
     */
    boolean expanded;//商品列表是否展开的标志

    /**
     * Number of product rows added by the last render; the see-more loop walks children 2 through
     * visibleCount - 1.
     */
    int visibleCount = 0;//列表显示条数

    ScrollView scrollView;

    private SystemPresenter currency;
    private UserPresenter userInfo;

    /**
     * The currency values are read here, before onCreateView, because the product rows format
     * their prices with them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currency = new SystemPresenter();
        userInfo = new UserPresenter();
        exchangeRate = currency.getExchangeRate();
        currencyCode = currency.getCurrencySymbol();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The see-more strings are loaded before initViews, because initViews sets the link's
        // first text and its toggle switches between the two.
        View contentView = inflater.inflate(R.layout.fragment_order_traval, null, false);
        viewMoreText = getString(R.string.travel_view_more);
        viewLessText = getString(R.string.travel_view_less);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {
        // The host activity is the context used for the toaster, the inflater, the image
        // placeholders and the activities launched from here.
        contextHolder = getActivity();

        loadingDialog = new Toaster(contextHolder);

        inflater = LayoutInflater.from(contextHolder);

        emptyView = contentView.findViewById(R.id.travel_empty_view);
        // The empty view starts visible and the scroll view hidden; they swap only when tracking
        // JSON is rendered.
        emptyView.setVisibility(View.VISIBLE);
        scrollView = (ScrollView) contentView.findViewById(R.id.travel_scrollview);
        scrollView.setVisibility(View.GONE);
        shippingNameView = (TextView) contentView.findViewById(R.id.travel_infor_textview1);
        trackingNoView = (TextView) contentView.findViewById(R.id.travel_infor_textview2);
        trackingImageView = (MResizableImageView) contentView.findViewById(R.id.track_no_info_imageview);
        trackingImageView.setRipple(false);
        productsLayout = (LinearLayout) contentView.findViewById(R.id.products_layout);

        goodsListLayout = (LinearLayout) contentView.findViewById(R.id.goods_list_layout);
        showAllProductsLayout = (LinearLayout) contentView.findViewById(R.id.show_all_products_layout);//默认情况下不显示
        showAllProductsLayout.setVisibility(View.GONE);
        seeMoreView = (TextView) contentView.findViewById(R.id.traval_see_more_tv);
        seeMoreView.setText(viewMoreText);
        // Toggling shows or hides the rows from index 2 on, while the first two rows always stay
        // visible. For example, with 5 products, expanding shows rows 2, 3 and 4 and collapsing
        // hides them again.
        seeMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                seeMoreView.setText(expanded ? viewLessText : viewMoreText);
                for (int i = 2; i < visibleCount; i++) {
                    goodsListLayout.getChildAt(i).setVisibility(expanded ? View.VISIBLE : View.GONE);
                }
            }
        });

        travelLayout = (LinearLayout) contentView.findViewById(R.id.travel_layout);

        // Reads position, shipping_no and order_sn from the arguments, and first_package_info only
        // when position is 0 or below.
        Bundle bundle = getArguments();
        int position = bundle.getInt("position");
        shippingNo = bundle.getString("shipping_no");
        orderSn = bundle.getString("order_sn");
        if (position <= 0) {//直接显示第一个分包的快递信息
            Logger.verbose("OrderTravalFragment", "第一个分包信息已获取，直接显示第一个分包的详细信息");
            emptyView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            firstPackageInfo = bundle.getString("first_package_info");
            showDetailTravelInfo(firstPackageInfo);
        } else {//根据shipping_no查询其它分包信息
            Logger.verbose("OrderTravalFragment", "根据shipping_no查询其它分包信息");
            requestTracking(shippingNo, orderSn, true);
        }
    }

    //查询分包物流信息，isSendForMinites为true时失败后再请求一次
    private void requestTracking(final String shipping_no, final String order_sn, final boolean isSendForMinites) {
        // The isSendForMinites flag is passed through unchanged to decide, in the error callback,
        // whether one more attempt is made.
        Logger.verbose("OrderTravalFragment", "get_tracking()," + "shipping_no:" + shipping_no + ",order_sn:" + order_sn);
        try {
            CartApi.getInstance().getTracking(contextHolder, shipping_no, order_sn, new ParsedResponseCallback<String>() {
                @Override
                public void onParsedSuccess(String tag, String url, int code, String result) {
                    Logger.verbose("OrderTravalFragment", "get_tracking succeed:" + result);
                    try {
                        JSONObject response = new JSONObject(result);
                        JSONArray travalLargeListJSONArray = response.optJSONArray("list");
                        // The response is rendered only when it has a list array; otherwise the
                        // spinner is replaced by the no-tracking message.
                        if (travalLargeListJSONArray != null) {
                            firstPackageInfo = result;
                            emptyView.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                            showDetailTravelInfo(firstPackageInfo);
                        } else {
                            showNoTracking();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onParsedError(String tag, String url, int code, String error, String message) {
                    // With the flag true, an error sends one identical request with the flag
                    // false, so at most two requests are made. The second failure shows the
                    // no-tracking message.
                    if (isSendForMinites) {
                        requestTracking(shipping_no, order_sn, false);
                    } else {
                        showNoTracking();
                        Logger.verbose("OrderTravalFragment", "get_tracking failed:" + message);
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the spinner for the no-tracking message inside the empty view, which stays in front
     * while the scroll view remains hidden.
     */
    private void showNoTracking() {
        emptyView.findViewById(R.id.loading_data_layout).setVisibility(View.GONE);
        emptyView.findViewById(R.id.no_tracking_detail_layout).setVisibility(View.VISIBLE);

    }

    /**
     * 显示分包的详细物流信息
     */

    private void showDetailTravelInfo(String response) {
        Logger.verbose("OrderTravalFragment", "showDetailTravelInfo()");
        try {
            Logger.verbose("OrderTravalFragment", "first_package_info-->" + response);
            // A failure in any section below is caught at the end, so the views already filled
            // before it keep their new content.
            JSONObject firstPackageTrackingJObj = new JSONObject(response);

            //shipping_name
            final String shippingnName = firstPackageTrackingJObj.optString("shipping_name");
            shippingNameView.setText(shippingnName);
            String str = getString(R.string.label_tracking_no);
            // The tracking number shown comes from the fragment arguments, not from the response
            // JSON.
            str = str + " " + shippingNo;
            trackingNoView.setText(str);

            final String imgUrl = firstPackageTrackingJObj.optString("img_url");
            // The image is shown only for a non-empty value other than the text "null"; optString
            // gives "" when the key is missing.
            if (imgUrl != null && !"null".equalsIgnoreCase(imgUrl) && !"".equals(imgUrl)) {
                trackingImageView.setVisibility(View.VISIBLE);
                // A random placeholder drawable shows until ImageLoader replaces it with the
                // downloaded image.
                trackingImageView.setImageDrawable(AppUtil.getInstance().getRandomHomeDrawable(contextHolder));
                trackingImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(imgUrl, trackingImageView);
                // Tapping opens the image viewer with a one-item list at position 0, whose image
                // fields all hold the same URL.
                trackingImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(contextHolder, DetailedImageActivity.class);
                        Bundle bundle = new Bundle();
                        ArrayList<GoodsPicture> goodsPictureArrayList = new ArrayList<>();
                        goodsPictureArrayList.add(new GoodsPicture("", imgUrl, imgUrl, imgUrl, ""));
                        bundle.putSerializable("img_list", goodsPictureArrayList);
                        bundle.putInt("position", 0);
                        intent.putExtras(bundle);
                        contextHolder.startActivity(intent);
                    }
                });
            } else {
                trackingImageView.setVisibility(View.GONE);
            }

            //商品列表
            JSONArray goodsListJArray = null;
            try {
                // goods_list is read as a string and parsed separately. If that parse throws,
                // goodsListJArray stays null and no product rows are built.
                goodsListJArray = new JSONArray(firstPackageTrackingJObj.optString("goods_list"));//商品区域列表
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.verbose("OrderTravalFragment", "goods_list_jsonarray-->" + goodsListJArray);
            // Rows are rebuilt from scratch on each render, so visibleCount restarts at 0 and ends
            // equal to the number of products.
            goodsListLayout.removeAllViews();
            visibleCount = 0;
            if (null != goodsListJArray && goodsListJArray.length() > 0) { //只要存在
                // The see-more link appears only for three or more products, matching the rows
                // hidden from index 2 on.
                if (goodsListJArray.length() > 2) {
                    showAllProductsLayout.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < goodsListJArray.length(); i++) {
                    visibleCount++;
                    JSONObject tempHolder = goodsListJArray.optJSONObject(i);
                    String tempImgUrl = tempHolder.optString("original_img");
                    String tempGoodsName = tempHolder.optString("goods_name");
                    double tempPrice = tempHolder.optDouble("shop_price", 0.0d);
                    //新建View
                    View travelProductListItemView = inflater.inflate(R.layout.travel_product_list_item, null);
                    MResizableImageView goodsImageView = (MResizableImageView) travelProductListItemView.findViewById(R.id.goods_image_view);
                    goodsImageView.setRipple(false);
                    goodsImageView.setImageDrawable(AppUtil.getInstance().getRandomHomeDrawable(contextHolder));
                    goodsImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.getInstance().displayImage(tempImgUrl, goodsImageView);
                    //name
                    TextView goodsNameTextView = (TextView) travelProductListItemView.findViewById(R.id.goods_name_text_view);
                    goodsNameTextView.setText(tempGoodsName);
                    TextView priceTextView = (TextView) travelProductListItemView.findViewById(R.id.goods_price_text_view);
                    // The price is formatted with the stored currency symbol and exchange rate,
                    // then hidden; a missing shop_price formats as 0.0.
                    priceTextView.setText(AppUtil.formatPrice(currencyCode, exchangeRate, tempPrice));
                    //默认隐藏
                    priceTextView.setVisibility(View.GONE);
                    // Rows after the first two start hidden, which matches the collapsed state of
                    // the see-more link.
                    if (i > 1) {
                        travelProductListItemView.setVisibility(View.GONE);
                    }
                    goodsListLayout.addView(travelProductListItemView);
                }

            }
            //一、物流详细信息列表
            JSONArray list = firstPackageTrackingJObj.optJSONArray("list");
            Logger.verbose("OrderTravalFragment", "list_jsonarray-->" + list);
            if (list != null) {
                travelLayout.removeAllViews();
                int listLen = list.length();
                // Entry 0 is styled as the latest step, with the checked icon, the larger icon
                // dimensions, bold text and the first color pair. Every later entry gets the
                // unchecked icon, the smaller dimensions, normal text and the second color pair.
                for (int j = 0; j < listLen; j++) {//第n条物流记录
                    JSONObject travel = list.optJSONObject(j);
                    String area = travel.optString("area");
                    String ondate = travel.optString("ondate");
                    String status = travel.optString("status");
                    //添加物流信息View		,这些View除了第一个以外都相同。
                    View travelView = inflater.inflate(R.layout.traval_detail_item, null);
                    LinearLayout iconLayout = (LinearLayout) travelView.findViewById(R.id.travel_left_icon_layout);
                    TextView textview1 = (TextView) travelView.findViewById(R.id.travel_location_textview);
                    // An area holding the text "null" shows as "..." in the brackets; for example,
                    // area "null" with status "In transit" gives "[...], In transit".
                    textview1.setText("[" + (area == null || "null".equalsIgnoreCase(area) ? "..." : area) + "], " + status);
                    TextView textview2 = (TextView) travelView.findViewById(R.id.travel_time_textview);
                    textview2.setText(ondate);
                    if (j == 0) {//总是仅显示最近的，因此只有一个取反圆圈和大字号文字颜色深色
                        iconLayout.setBackgroundResource(0);
                        iconLayout.setBackgroundResource(R.drawable.shipping_method_left_icon_checked);
                        iconLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.travel_imageview_width);
                        iconLayout.getLayoutParams().width = (int) getResources().getDimension(R.dimen.travel_imageview_height);
                        textview1.setTypeface(null, Typeface.BOLD);
                        textview1.setTextColor(contextHolder.getResources().getColor(R.color.textcolor_travel_location1));
                        textview2.setTextColor(contextHolder.getResources().getColor(R.color.textcolor_travel_time1));
                    } else {
                        iconLayout.setBackgroundResource(0);
                        iconLayout.setBackgroundResource(R.drawable.shipping_method_left_icon_not_checked);
                        iconLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.travel_imageview_width_min);
                        iconLayout.getLayoutParams().width = (int) getResources().getDimension(R.dimen.travel_imageview_height_min);
                        textview1.setTextColor(contextHolder.getResources().getColor(R.color.textcolor_travel_location2));
                        textview1.setTypeface(null, Typeface.NORMAL);
                        textview2.setTextColor(contextHolder.getResources().getColor(R.color.textcolor_travel_time2));
                    }
                    travelLayout.addView(travelView);
                }
                //如果只有一条信息，去掉竖线
                if (listLen == 1) {
                    // With a single entry, both connector lines of that row are hidden.
                    travelLayout.getChildAt(0).findViewById(R.id.travel_line1_view).setVisibility(View.INVISIBLE);
                    travelLayout.getChildAt(0).findViewById(R.id.travel_line2_view).setVisibility(View.INVISIBLE);
                }
                // The first row's top connector is hidden whatever the list length.
                travelLayout.getChildAt(0).findViewById(R.id.travel_line1_view).setVisibility(View.INVISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the host activity for taps on the top bar's left layout or image, unless the
     * fragment is detached or the activity is already finishing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.top_bar_left_layout:
            case R.id.top_bar_left_image_view:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
                break;
        }
    }

}
