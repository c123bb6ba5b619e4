/*
 * Shows the shopping cart from a local content-provider table and, for a logged-in user, merges it
 * with the server cart. syncCartFromServer reconciles each server row into the local table on a
 * worker thread, then posts showLocalCart to the main thread. showLocalCart fills the list, totals
 * and footer, and may call uploadCart to push pending rows. uploadCart's reply writes server ids
 * back, marks rows synced, deletes rows the server removed and, when checkout set goToOrderPage,
 * opens address selection or the order page; a failed upload switches to a list of unavailable or
 * quantity-limited goods that the manage button resolves and re-uploads. A broadcast receiver
 * registered in initData and unregistered in onDetach reloads or resyncs the view on currency,
 * login and cart events.
 */
package com.valvato.app.rosegal.view.fragments.cart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.common.RelatedRecommendationsAdapter;
import com.valvato.app.rosegal.adapters.cart.CartListAdapter;
import com.valvato.app.rosegal.adapters.cart.SyncCartFailedAdapter;
import com.valvato.app.rosegal.constants.AddressSelectStatus;
import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.db.CartUri;
import com.valvato.app.rosegal.db.cart.CartTable;
import com.valvato.app.rosegal.listener.OnTabChangeListener;
import com.valvato.app.rosegal.presenter.SystemPresenter;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.CartApi;
import com.valvato.app.rosegal.util.ClickThrottle;
import com.valvato.app.rosegal.util.CommonBusinessUtil;
import com.valvato.app.rosegal.util.ScreenUtil;
import com.valvato.app.rosegal.util.UserBusiness;
import com.valvato.app.rosegal.util.convert.TypeConverter;
import com.valvato.app.rosegal.view.activity.account.AddressSelectionActivity;
import com.valvato.app.rosegal.view.activity.account.LoginActivity;
import com.valvato.app.rosegal.view.activity.cart.OrderDetailActivity;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.app.rosegal.view.widget.gridview.MyGridView;
import com.valvato.app.rosegal.view.widget.listview.MyListView;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;
import com.valvato.library.util.ResourceUtil;
import com.valvato.library.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车主页
 */
public class CartFragment extends BaseFragment implements View.OnClickListener, OnTabChangeListener {

    /** log标志 */
    public static final String TAG = CartFragment.class.getSimpleName();

    /** 处理失效商品按钮 */
    private Button manageFailGoodsButton;

    /** 加载中布局 */
    private LinearLayout loadingDataLayout;

    /** 点击刷新布局 */
    private LinearLayout clickToRefreshLayout;

    /** 点击刷新按钮 */
    private Button clickToRefreshButton;

    /** Header View */
    private View bannerView;

    /** List 适配器 */
    private CartListAdapter cartAdapter;

    /** 推荐商品适配器 */
    private RelatedRecommendationsAdapter recommendAdapter;

    /** 当前汇率 */
    private double exchangeRate;

    /** 标识货币种类符号 */
    private String currencyCode;

    /** 同步失败商品适配器 */
    private SyncCartFailedAdapter failGoodsAdapter;

    /** 获得货币信息 */
    private SystemPresenter currencyConfig;

    /** 用户登录数据管理类 */
    private UserPresenter userSession;

    /** TopBar View */
    private Button editCartButton;
    /**
     * Shown only when the user is logged in or the cart has rows; setSyncEnabled turns it off
     * while the list is in edit mode.
     */
    private ImageView syncCartButton;

    /** Cart Display */
    private RelativeLayout cartFrameLayout;
    private View topBarView;
    /**
     * Reset to the top in bindViews so the cart always opens scrolled to its first row.
     */
    private ScrollView cartScrollView;
    /**
     * Normal cart list backed by cartAdapter; it is hidden while syncFailGoodsListView shows the
     * result of a failed upload, and restoreNormalList brings it back.
     */
    private MyListView allGoodsListView;
    /**
     * Holds failGoodsAdapter, but only after an upload fails; until then it has no adapter and
     * stays hidden.
     */
    private MyListView syncFailGoodsListView;

    /** Empty View */
    private LinearLayout emptyCartLayout;
    private ImageView emptyCartImage;
    private Button shoppingNowButton;
    private LinearLayout recommendationsLayout;
    private MyGridView recommendationsGridView;

    /** Footer */
    private View listBottomView;
    /**
     * Overlay that setEmptyState toggles; while it is visible it shows either the loading layout
     * or the click-to-refresh layout, never both.
     */
    private View emptyView;
    /**
     * Checkout bar with the totals; hidden while the sync-failure list is shown so the user cannot
     * check out with unresolved goods.
     */
    private LinearLayout checkoutLayout;
    private TextView totalPriceText;
    private LinearLayout mobileDiscountLayout;
    private TextView mobileDiscountText;
    private LinearLayout totalSavingLayout;
    private TextView totalSavingText;
    private Button checkoutButton;

    private final int initialPage = 1;

    /** 是否跳转至下一页订单详情标识 */
    private boolean goToOrderPage = false;

    /** 编辑按钮切换标识 */
    private boolean editMode = true;

    /** Header和Footer的显示标识 */
    private boolean footerShown = false;
    /**
     * Starts true and is not reassigned anywhere in this class, so initView always reserves the
     * bottom margin for the main tab bar.
     */
    private boolean bottomMarginSet = true;

    /** 等待用户登录标示,用户登录后返回cart页面,不需要再执行网络cart获取操作 */
    boolean waitingForLogin = false;

    /**
     * Uses the runtime class, so a subclass logs under its own name, not under TAG.
     */
    @Override
    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cart;
    }

    /**
     * Runs before initView, so exchangeRate and currencyCode are set by the time the adapters are
     * built there.
     */
    @Override
    public void initData() {
        super.initData();
        currencyConfig = new SystemPresenter();
        userSession = new UserPresenter();

        // Cached once here; only the ACTION_MODIFY_CURRENCY branch of cartReceiver reads them
        // again, and it then reloads the list so prices are re-formatted.
        exchangeRate = currencyConfig.getExchangeRate();
        currencyCode = currencyConfig.getCurrencySymbol();

        // resetFilter clears actions left on the shared sender before this filter is built; the
        // same cartReceiver instance must be passed to unregisterReceiver in onDetach.
        BroadcastSender.getInstance()
                .resetFilter()
                .addAction("com.valvato.app.rosewholesale.action.ACTION_MODIFY_CURRENCY")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_RELOAD_CART_INFO")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_GET_LOCAL_CART_INFO")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_SWITCH_TO_ACCOUNT")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_SHOPPING_NOW")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_LOGIN_SUCCEED")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_GOODS_HISTORY_CHANGE")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_CART_COUNT_CHANGED")
                .registerReceiver(context, cartReceiver);

    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        // bindViews has to come first, since every later step in this method reads the view fields
        // it assigns.
        super.initView(rootView, savedInstanceState);
        bindViews(rootView);

        // Pushes the cart frame up by the height of the main tab bar so the checkout footer is not
        // covered.
        if (bottomMarginSet) {
            FrameLayout.LayoutParams listParams = (FrameLayout.LayoutParams) cartFrameLayout.getLayoutParams();
            listParams.bottomMargin = ResourceUtil.getDimensionPixelSize(R.dimen.main_tap_height);
        }

        bindClickListeners();

        allGoodsListView.setVisibility(View.VISIBLE);
        checkoutLayout.setVisibility(View.VISIBLE);

        // The grid is optional in the layout; without it recommendAdapter stays null, and the
        // currency branch of cartReceiver checks for that.
        if (recommendationsGridView != null) {
            recommendAdapter = new RelatedRecommendationsAdapter(context, currencyCode, exchangeRate);

            recommendAdapter.setOnItemClickListener(new RelatedRecommendationsAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Positions with no bean are ignored, so a click there opens nothing.
                    GoodsBean goodsBean = recommendAdapter.getGoodsBean(position);
                    if (goodsBean != null) {
                        Intent intent = new Intent(context, GoodsDetailActivity.class);
                        intent.putExtra("goods_id", goodsBean.getGoodsId());
                        startActivity(intent);
                    }
                }
            });
            recommendationsGridView.setAdapter(recommendAdapter);
        }

        // With a network the overlay shows the loading spinner; without one it shows the
        // click-to-refresh button, which calls onRefreshClicked.
        if (NetworkUtil.checkNetwork(true)) {
            setEmptyState(true, true);
        } else {
            setEmptyState(true, false);
        }

        // Cleared so the next showLocalCart that finds rows shows the list footer again.
        footerShown = false;

        if (isLoggedIn()) {
            syncCartButton.setVisibility(View.VISIBLE);
        } else {
            syncCartButton.setVisibility(View.INVISIBLE);
        }

        // This fragment is the adapter's OnTabChangeListener: onTabSelected opens the goods page,
        // onTabRemoved asks before deleting, onTabChanged adds to favorites, and onTabsReset
        // recomputes the totals.
        cartAdapter = new CartListAdapter(context);

        cartAdapter.setExchangeRate(exchangeRate);
        cartAdapter.setCurrency(currencyCode);
        cartAdapter.setListener(this);
        allGoodsListView.setAdapter(cartAdapter);

        // Configured now but attached to syncFailGoodsListView only in the upload error handler,
        // which also fills its items.
        failGoodsAdapter = new SyncCartFailedAdapter(context);
        failGoodsAdapter.setExchangeRate(exchangeRate);
        failGoodsAdapter.setCurrencyCode(currencyCode);

        // 登录状态
        if (!isLoggedIn()) {
            // Guest path: no server request; the empty layout is shown first and showLocalCart
            // replaces it if local rows exist.
            Logger.verbose("CartBusinessUtil", "未登录,不往下执行购物车操作");
            setEmptyState(false, false);
            allGoodsListView.setVisibility(View.GONE);
            listBottomView.setVisibility(View.GONE);
            emptyCartLayout.setVisibility(View.VISIBLE);

            showLocalCart();
        } else {
            Logger.verbose("CartBusinessUtil", "已登录,执行购物车相关操作");
            // Logged-in path: the server cart is fetched and merged before anything is shown;
            // showLocalCart runs when the merge finishes.
            syncCartFromServer();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Paired with the registration in initData; without it the receiver would keep calling
        // into a detached fragment.
        BroadcastSender.getInstance().unregisterReceiver(context, cartReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            // Each time the cart tab is shown again, a screen view is reported to analytics.
            EcommerceTracker.getInstance().trackScreenView(context, getResources().getString(R.string.screen_name_cart), null);
        }
    }

    /**
     * Looks up every view by id; the casts assume the layout uses exactly these widget types.
     */
    private void bindViews(View rootView) {
        // Header
        editCartButton = (Button) rootView.findViewById(R.id.edit_cart_button);
        syncCartButton = (ImageView) rootView.findViewById(R.id.top_bar_sync_cart_button);

        /* Cart Display */
        cartFrameLayout = (RelativeLayout) rootView.findViewById(R.id.cart_fragment_frame_layout);
        topBarView = rootView.findViewById(R.id.car_fragment_top_bar_view);
        cartScrollView = (ScrollView) rootView.findViewById(R.id.cart_fragment_scrollview);

        /* List */
        allGoodsListView = (MyListView) rootView.findViewById(R.id.all_goods_list_view);
        syncFailGoodsListView = (MyListView) rootView.findViewById(R.id.sync_fail_goods_list_view);
        emptyCartLayout = (LinearLayout) rootView.findViewById(R.id.nothing_cart_info_linear_layout);
        emptyCartImage = (ImageView) rootView.findViewById(R.id.cart_empty_image_view);
        shoppingNowButton = (Button) rootView.findViewById(R.id.shopping_now_button);
        recommendationsLayout = (LinearLayout) rootView.findViewById(R.id.cart_recommendations_layout);// 其他喜欢商品布局
        recommendationsGridView = (MyGridView) rootView.findViewById(R.id.cart_recommendations_grid_view);
        listBottomView = rootView.findViewById(R.id.cart_page_list_view_bottom_id);

        /* Empty View */
        emptyView = rootView.findViewById(R.id.cart_empty_view);
        checkoutLayout = (LinearLayout) rootView.findViewById(R.id.footer_view_checkout_layout);
        totalPriceText = (TextView) rootView.findViewById(R.id.total_price_text_view);
        mobileDiscountLayout = (LinearLayout) rootView.findViewById(R.id.mobile_discount_layout);
        mobileDiscountText = (TextView) rootView.findViewById(R.id.mobile_discount_text_view);
        totalSavingLayout = (LinearLayout) rootView.findViewById(R.id.total_saving_layout);
        totalSavingText = (TextView) rootView.findViewById(R.id.total_saving_text_view);
        checkoutButton = (Button) rootView.findViewById(R.id.checkout_button);
        manageFailGoodsButton = (Button) rootView.findViewById(R.id.manage_fail_goods_button);
        loadingDataLayout = (LinearLayout) rootView.findViewById(R.id.loading_data_layout);
        clickToRefreshLayout = (LinearLayout) rootView.findViewById(R.id.click_to_refresh_layout);
        clickToRefreshButton = (Button) rootView.findViewById(R.id.click_to_refresh_button);

        // Scrolls back to the top each time the view is bound.
        cartScrollView.scrollTo(0, 0);
    }

    /**
     * Every button goes through onClick, except that the upload error handler later replaces the
     * manage button's listener with its own.
     */
    private void bindClickListeners() {
        shoppingNowButton.setOnClickListener(this);
        clickToRefreshButton.setOnClickListener(this);
        editCartButton.setOnClickListener(this);
        syncCartButton.setOnClickListener(this);
        checkoutButton.setOnClickListener(this);
        manageFailGoodsButton.setOnClickListener(this);
    }

    /**
     * 从服务器端同步购物车数据
     */
    public void syncCartFromServer() {
        // Requests the server cart. On success the reply is a JSON array of cart rows, merged into
        // the local table on a new thread; on error only the UI is reset.
        Logger.verbose(TAG, "开始执行获取网络购物车数据操作.");
        try {
            CartApi.getInstance().getCartInfo(context, new ParsedResponseCallback<String>() {
                @Override
                public void onParsedSuccess(final String url, String requestTag, final int statusCode, final String response) {
                    Logger.print("购物车商品数据:" + response);
                    // The overlay is cleared before the worker starts, so the old list stays
                    // visible until showLocalCart redraws it.
                    hideLoading();
                    setEmptyState(false, false);

                    // Database queries and the blocking getMultipleGoodsInfoSync call run off the
                    // main thread; views are touched again only through handler.post at the end.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONArray rootJson = new JSONArray(response);

                                // Server goods ids collected here drive the pass after the loop
                                // that removes local rows the server no longer has.
                                List<String> onLineCartGoodsIdList = new ArrayList<String>();

                                int len = rootJson.length();
                                Logger.print("获取网络购物车数据操作成功,网络购物车共有 " + len + " 个商品");

                                for (int i = 0; i < len; i++) {
                                    JSONObject itemJsonData = rootJson.optJSONObject(i);
                                    String rec_id = itemJsonData.optString("rec_id");
                                    String goods_id = itemJsonData.optString("goods_id");
                                    onLineCartGoodsIdList.add(goods_id);
                                    String qty = itemJsonData.optString("goods_number");
                                    // A missing last_modified becomes 0, which makes the server
                                    // copy look older than almost any local row in the comparison
                                    // below.
                                    long serverTime = itemJsonData.optLong("last_modified", 0);
                                    Logger.verbose(TAG, "网络商品对应信息,last_modified serverTime:" + serverTime);
                                    String unique_user_id = itemJsonData.optString("user_id");
                                    String shop_price = itemJsonData.optString("goods_price");
                                    String is_shop_extra_price = itemJsonData.optString("is_show_extra_price");

                                    // Looks up the local row for this user and goods; the server
                                    // row's user_id is used, not userSession's.
                                    Cursor cursor = context.getContentResolver().query(CartUri.CONTENT_URI, new String[]{"qty", "last_modified_time", "is_pending_local_goods"}, "user_id=? and goods_id=?", new String[]{unique_user_id, goods_id}, null);

                                    if (cursor != null) {
                                        // 如果此商品不存在于本地购物车中，则将其添加至本地购物车
                                        int recordNum = cursor.getCount();
                                        Logger.verbose(TAG, recordNum == 0 ? "商品" + goods_id + "在本地购物车未存在" : "商品" + goods_id + "在本地购物车已存在");
                                        // No local row yet: full goods details are fetched one by
                                        // one with a blocking call, and the row is inserted only
                                        // if that call returns data.
                                        if (recordNum <= 0) {
                                            Logger.verbose(TAG, "本地未存在此商品则使用网络车商品信息添加至本地数据库");
                                            String goodsInfo = CommonBusinessUtil.getInstance().getMultipleGoodsInfoSync(goods_id);
                                            if (StringUtils.isEmpty(goodsInfo)) {
                                                Logger.verbose(TAG, "根据商品goods_id:" + goods_id + "获取购物车商品信息失败onGetDataFailed,result:" + goodsInfo);
                                            } else {
                                                Logger.verbose(TAG, "根据商品goods_id:" + goods_id + "获取购物车商品信息成功onGetDataSucceed,result:" + goodsInfo);
                                                try {
                                                    JSONArray jsonArray = new JSONArray(goodsInfo);
                                                    // Only the first element of the details array is
                                                    // used.
                                                    JSONObject goodsDataJson = jsonArray.optJSONObject(0);

                                                    String infoGoodsId = goodsDataJson.optString("goods_id");
                                                    String goods_img = goodsDataJson.optString("original_img");
                                                    // original_img is preferred; goods_img is used when
                                                    // it is missing or empty.
                                                    if (goods_img == null || "".equals(goods_img)) {
                                                        goods_img = goodsDataJson.optString("goods_img");
                                                    }
                                                    String goods_name = goodsDataJson.optString("goods_name");
                                                    String color = null;
                                                    String size = null;
                                                    // Color and size are looked up by the goods id
                                                    // inside same_goods_list and stay null when either
                                                    // map is absent.
                                                    JSONObject same_goods_list = goodsDataJson.optJSONObject("same_goods_list");
                                                    if (same_goods_list != null) {
                                                        JSONObject color_object = same_goods_list.optJSONObject("Color");
                                                        if (color_object != null) {
                                                            color = color_object.optString(infoGoodsId);
                                                        }

                                                        JSONObject size_object = same_goods_list.optJSONObject("Size");
                                                        if (size_object != null) {
                                                            size = size_object.optString(infoGoodsId);
                                                        }
                                                    }
                                                    // Stored as text, in seconds shifted back eight
                                                    // hours like the comparison below; for example a
                                                    // serverTime of 1000000 is stored as "971200".
                                                    String last_modified_time_str = "" + (serverTime - 28800L);

                                                    String cat_id = goodsDataJson.optString("cat_id");

                                                    // The server's rec_id is stored with the new row so
                                                    // a later delete can be sent to the server.
                                                    CartApi.getInstance().insertCartItem(context, infoGoodsId, goods_img, goods_name, color, size, qty, shop_price, last_modified_time_str, rec_id, null, cat_id, is_shop_extra_price);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else { // 网络数据库与本地数据库均存在商品，判断以哪个数据库为准
                                            Logger.verbose(TAG, "本地数据库网络数据库均存在此商品，更新部分信息");

                                            // Only the first matching row is read; duplicate rows
                                            // for the same user and goods are all changed by the
                                            // update below.
                                            cursor.moveToFirst();

                                            ContentValues newValues = new ContentValues();

                                            String is_pending_local_goods = cursor.getString(cursor.getColumnIndex("is_pending_local_goods"));
                                            // Goods added before login have their quantities
                                            // summed, e.g. server "3" plus local "2" gives "5",
                                            // and status 2 marks the row for the next upload.
                                            if ("1".equals(is_pending_local_goods)) { // 此条商品在未登录前就存在
                                                Logger.verbose(TAG, "此商品在未登录前存在，将其与网络数据库数量叠加");
                                                String qtyOfLocalGoodsInCartBeforeLogin = cursor.getString(cursor.getColumnIndex("qty"));
                                                // A quantity that is not numeric throws here; the
                                                // outer catch then abandons the rest of the merge,
                                                // including the handler.post that would redraw the
                                                // list.
                                                int calculatedQty = Integer.parseInt(qty) + Integer.parseInt(qtyOfLocalGoodsInCartBeforeLogin);
                                                Logger.verbose(TAG, "此商品在未登录前存在，将其与网络数据库数量叠加，新数量:" + calculatedQty);

                                                newValues.put("qty", String.valueOf(calculatedQty));
                                                newValues.put("status", 2);
                                            } else {// 此条商品在未登录前不存在
                                                Logger.verbose(TAG, "本地数据库网络数据库均存在此商品，不将其与网络数据库数量叠加");
                                                String last_modified_time_str_on_app = cursor.getString(cursor.getColumnIndex("last_modified_time"));
                                                // The stored time is parsed as a long, in the same
                                                // seconds scale that was used when the row was
                                                // inserted.
                                                long app_last_modified_time = Long.valueOf(last_modified_time_str_on_app);
                                                // 网络时间减去8小时时差后与本地时间比较
                                                long server_last_modified_time = serverTime - 28800L;
                                                Logger.verbose(TAG, "同时存在此商品，网络购物车时间serverTime:" + server_last_modified_time + ",本地购物车时间:" + app_last_modified_time + ",本地与网络相差:" + (server_last_modified_time - app_last_modified_time) + "秒");
                                                // The server wins on a tie. Example: server 5000 and
                                                // local 4000 gives the server quantity and time;
                                                // server 4000 and local 5000 keeps the local values.
                                                if (server_last_modified_time >= app_last_modified_time) { // 网络购物车数据时间已晚于本地购物车数据时间
                                                    Logger.verbose(TAG, "同时存在此商品，以网络购物车数据(时间、数量)为准");
                                                    newValues.put("last_modified_time", Long.valueOf(server_last_modified_time));
                                                    newValues.put("qty", qty);
                                                } else {
                                                    String qty_on_app = cursor.getString(cursor.getColumnIndex("qty"));
                                                    Integer qtyOnServer = Integer.valueOf(qty);
                                                    Integer qtyOnApp = Integer.valueOf(qty_on_app);
                                                    if (!qtyOnServer.equals(qtyOnApp)) {
                                                        Logger.verbose(TAG, "同时存在此商品，以本地购物车数据为准（本地商品数量发生变更）");
                                                        newValues.put("status", 2);// 以本地为准
                                                    } else {
                                                        Logger.verbose(TAG, "同时存在此商品，网络购物车与本地购物车信息一致");
                                                    }
                                                }
                                            }
                                            // These three columns are refreshed from the server in
                                            // every branch, so price changes show up even when the
                                            // local quantity wins.
                                            newValues.put("rec_id", rec_id); // 更新rec_id用于删除
                                            newValues.put("shop_price", shop_price);
                                            newValues.put("is_shop_extra_price", is_shop_extra_price);

                                            int updatedRows = context.getContentResolver().update(CartUri.CONTENT_URI, newValues, "user_id=? and goods_id=?", new String[]{unique_user_id, goods_id});

                                            Logger.verbose(TAG, "本地数据库网络数据库均存在此商品，更新部分信息，受影响行数:" + updatedRows);
                                        }
                                    }

                                    // Each lookup cursor is closed before the next server row is
                                    // processed.
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }

                                // 需要检测网络购物车是否已为空
                                if (len <= 0) {
                                    Logger.verbose(TAG, "网络购物车为空，本地购物车检查是否需要同时清空");

                                    int rows = context.getContentResolver().delete(CartUri.CONTENT_URI, "user_id=? and status=?", new String[]{userSession.getUserId(), "0"});
                                    if (rows > 0) {
                                        Logger.verbose(TAG, "网络购物车已为空，本地购物车需要同时清空,删除了" + rows + "个商品");
                                    } else {
                                        Logger.verbose(TAG, "网络购物车已为空，但是本地购物车未同步到网络购物车，无需清空");
                                    }
                                } else {
                                    Logger.verbose(TAG, "检查网络购物车部分商品被删除，失效的本地购物车商品是否也应同步删除");
                                    // Every local row of the user is checked against the server
                                    // ids; rows missing from the server are deleted only if their
                                    // status is 0.
                                    Cursor cursor2 = context.getContentResolver().query(CartUri.CONTENT_URI, new String[]{"goods_id"}, "user_id=? ", new String[]{userSession.getUserId()}, null);
                                    int deletedNum = 0;
                                    cursor2.moveToFirst();
                                    while (!cursor2.isAfterLast()) {
                                        String tmpGoodsId = cursor2.getString(cursor2.getColumnIndex("goods_id"));
                                        if (!onLineCartGoodsIdList.contains(tmpGoodsId)) {
                                            // Counts ids missing from the server even when the
                                            // delete removes nothing because the row is still
                                            // pending, so the logged number can exceed the rows
                                            // removed.
                                            deletedNum++;
                                            int rows = context.getContentResolver().delete(CartUri.CONTENT_URI, "user_id=? and goods_id=? and status=?", new String[]{userSession.getUserId(), tmpGoodsId, "0"});
                                            Logger.verbose(TAG, "商品" + tmpGoodsId + "网络购物车曾被删除，本地购物车也应同步删除，受影响行数:" + rows);
                                        }
                                        cursor2.moveToNext();
                                    }
                                    if (deletedNum > 0) {
                                        Logger.verbose(TAG, "网络购物车曾被删除，本地购物车也应同步删除:" + deletedNum + "个商品");
                                    } else {
                                        Logger.verbose(TAG, "网络购物车曾被删除，本地购物车没有需要同步删除的商品");
                                    }
                                    if (cursor2 != null) {
                                        cursor2.close();
                                    }
                                }

                                // 本地数据库更新后，读取本地数据并进行显示
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLocalCart();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                @Override
                public void onParsedError(String url, final String requestTag, final int statusCode, final String errorMessage, final String response) {
                    // On failure the overlay offers refresh only when the list is empty; the edit
                    // and sync buttons are hidden, and a timeout toast appears only when there is
                    // no response body.
                    Logger.verbose(TAG, "get web_cart info failed,result:" + response);
                    hideLoading();

                    if (cartAdapter.getCount() <= 0) {
                        setEmptyState(true, false);
                    } else {
                        setEmptyState(false, false);
                    }
                    editCartButton.setVisibility(View.GONE);
                    syncCartButton.setVisibility(View.GONE);

                    if (response == null) {
                        toastMessenger.show(context.getResources().getString(R.string.request_timeout_str));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * 显示本地购物车数据，登录状态下与网络购物车进行同步
     */
    private void showLocalCart() {
        // Reads the table, rebuilds the adapter, totals and footer, and for a logged-in user
        // decides whether to upload; the finally block always clears the loading state.
        Logger.verbose(TAG, "显示本地购物车数据");
        Cursor cursor = null;
        try {
            // A hidden footer means it was cleared elsewhere, so footerShown is reset to let the
            // branch below show it again.
            if (listBottomView.getVisibility() == View.GONE) {
                footerShown = false;
            }

            // Rows for the current user id and for user id "0" are read together.
            cursor = context.getContentResolver().query(CartUri.CONTENT_URI, null, "user_id=? or user_id=?", new String[]{userSession.getUserId(), "0"}, null);
            if (cursor != null) {
                int count = cursor.getCount();
                // Empty cart: the edit toggle is reset so the next tap enters edit mode, and
                // setEditMode(false) re-enables checkout and sync before they are hidden.
                if (count <= 0) { // 本地购物车为空
                    Logger.verbose(TAG, "本地购物车为空");
                    editMode = true;
                    cartAdapter.setEditMode(false);
                    cartAdapter.clear();
                    setEditMode(false);

                    allGoodsListView.setVisibility(View.GONE);
                    setEmptyState(false, false);
                    listBottomView.setVisibility(View.GONE);
                    editCartButton.setVisibility(View.GONE);
                    syncFailGoodsListView.setVisibility(View.GONE);
                    syncCartButton.setVisibility(View.GONE);
                    emptyCartLayout.setVisibility(View.VISIBLE);
                } else {
                    Logger.verbose(TAG, "本地购物车有" + count + "个商品,显示其商品数据.");
                    allGoodsListView.setVisibility(View.VISIBLE);
                    listBottomView.setVisibility(View.VISIBLE);

                    syncCartButton.setVisibility(View.VISIBLE);
                    emptyCartLayout.setVisibility(View.GONE);

                    editCartButton.setVisibility(View.VISIBLE);

                    // Each cursor row becomes a CartTable; status is read as an int, every other
                    // column as a string.
                    List<CartTable> cartTables = new ArrayList<>();// 取出购物车商品数据集合

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        CartTable cartTable = new CartTable();
                        cartTable.setId(cursor.getString(cursor.getColumnIndex("_id")));
                        cartTable.setColor(cursor.getString(cursor.getColumnIndex("color")));
                        cartTable.setSize(cursor.getString(cursor.getColumnIndex("size")));
                        cartTable.setShopPrice(cursor.getString(cursor.getColumnIndex("shop_price")));
                        cartTable.setGoodsName(cursor.getString(cursor.getColumnIndex("goods_name")));
                        cartTable.setGoodsImg(cursor.getString(cursor.getColumnIndex("goods_img")));
                        cartTable.setLastModifyTime(cursor.getString(cursor.getColumnIndex("last_modified_time")));
                        cartTable.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                        cartTable.setQty(cursor.getString(cursor.getColumnIndex("qty")));
                        cartTable.setGoodsId(cursor.getString(cursor.getColumnIndex("goods_id")));
                        cartTable.setRecId(cursor.getString(cursor.getColumnIndex("rec_id")));
                        cartTable.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        // The is_shop_extra_price column is carried in the serverId field.
                        cartTable.setServerId(cursor.getString(cursor.getColumnIndex("is_shop_extra_price")));
                        cartTables.add(cartTable);
                        Logger.verbose(TAG, "购物车商品信息:" + cartTable.toString());
                        cursor.moveToNext();
                    }

                    // Items are replaced only when rows were read, which is always true in this
                    // branch since count is above zero.
                    if (cartTables != null && cartTables.size() > 0) {
                        cartAdapter.setCurrency(currencyCode);
                        cartAdapter.setExchangeRate(exchangeRate);
                        cartAdapter.setItems(cartTables);
                    }

                    // Totals are computed from the adapter, so they must follow setItems.
                    resizeBanner();
                    updateTotals();

                    // Shows the footer once per load; footerShown stops later loads from setting
                    // it again until it is reset.
                    if (!footerShown && count > 0) {
                        footerShown = true;
                        listBottomView.setVisibility(View.VISIBLE);
                    }

                    // Counts rows with status 0. During checkout they are also set to status 2 in
                    // memory, not in the table, so the upload sends every row for re-validation.
                    if (isLoggedIn()) {// 登录状态下，去结算时将已同步商品标记为待更新，然后上传服务器
                        int i = 0;
                        for (CartTable cartTableNew : cartTables) {
                            if (cartTableNew.getStatus() == 0) {
                                if (goToOrderPage) {
                                    cartTableNew.setStatus(2);
                                }
                                i++;
                            }
                        }

                        // 需要检测本地购物车是否已同步至网络购物车
                        if (i == count && !goToOrderPage) {
                            // 如果本地商品已全部同步至网络购物车，则不再上传
                            Logger.verbose(TAG, "不再跳转至下一页面");
                        } else {
                            // The upload is skipped only when every row is synced and this is not
                            // a checkout; e.g. 3 rows all status 0 gives no upload, while one
                            // status 2 row uploads all 3.
                            Logger.verbose(TAG, "开始执行CartUpload操作，与网络购物车进行同步");
                            // The adapter's own objects are sent, so the upload reply can set
                            // rec_id and status on the rows being displayed.
                            uploadCart(cartAdapter.getItems());
                        }
                    }
                }
                BroadcastSender.getInstance().sendCartCountChanged(context, count);
            }
            refreshRecommendations();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including exceptions, so a failed read never leaves the spinner
            // or overlay on screen.
            hideLoading();
            setEmptyState(false, false);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 计算购物车总价及手机端折扣
     */
    public void updateTotals() {

        // Sums price times quantity in the base currency, then formats with the rate; e.g. 10.00 ×
        // 2 plus 5.50 × 1 gives 25.5 before conversion.
        double subtotal = 0;
        int count;
        if (cartAdapter != null && (count = cartAdapter.getCount()) > 0) {
            for (int i = 0; i < count; i++) {
                CartTable cartTable = cartAdapter.getItem(i);
                subtotal += TypeConverter.asDouble(cartTable.getShopPrice()) * TypeConverter.asInteger(cartTable.getQty());
            }
        }
        String appPrice = AppUtil.formatPrice(currencyCode, exchangeRate, subtotal);
        totalPriceText.setText(appPrice);

        // mobile discount
        double discountValue = currencyConfig.getDiscountValue();
        // A discount of 0 hides both discount rows; otherwise it is a fraction, so 0.05 shows "5%
        // Off" and a saving of 25.5 × 0.05 = 1.275 before formatting.
        if (discountValue == 0) {
            mobileDiscountLayout.setVisibility(View.GONE);
            totalSavingLayout.setVisibility(View.GONE);
        } else {
            mobileDiscountLayout.setVisibility(View.VISIBLE);
            // The cast truncates, so 0.125 shows as "12% Off".
            mobileDiscountText.setText((int) (discountValue * 100) + "% Off");

            totalSavingLayout.setVisibility(View.VISIBLE);
            totalSavingText.setText(AppUtil.formatPrice(currencyCode, exchangeRate, subtotal * discountValue));
        }
    }

    /**
     * Disabling also removes the click listener and swaps the background; padding is set again
     * afterwards because a new background drawable can replace it.
     */
    private void setCheckoutEnabled(boolean enabled) {
        checkoutButton.setEnabled(enabled);
        checkoutButton.setBackgroundResource(enabled ? R.drawable.red_button_selector : R.drawable.ad_cart_disable);

        int padding = AppUtil.dpToPxFromApp(5);
        checkoutButton.setPadding(padding, padding, padding, padding);

        checkoutButton.setOnClickListener(enabled ? this : null);
    }

    /**
     * Padding is cleared to zero each time the sync button's enabled state changes.
     */
    private void setSyncEnabled(boolean enabled) {
        syncCartButton.setEnabled(enabled);
        syncCartButton.setPadding(0, 0, 0, 0);
    }

    /**
     * The button text flips between done and edit; checkout and sync stay disabled while editing
     * so an upload cannot run on a list being changed.
     */
    private void setEditMode(boolean enableEdit) {
        editCartButton.setOnClickListener(this);
        editCartButton.setText(enableEdit ? R.string.text_done : R.string.edit_address);
        cartAdapter.setEditMode(enableEdit);

        setCheckoutEnabled(!enableEdit);
        setSyncEnabled(!enableEdit);
    }

    /**
     * 将本地购物车商品上传，与网络购物车进行同步
     */
    private void uploadCart(final List<CartTable> cartTableItems) {
        // An empty list returns before showLoading, so no spinner is left showing.
        try {
            if (cartTableItems.size() == 0) {
                return;
            }

            Logger.verbose(TAG, "开始执行cartUpload操作");

            showLoading();
            CartApi.getInstance().uploadCart(context, cartTableItems, new ParsedResponseCallback<String>() {
                @Override
                public void onParsedSuccess(String url, String requestTag, int statusCode, String response) {
                    Logger.verbose(TAG, "执行CartUpload操作onGetDataSucceed,result-->" + response);

                    hideLoading();

                    try {
                        JSONObject rootJson = new JSONObject(response);
                        // A reply that has a "msg" key is passed to onParsedError with the same
                        // body, which reads the msg array from it.
                        if (rootJson.has("msg")) {
                            onParsedError("", "", -1, "", response);
                        } else {
                            // 上传到网络数据库成功后，本地数据库处于添加状态的商品需要保存rec_id
                            JSONArray addJsonArray = rootJson.optJSONArray("add");
                            JSONObject eachJson;

                            if (addJsonArray != null) {
                                int addL = addJsonArray.length();
                                for (int i = 0; i < addL; i++) {
                                    eachJson = addJsonArray.optJSONObject(i);
                                    String productId = eachJson.optString("productId");
                                    String uniqueId = eachJson.optString("uniqueId");
                                    for (CartTable cartTable : cartTableItems) {
                                        if (productId.equals(cartTable.getGoodsId())) {
                                            cartTable.setRecId(uniqueId);

                                            ContentValues account = new ContentValues();
                                            account.put("rec_id", uniqueId);
                                            account.put("status", 0);
                                            account.put("is_pending_local_goods", "0");

                                            int updatedRows = context.getContentResolver()
                                                    .update(CartUri.CONTENT_URI, account,
                                                            "user_id=? and goods_id=?",
                                                            new String[]{userSession.getUserId(), productId});
                                            Logger.verbose(TAG,
                                                    "本地商品同步至网络数据库后，本地数据库需要更新rec_id参数(用于删除商品)，受影响行数:"
                                                            + updatedRows);
                                        }
                                    }
                                }
                            }

                            // 上传到网络数据库成功后，本地数据库处于待更新状态的商品需要更改为已同步状态
                            String modify = rootJson.optString("modify");
                            // "0" means the modifications were accepted; only rows that are status
                            // 2 in this list are set to status 0 in the table, while their
                            // in-memory status stays 2.
                            if ("0".equals(modify)) {
                                Logger.verbose(TAG, "本地数据库商品成功更新至网络数据库，本地数据库商品更改为已同步状态");
                                for (int i = 0; i < cartTableItems.size(); i++) {
                                    CartTable cartTable = cartTableItems.get(i);
                                    if (2 == cartTable.getStatus()) {
                                        String product_id = cartTable.getGoodsId();

                                        ContentValues account = new ContentValues();
                                        account.put("status", 0);
                                        account.put("is_pending_local_goods", "0");

                                        int updatedRows = context
                                                .getContentResolver()
                                                .update(CartUri.CONTENT_URI, account,
                                                        "user_id=? and goods_id=?",
                                                        new String[]{userSession.getUserId(), product_id});

                                        Logger.verbose(TAG,
                                                "本地数据库商品成功更新至网络数据库，本地数据库商品更改为已同步状态，受影响行数:"
                                                        + updatedRows);
                                    }
                                }
                            }

                            // A comma-separated list of goods ids; each id is deleted locally for
                            // the user whatever its status, and the count is of ids, not rows.
                            String delete = rootJson.optString("delete");
                            if (delete != null && !"".equals(delete)) { // 删除本地数据库时，需同时删除网络数据库中已删除的商品
                                String[] deleteArray = delete.split(",");
                                int deletedNum = 0;
                                for (String s : deleteArray) {
                                    Logger.verbose(TAG, "本地数据库商品(网络数据库也存在)成功删除,deletedProductId:" + s);

                                    int rows = context.getContentResolver().delete(CartUri.CONTENT_URI, "user_id=? and goods_id=? ", new String[]{userSession.getUserId(), s});

                                    Logger.verbose(TAG, "本地数据库商品(网络数据库也存在)成功删除,受影响行数:" + rows);
                                    deletedNum++;
                                }
                                Logger.verbose(TAG, "本地数据库商品(网络数据库也存在)成功删除,受影响总数:" + deletedNum);
                            }

                            // Checkout continues only after a successful upload; an empty or "0"
                            // default address first opens address selection with request code 0,
                            // which onActivityResult handles.
                            if (goToOrderPage) {
                                Logger.verbose(TAG, "跳转至下一页面，并加载显示订单详情信息");

                                String addressID = userSession.getDefaultAddressId();
                                if (StringUtils.isEmpty(addressID) || "0".equals(addressID)) {
                                    Logger.verbose(TAG, "用户未设置地址，需要编辑地址");
                                    Intent intent = new Intent(context, AddressSelectionActivity.class);
                                    intent.putExtra("ADDRESS_ID", "");
                                    intent.putExtra("SELECT_STATUS", AddressSelectStatus.SELECT);
                                    startActivityForResult(intent, 0);
                                } else {
                                    goToOrderDetail();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onParsedError(String url, String requestTag, int statusCode, String errorMessage,
                                          String response) {
                    // Builds the failure list: a header row, then for each flagged goods a label
                    // row followed by a copy of its cart row.
                    Logger.verbose(TAG, "执行购物车上传操作失败.");
                    Logger.verbose(TAG, "onGetDataFailed,result-->" + response);
                    hideLoading();

                    // A missing or empty body is treated as a timeout and only shows a toast.
                    if (response != null && !"".equals(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray msg = jsonObject.optJSONArray("msg");
                            JSONObject msgJson;

                            int msgLen = msg.length();
                            int outOfStockNum = 0;
                            int notOnSaleNum = 0;

                            // The first entry is the header with title and solution text and no
                            // goods id, so the manage button's loop skips it.
                            final List<CartTable> onlineUpdateGoods = new ArrayList<CartTable>();
                            String syncToServerFailedMessageStr = context.getString(R.string.cart_sync_failed_title);
                            String syncToServerFailedSolutionStr = context.getString(R.string.cart_sync_failed_content2);
                            CartTable syncServerFailedHeader = new CartTable(
                                    syncToServerFailedMessageStr,
                                    syncToServerFailedSolutionStr, null, null);
                            onlineUpdateGoods.add(syncServerFailedHeader);

                            for (int i = 0; i < msgLen; i++) {
                                msgJson = msg.optJSONObject(i);
                                // An entry's not_on_sale value is a goods id, while out_of_stock
                                // has the form "goodsId|available"; for "123|4" withOutQty becomes
                                // "123".
                                boolean isOutOfStock = msgJson.has("out_of_stock");
                                boolean isNotOnSale = msgJson.has("not_on_sale");
                                if (isNotOnSale || isOutOfStock) {
                                    String not_on_sale = msgJson.optString("not_on_sale");
                                    String out_of_stock = msgJson.optString("out_of_stock");
                                    String withOutQty = "";
                                    if (!StringUtils.isEmpty(out_of_stock)) {
                                        withOutQty = out_of_stock.substring(0, out_of_stock.indexOf("|"));
                                    }
                                    // 对下架、缺货进行遍历,在本地购物车中为此商品添加状态
                                    for (CartTable item : cartAdapter.getItems()) {
                                        String goods_id = item.getGoodsId();
                                        if (not_on_sale.equals(goods_id)) {
                                            // The error type and strings are set on the live
                                            // adapter row as well as on the copy placed in the
                                            // failure list.
                                            item.setErrorType(0);
                                            Logger.verbose(TAG, "存在下架的商品.");

                                            ++notOnSaleNum;
                                            String cartNotAvailableStr = context.getString(R.string.cart_not_available);
                                            CartTable onlineSyncCartTable = new CartTable(null, null, null, cartNotAvailableStr);
                                            onlineUpdateGoods.add(onlineSyncCartTable);

                                            CartTable notOnSaleTable = new CartTable(item);
                                            notOnSaleTable.setNotOnSaleStr(not_on_sale);
                                            onlineUpdateGoods.add(notOnSaleTable);
                                            Logger.verbose(TAG, "存在下架的商品>>>not_on_sale:" + not_on_sale + ",not_on_sale_item:" + notOnSaleTable);
                                            break;
                                        } else if (withOutQty.equals(goods_id)) {
                                            item.setErrorType(1);
                                            item.setOutOfStockStr(out_of_stock);
                                            Logger.verbose(TAG, "存在数量受限的商品.");

                                            ++outOfStockNum;
                                            String cartQtyLimit = context.getString(R.string.cart_qty_limit);
                                            CartTable onlineSyncCartTable = new CartTable(null, null, cartQtyLimit, null);
                                            onlineUpdateGoods.add(onlineSyncCartTable);

                                            CartTable outOfStockTable = new CartTable(item);
                                            outOfStockTable.setOutOfStockStr(out_of_stock);
                                            onlineUpdateGoods.add(outOfStockTable);
                                            Logger.verbose(TAG, "存在数量受限的商品>>>out_of_stock:" + out_of_stock + ",out_of_stock_item:" + outOfStockTable);
                                            break;
                                        }
                                    }
                                }
                            }

                            // Editing is locked, and the normal list and checkout bar are swapped
                            // for the failure list and manage button until restoreNormalList runs.
                            editCartButton.setEnabled(false);

                            allGoodsListView.setVisibility(View.GONE);
                            emptyCartLayout.setVisibility(View.GONE);
                            syncFailGoodsListView.setVisibility(View.VISIBLE);

                            checkoutLayout.setVisibility(View.GONE);
                            manageFailGoodsButton.setVisibility(View.VISIBLE);

                            failGoodsAdapter.setQuantityChangeListener(CartFragment.this);
                            failGoodsAdapter.setItems(onlineUpdateGoods);
                            syncFailGoodsListView.setAdapter(failGoodsAdapter);

                            // Replaces the fragment-wide onClick for this button; the closure
                            // keeps onlineUpdateGoods so each tap works on the same failure list.
                            manageFailGoodsButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (ClickThrottle.isRapidClick()) {
                                        return;
                                    }

                                    if (!NetworkUtil.checkNetwork(true)) {
                                        return;
                                    }

                                    // 根据修改本地数据库，重新提交服务器进行校验
                                    try {
                                        showLoading();
                                        int needDeleteNum = 0;
                                        // Header and label rows have no goods id, and rows with
                                        // neither flag string have nothing to resolve; both are
                                        // skipped.
                                        Iterator<CartTable> itemIterator = onlineUpdateGoods.iterator();
                                        while (itemIterator.hasNext()) {
                                            String goods_id, out_of_stock_str, not_on_sale_str;
                                            int outofStockNumber = 0;
                                            CartTable next = itemIterator.next();
                                            out_of_stock_str = next.getOutOfStockStr();
                                            not_on_sale_str = next.getNotOnSaleStr();
                                            goods_id = next.getGoodsId();
                                            if (goods_id == null) {
                                                continue;
                                            }
                                            if (out_of_stock_str == null && not_on_sale_str == null) {
                                                continue;
                                            }
                                            Logger.verbose(TAG, "manageFailGoodsButton>>>out_of_stock_str:" + out_of_stock_str);
                                            if (!StringUtils.isEmpty(out_of_stock_str)) {
                                                // The available quantity follows "|", so "123|4"
                                                // gives 4; an empty string leaves 0.
                                                outofStockNumber = TypeConverter.asInteger(out_of_stock_str.substring(out_of_stock_str.indexOf("|") + 1));
                                            }
                                            // Goods not on sale, or with none available, are
                                            // deleted from the table and set to status 3 in memory
                                            // so the following upload removes them from the
                                            // server.
                                            if (not_on_sale_str != null || outofStockNumber == 0) {
                                                // 若存在下架商品或可购数量为0则删除
                                                needDeleteNum += context.getContentResolver().delete(CartUri.CONTENT_URI, "goods_id=? and user_id=?", new String[]{goods_id, userSession.getUserId()});
                                                next.setStatus(3);
                                                continue;
                                            }

                                            // A limited row is clamped in memory, written as
                                            // status 2, and counted like a deletion so an upload
                                            // follows; e.g. local 6 and available 4 stores qty
                                            // "4".
                                            if (out_of_stock_str != null && outofStockNumber != 0) {
                                                needDeleteNum += 1;
                                                int localQty = TypeConverter.asInteger(next.getQty());
                                                if (localQty > outofStockNumber) {
                                                    // 若存在数量受限则进行更新
                                                    String outOfStockNumber_str = TypeConverter.asString(outofStockNumber);
                                                    next.setQty(outOfStockNumber_str);
                                                }

                                                ContentValues contentValues = new ContentValues();
                                                contentValues.put("rec_id", next.getRecId());
                                                contentValues.put("qty", next.getQty());
                                                contentValues.put("status", 2);
                                                contentValues.put("is_pending_local_goods", "0");

                                                int updatedRows = context.getContentResolver().update(CartUri.CONTENT_URI, contentValues, "user_id=? and goods_id=?", new String[]{userSession.getUserId(), goods_id});
                                                Logger.verbose(TAG, "本地商品同步至网络数据库后，本地数据库需要更新rec_id参数(用于删除商品)，受影响行数:" + updatedRows);

                                                // After the table write, the in-memory quantity
                                                // becomes the available count, so local 3 with
                                                // available 4 stores 3 but uploads 4.
                                                next.setQty(out_of_stock_str.substring(out_of_stock_str.indexOf("|") + 1));
                                            }
                                        }
                                        Logger.verbose(TAG, "共有" + needDeleteNum + "个商品数量需要删除");
                                        // Nothing was deleted or clamped, so the normal list is
                                        // restored and reloaded without a request.
                                        if (needDeleteNum <= 0) {
                                            restoreNormalList();
                                            showLocalCart();
                                            return;
                                        }
                                        // 若需删除，则在网络数据库进行更新同步
                                        CartApi.getInstance().uploadCart(context,

                                                onlineUpdateGoods, new ParsedResponseCallback<String>() {

                                                    @Override
                                                    public void onParsedSuccess(String url, String requestTag,
                                                                                int statusCode, String response) {
                                                        restoreNormalList();
                                                        showLocalCart();
                                                    }

                                                    @Override
                                                    public void onParsedError(String url, String requestTag, int statusCode,
                                                                              String errorMessage, String response) {
                                                        Logger.verbose(TAG, "apply to manage fail goods,result:"
                                                                + response);
                                                    }
                                                });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        hideLoading();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        toastMessenger.showWithDuration(context.getResources().getString(R.string.request_timeout_str), 0);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * 跳转至订单详情页面
     */
    private void goToOrderDetail() {
        // goToOrderPage is cleared before the launch so later syncs do not open the order page
        // again; request code 1 falls to the default case in onActivityResult.
        Logger.verbose(TAG, "上传操作成功后,准备跳转至订单页");
        Intent orderDetail = new Intent(context, OrderDetailActivity.class);
        orderDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        goToOrderPage = false;
        startActivityForResult(orderDetail, 1);
    }

    /**
     * 根据屏幕宽度设置Header的尺寸
     */
    private void resizeBanner() {
        // Width is the screen's short side minus 120 dp, and height is width times the ratio; e.g.
        // a 720 px width gives (int)(720 × 0.0631068) = 45 px.
        if (bannerView != null) {
            int width = ScreenUtil.getShortSide() - AppUtil.dpToPx(context, 120);
            float ratio = 0.0631068f;
            int height = (int) ((float) width * ratio);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            bannerView.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before any branch runs.
        if (ClickThrottle.isRapidClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.shopping_now_button:
                if (callbacks != null) {
                    // Asks the host to switch to tab index 0.
                    callbacks.onIndexChanged(0);
                }
                break;
            case R.id.checkout_button: // 调用该函数前，需要检测网络连接状态
                Logger.verbose(TAG, "clicked checkout button");
                // checkNetwork(true) gates checkout, so with no network nothing starts.
                if (NetworkUtil.checkNetwork(true)) {
                    onCheckoutClicked();
                }
                break;
            case R.id.edit_cart_button:
                // editMode holds the mode the next tap enters: the first tap calls
                // setEditMode(true) and stores false; the second reloads from the table, calls
                // setEditMode(false) and stores true.
                if (!editMode) {
                    showLocalCart();
                }
                setEditMode(editMode);
                editMode = !editMode;
                break;
            case R.id.top_bar_sync_cart_button:

                // A manual sync needs both a network and a logged-in user; otherwise the tap does
                // nothing.
                if (NetworkUtil.checkNetwork(true)) {
                    if (isLoggedIn()) {
                        showLoading();
                        syncCartFromServer();
                    }
                }
                break;
            case R.id.click_to_refresh_button:
                onRefreshClicked();
                break;
        }
    }

    /**
     * Guests only re-read the table; logged-in users get the loading overlay and a full server
     * merge.
     */
    private void onRefreshClicked() {
        if (!isLoggedIn()) {
            Logger.verbose(TAG, "未登录用户直接显示本地购物车信息");
            showLocalCart();
        } else {
            Logger.verbose(TAG, "已登录用户，与网络整合购物车并显示");
            try {
                setEmptyState(true, true);
                syncCartFromServer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Guests set waitingForLogin and open login with request code 2. Logged-in users sync with
     * goToOrderPage set, which runs sync, then showLocalCart marking rows, then uploadCart, then
     * address selection or the order page.
     */
    private void onCheckoutClicked() {
        if (!isLoggedIn()) {
            Logger.verbose(TAG, "未登录用户需要登录");
            waitingForLogin = true;

            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 2);
        } else {
            Logger.verbose(TAG, "已登录用户，与网络整合购物车并跳转到订单详情页");
            try {
                showLoading();
                goToOrderPage = true;
                syncCartFromServer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns early when the overlay is missing; the loading and refresh layouts are changed only
     * when the overlay is shown.
     */
    public void setEmptyState(boolean showEmptyView, boolean showLoading) {
        if (emptyView == null) return;

        emptyView.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
        if (showEmptyView) {
            loadingDataLayout.setVisibility(showLoading ? View.VISIBLE : View.GONE);
            clickToRefreshLayout.setVisibility(showLoading ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Undoes the failure-list layout set up in the upload error handler; callers follow it with
     * showLocalCart to reload the rows.
     */
    private void restoreNormalList() {
        Logger.verbose(TAG, "已对下架商品或数量受限商品做处理.");
        syncFailGoodsListView.setVisibility(View.GONE);
        manageFailGoodsButton.setVisibility(View.GONE);
        allGoodsListView.setVisibility(View.VISIBLE);
        checkoutLayout.setVisibility(View.VISIBLE);
        editCartButton.setEnabled(true);
    }

    private void refreshRecommendations() {}

    /**
     * Tapping a row opens that goods page, throttled and only with a network.
     */
    @Override
    public void onTabSelected(int position) {
        if (ClickThrottle.isRapidClick()) {
            return;
        }

        if (!NetworkUtil.checkNetwork(true)) {
            return;
        }

        CartTable cartTable = cartAdapter.getItem(position);
        if (cartTable != null) {
            Intent intent = new Intent(context, GoodsDetailActivity.class);
            intent.putExtra("goods_id", cartTable.getGoodsId());
            startActivity(intent);
        }
    }

    @Override
    public void onTabsReset() {
        updateTotals();
    }

    @Override
    public void onTabRemoved(int position) {
        // The position is kept in selectedPosition because deleteItem runs later, from the
        // dialog's OK button.
        selectedPosition = position;
        new AlertDialog.Builder(context)
                .setMessage(R.string.delete_message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteItem();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create()
                .show();
    }

    @Override
    public void onTabChanged(int position) {
        // The swiped or flagged row's goods is added to favorites.
        CartTable cartTable = cartAdapter.getItem(position);
        if (cartTable != null) {
            addToFavorite(cartTable.getGoodsId());
        }
    }

    /**
     * -1 means no row has been chosen for deletion; deleteItem does nothing then.
     */
    private int selectedPosition = -1;

    /**
     * A null rec_id means the row never reached the server, so it is deleted locally at once;
     * otherwise it is marked status 3, the whole list is uploaded, and the local row is deleted
     * only after the server accepts.
     */
    private void deleteItem() {

        if (selectedPosition >= 0) {
            final int position = selectedPosition;
            final CartTable cartTable = cartAdapter.getItem(position);
            String rec_id = cartTable.getRecId();
            if (rec_id == null) {

                showLoading();
                Logger.verbose(TAG, "rec_id:" + rec_id + ",rec_id为空时,只针对本地数据库删除此商品.");
                context.getContentResolver().delete(CartUri.CONTENT_URI,
                        "user_id =? and goods_id =? ",
                        new String[]{cartTable.getUserId(), cartTable.getGoodsId()});
                cartAdapter.removeItem2(position);
                showLocalCart();

            } else {
                // A server-side delete needs a network; without one the row stays and no loading
                // is shown.
                if (!NetworkUtil.checkNetwork(true)) {
                    return;
                }
                showLoading();
                Logger.verbose(TAG, "rec_id:" + rec_id + ",rec_id不为空时,网络及本地数据库均删除此商品.");
                cartTable.setStatus(3); // 3表示删除
                try {
                    CartApi.getInstance().uploadCart(context, cartAdapter.getItems(),
                            new ParsedResponseCallback<String>() {
                                @Override
                                public void onParsedSuccess(String url, String requestTag, int statusCode,
                                                            String response) {
                                    try {
                                        hideLoading();
                                        context.getContentResolver().delete(CartUri.CONTENT_URI,
                                                "user_id =? and goods_id =? ",
                                                new String[]{cartTable.getUserId(), cartTable.getGoodsId()});
                                        cartAdapter.removeItem2(position);
                                        showLocalCart();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onParsedError(String url, String requestTag, int statusCode,
                                                          String errorMessage, String response) {
                                    hideLoading();
                                    if (response == null) {
                                        toastMessenger.show(context.getResources().getString(R.string.request_timeout_str));
                                    }
                                }

                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs straight after the delete starts, before any server reply, so it checks the count
        // as it is at that moment.
        if (cartAdapter.getCount() <= 0) {
            cartAdapter.setEditMode(false);
        }
    }

    /**
     * 将此购物车商品加入到收藏夹
     */
    private void addToFavorite(final String goodsId) {
        // Success is shown only when the reply equals the goods id; guests are sent to login with
        // no result expected back.
        if (ClickThrottle.isRapidClick()) {
            return;
        }

        if (!NetworkUtil.checkNetwork(true)) {
            return;
        }

        if (isLoggedIn()) {
            try {
                Logger.verbose(TAG, "执行将此购物车商品加入到收藏夹操作.");
                showLoading();
                UserBusiness.getInstance().updateFavorites(goodsId, true,
                        new ParsedResponseCallback<String>() {

                            @Override
                            public void onParsedSuccess(String url, String requestTag, int statusCode,
                                                        String response) {
                                Logger.verbose(TAG, "add to favorite,result:" + response);

                                hideLoading();
                                if (goodsId.equals(response)) {
                                    toastMessenger.show(context.getString(R.string.add_to_favorite_succeed));
                                    BroadcastSender.getInstance().sendGetMyFavorites(context);
                                }
                            }

                            @Override
                            public void onParsedError(String url, String requestTag, int statusCode,
                                                      String errorMessage, String response) {
                                hideLoading();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startActivity(new Intent(context, LoginActivity.class));
        }
    }

    // 购物车相关广播接收器
     private BroadcastReceiver cartReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Logger.verbose(TAG, "接收到广播,action:" + action);

            if (action.equals("com.valvato.app.rosewholesale.action.ACTION_MODIFY_CURRENCY")) {
                // 币种修改
                exchangeRate = currencyConfig.getExchangeRate();
                currencyCode = currencyConfig.getCurrencySymbol();
                showLocalCart();
                if (recommendAdapter != null) {
                    recommendAdapter.setExchangeRate(exchangeRate);
                    recommendAdapter.setCurrencyCode(currencyCode);
                    recommendAdapter.notifyDataSetChanged();
                }
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_RELOAD_CART_INFO")) {
                // Every row of the current user is removed, then the list is redrawn empty.
                int updatedRows = context.getContentResolver().delete(CartUri.CONTENT_URI,
                        "user_id=?", new String[]{userSession.getUserId()});
                Logger.verbose(TAG, "创建订单后，APP购物车应该清空,受影响行数-->" + updatedRows);
                showLocalCart();
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")) {
                hideLoading();
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_GET_LOCAL_CART_INFO")) {
                showLocalCart();
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_SHOPPING_NOW")) {
                if (callbacks != null) {
                    callbacks.onIndexChanged(0);
                }
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_SWITCH_TO_ACCOUNT")) {
                if (getActivity() != null  && callbacks != null) {
                    callbacks.onIndexChanged(3);
                }
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_GOODS_HISTORY_CHANGE")) {
                Logger.verbose(TAG, "刷新商品推荐列表》》》》》》》");
                refreshRecommendations();
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_CART_COUNT_CHANGED")) { // 购物车商品数量发生变化
                // The list is reloaded only when the broadcast count differs from the adapter's,
                // so a matching count causes no reload.
                int unread = intent.getIntExtra("cart_count", 0);
                Logger.print("CartFragment>>>zhangsanTest>>>>" + "unread:" + unread + ",cartAdapter.getCount():"
                        + cartAdapter.getCount());
                if (cartAdapter != null && cartAdapter.getCount() != unread) { // 购物车数据发生变更,刷新购物车列表

                    showLocalCart();
                }

            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_LOGIN_SUCCEED")) {
                // During checkout login the resync is left to onActivityResult case 2, which also
                // sets goToOrderPage; syncing here as well would start two merges.
                if (waitingForLogin) {
                    return;
                }

                setEmptyState(true, true);
                syncCartFromServer();
            }
        }
    };

    // 用于上传操作返回值处理
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 0 is address selection started after an upload; request 2 is the login started
        // by checkout.
        switch (requestCode) {
            // 获取编辑后的地址
            case 0:
                Logger.verbose(TAG, "resultCode-->" + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    // An address was chosen, so checkout continues straight to the order page.
                    goToOrderDetail();
                }
                goToOrderPage = false;
                break;
            case 2:
                // Cleared on any result, so a later login broadcast resyncs normally even if this
                // login was cancelled.
                waitingForLogin = false;

                if (resultCode == Activity.RESULT_OK) {
                    Logger.verbose(TAG, "已登录成功,开始同步购物车并跳转至订单详情页");
                    try {

                        showLoading();
                        goToOrderPage = true;
                        syncCartFromServer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }
}
