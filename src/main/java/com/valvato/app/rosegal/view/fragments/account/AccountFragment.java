/*
 * Builds the account screen: the signed-in user's profile, favorite, points and message counts, an
 * unread-message dot, a gallery of goods still awaiting a review, and the chosen currency. Taps
 * are routed to other screens. initData creates the two presenters and registers one receiver for
 * six broadcast actions, which onDetach later unregisters. initView first draws the cached user,
 * then loadAccount starts four independent requests whose callbacks update the views and the saved
 * user. Currency switching reads stored exchange JSON, offers the names present in both its "Rate"
 * and "currency" objects, then saves the pick and broadcasts the change.
 */
package com.valvato.app.rosegal.view.fragments.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c.log.Logger;
import com.facebook.login.LoginManager;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.account.NoReviewGoodsAdapter;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.bean.account.UserBean;
import com.valvato.app.rosegal.bean.community.BeanNoReviewd;
import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.bean.system.ExchangeBean;
import com.valvato.app.rosegal.bean.system.SignPointBean;
import com.valvato.app.rosegal.constants.AddressSelectStatus;
import com.valvato.app.rosegal.db.CartUri;
import com.valvato.app.rosegal.presenter.SystemPresenter;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.ClickThrottle;
import com.valvato.app.rosegal.util.CloudPushUtil;
import com.valvato.app.rosegal.util.CommonBusinessUtil;
import com.valvato.app.rosegal.util.DateUtils;
import com.valvato.app.rosegal.util.UserBusiness;
import com.valvato.app.rosegal.view.activity.account.AboutActivity;
import com.valvato.app.rosegal.view.activity.account.AccountMessagesActivity;
import com.valvato.app.rosegal.view.activity.account.AddressSelectionActivity;
import com.valvato.app.rosegal.view.activity.account.ChangePwdActivity;
import com.valvato.app.rosegal.view.activity.account.EditGoodsForPointsActivity;
import com.valvato.app.rosegal.view.activity.account.MyCouponActivity;
import com.valvato.app.rosegal.view.activity.account.MyFavoriteActivity;
import com.valvato.app.rosegal.view.activity.account.MyOrdersActivity;
import com.valvato.app.rosegal.view.activity.account.MySPointsActivity;
import com.valvato.app.rosegal.view.activity.account.PersonalDataActivity;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.app.rosegal.view.widget.SlideOnePageGallery;
import com.valvato.app.rosegal.view.widget.imageview.CircleImageView;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;
import com.valvato.library.util.StringUtils;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Fixed tag used by every Logger call here; getLogTag instead returns the runtime class's
     * simple name, so the two can differ for a subclass.
     */
    private static final String TAG = "AccountFragment";

    @Override
    protected String getLogTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_account;
    }

    private TextView myOrdersTextView;// 我的订单
    private TextView myCouponTextView;// 我的优惠劵
    private TextView shippingAddressTextView;
    private TextView changePasswordTextView;
    private RelativeLayout currencyLayout;
    private FrameLayout rootLayout;
    private TextView titleTextView;
    private ImageView moreInfoButton;
    private TextView currencyTextView;
    private CircleImageView headImageView;
    /**
     * Built in initData: shows a placeholder drawable while the avatar loads, caches in memory and
     * on disk, and honours EXIF orientation.
     */
    DisplayImageOptions headImageOptions;
    private TextView freePointsTextView;// 免费积分
    private TextView nicknameTextView;
    private ImageView verifyEmailImageView;
    private LinearLayout favoriteLayout;
    private TextView favoriteCountTextView;
    private LinearLayout myPointsLayout;
    private TextView myPointsTextView;
    private LinearLayout messageLayout;
    private TextView messageCountTextView;
    private ImageView messageDot;
    private Button logoutButton;

    /**
     * Both presenters are created in initData; initView, loadAccount and the click handlers
     * dereference them, so they must exist before any of those run.
     */
    private UserPresenter userManager;
    private SystemPresenter settingsManager;

    /**
     * Filled by loadNoReviewGoods with a new adapter on each successful response; item clicks open
     * EditGoodsForPointsActivity.
     */
    private SlideOnePageGallery noReviewGoodsGallery;

    /**
     * Holds the last-message time read from settings just before each unread check; it is sent to
     * the server as the point to compare against.
     */
    private String unreadCheckToken;
    /**
     * Hidden in initView and shown only when loadNoReviewGoods gets a non-empty goods list, so the
     * section never shows an empty gallery.
     */
    private LinearLayout getMorePointsLayout;

    @Override
    public void initData() {
        super.initData();
        userManager = new UserPresenter();
        settingsManager = new SystemPresenter();
        headImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_rosegal_big)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

        // The action strings added here must match the string comparisons in the receiver's
        // onReceive exactly, so a new action has to be added in both places. The receiver field is
        // set by its initializer before any method runs, so it is not null here.
        BroadcastSender.getInstance().resetFilter()
                .addAction("com.valvato.app.rosewholesale.action.ACTION_GET_MULTIPLE_GOODS_INFO")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_GET_MY_FAVORITES")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_REVIEW_GOODS")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_LOGIN_SUCCEED")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_UPDATE_USER_INFO")
                .registerReceiver(context, receiver);
    }

    @Override
    public void findView(View view, Bundle savedInstanceState) {
        super.findView(view, savedInstanceState);
        // Each cast must match the view type in fragment_account; a mismatch throws
        // ClassCastException when the fragment's view is built.
        rootLayout = (FrameLayout) findViewById(R.id.fl_account_root);
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        moreInfoButton = (ImageView) findViewById(R.id.more_information_about_account_button);
        headImageView = (CircleImageView) findViewById(R.id.account_head_image_view);
        nicknameTextView = (TextView) findViewById(R.id.nickname_text_view);
        verifyEmailImageView = (ImageView) findViewById(R.id.verify_email_image_view);
        favoriteLayout = (LinearLayout) findViewById(R.id.favorite_linear_layout);
        favoriteCountTextView = (TextView) findViewById(R.id.favorite_count_text_view);
        myPointsLayout = (LinearLayout) findViewById(R.id.my_s_points_layout);
        myPointsTextView = (TextView) findViewById(R.id.my_s_points_text_view);
        messageLayout = (LinearLayout) findViewById(R.id.message_linear_layout);
        messageCountTextView = (TextView) findViewById(R.id.message_count_text_view);
        messageDot = (ImageView) findViewById(R.id.message_dot);
        noReviewGoodsGallery = (SlideOnePageGallery) findViewById(R.id.no_review_goods_gallery);
        myOrdersTextView = (TextView) findViewById(R.id.my_orders_text_view);
        myCouponTextView = (TextView) findViewById(R.id.my_coupon_text_view);
        shippingAddressTextView = (TextView) findViewById(R.id.shipping_address_text_view);
        changePasswordTextView = (TextView) findViewById(R.id.change_password_text_view);
        currencyLayout = (RelativeLayout) findViewById(R.id.currency_layout);
        currencyTextView = (TextView) findViewById(R.id.currency_text_view);
        freePointsTextView = (TextView) findViewById(R.id.my_free_points_text_view);
        logoutButton = (Button) findViewById(R.id.logout_button);
        getMorePointsLayout = (LinearLayout) findViewById(R.id.get_more_points_layout);


    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // Draws the cached user first so the header is filled before any request returns;
        // loadUserInfo later overwrites it with fresh data. showUserInfo reads from the object
        // directly, so getUser has to return an instance here.
        showUserInfo(userManager.getUser());
        titleTextView.setText(R.string.navigation_account);
        getMorePointsLayout.setVisibility(View.GONE);

        // The gallery's left margin is set to minus half the screen width, e.g. a 1080 px wide
        // display gives -540, pulling its left edge half a screen off to the left while keeping
        // the other margins.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) noReviewGoodsGallery.getLayoutParams();
        marginLayoutParams.setMargins(-dm.widthPixels / 2, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);

        // The label joins the rate name and the saved symbol with a space; switchCurrency later
        // rewrites it in the same "name value" form.
        String rateName = settingsManager.getRateName();
        String currencySymbol = settingsManager.getCurrencySymbol();
        currencyTextView.setText(rateName + " " + currencySymbol);

        // Does nothing for a logged-out user, so such a user keeps only the cached values drawn
        // above.
        loadAccount();
    }

    @Override
    public boolean isAutoLoad() {
        return false;
    }

    @Override
    public void initListener() {
        super.initListener();
        logoutButton.setOnClickListener(this);
        headImageView.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        // showUserInfo also sets or clears this same listener depending on the validated flag, so
        // this call and that one overwrite each other.
        verifyEmailImageView.setOnClickListener(this);
        myPointsLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        moreInfoButton.setOnClickListener(this);

        myOrdersTextView.setOnClickListener(this);
        myCouponTextView.setOnClickListener(this);
        shippingAddressTextView.setOnClickListener(this);
        changePasswordTextView.setOnClickListener(this);
        currencyLayout.setOnClickListener(this);

        // Gallery items may be BeanNoReviewd or GoodsBean; both open the same screen with the same
        // extras "GOODS_ID" and "Goods_IMAGE" (keys are case-sensitive). Null items and any other
        // type are ignored.
        noReviewGoodsGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item != null) {
                    if (item instanceof BeanNoReviewd) {
                        BeanNoReviewd beanNoReviewd = (BeanNoReviewd) item;
                        Intent intent = new Intent(context, EditGoodsForPointsActivity.class);
                        intent.putExtra("GOODS_ID", beanNoReviewd.getGoodsId());
                        intent.putExtra("Goods_IMAGE", beanNoReviewd.getGoodsImage());
                        startActivity(intent);
                    } else if (item instanceof GoodsBean) {
                        GoodsBean goodsBean = (GoodsBean) item;
                        Intent intent = new Intent(context, EditGoodsForPointsActivity.class);
                        intent.putExtra("GOODS_ID", goodsBean.getGoodsId());
                        intent.putExtra("Goods_IMAGE", goodsBean.getGoodsImg());
                        startActivity(intent);
                    }

                }

            }

        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. Most branches drop rapid repeat taps through
        // ClickThrottle, and those that need the server also check the network, with the flag true
        // passed to checkNetwork. The head image, email verification and logout branches use no
        // throttle.
        switch (v.getId()) {
            case R.id.shipping_address_text_view:// 收货地址
                openShippingAddress();
                break;
            case R.id.account_head_image_view:// 查看个人信息
                startActivity(new Intent(context, PersonalDataActivity.class));
                break;
            case R.id.verify_email_image_view:// 验证邮箱
                verifyEmail();
                break;
            case R.id.favorite_linear_layout:// 我的收藏
                if (ClickThrottle.isRapidClick()) {
                    return;
                }
                if (NetworkUtil.checkNetwork(true)) {
                    Intent intent = new Intent(context, MyFavoriteActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request code 0 is what onActivityResult checks for, so the favorites
                    // screen's RESULT_OK reaches that handler; CLEAR_TOP reuses an existing
                    // instance of the screen in the task.
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.my_s_points_layout:// 我的积分
                if (ClickThrottle.isRapidClick()) {
                    return;
                }
                if (NetworkUtil.checkNetwork(true)) {
                    startActivity(new Intent(context, MySPointsActivity.class));
                }
                break;
            case R.id.message_linear_layout:// 我的消息
                if (ClickThrottle.isRapidClick()) {
                    return;
                }
                // Opens messages only when there is a network and isRegistered is true. Saving the
                // current GMT seconds as the last message time makes the next loadMessageStatus
                // compare against this moment. The dot is hidden first, so the check below passes
                // whenever callbacks is set and onToggle(false) is sent.
                if (NetworkUtil.checkNetwork(true) && isRegistered) {
                    settingsManager.saveLastMessageTime(DateUtils.currentGmtSeconds());
                    messageDot.setVisibility(View.GONE);
                    if (callbacks != null && messageDot.getVisibility() != View.VISIBLE) {
                        callbacks.onToggle(false);
                    }
                    startActivity(new Intent(context, AccountMessagesActivity.class));
                }
                break;
            case R.id.my_orders_text_view:// 我的订单
                openMyOrders();
                break;
            case R.id.my_coupon_text_view:// 我的优惠劵
                openMyCoupons();
                break;
            case R.id.change_password_text_view:// 更改密码
                openChangePassword();
                break;
            case R.id.currency_layout:// 更改币种
                openCurrencyPicker();
                break;
            case R.id.logout_button: {
                confirmLogout();
                break;
            }
            case R.id.more_information_about_account_button:// 更多信息
                if (ClickThrottle.isRapidClick()) {
                    return;
                }
                startActivity(new Intent(context, AboutActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.verbose(TAG, "onDetach()");
        // Mirrors the registration in initData using the same receiver instance, so broadcasts
        // stop reaching a detached fragment.
        BroadcastSender.getInstance().unregisterReceiver(context, receiver);
    }

    /**
     * Counts the favorites from the response: the literal "[]" gives 0, otherwise the result is
     * parsed as a JSON object and its number of keys is the count, e.g. {"a":..,"b":..} shows 2.
     * Parse failures, including a null result, are caught and leave the text unchanged, and the
     * error callback does nothing. loadUserInfo writes the same text view from fav_goods_num, so
     * whichever response lands last is shown.
     */
    private void loadFavoriteCount() {
        try {
            UserBusiness.getInstance().getMyFavorites(new ParsedResponseCallback<String>() {
                @Override
                public void dispatchResponse(String requestUrl, String tag, int status, String result) {
                    int length = 0;
                    Logger.verbose(TAG, "get my favorite succeed,result:" + result);
                    try {
                        if (!result.equals("[]")) {
                            JSONObject jsonObject = new JSONObject(result);
                            Iterator iterator = jsonObject.keys();
                            length = jsonObject.length();
                        }
                        favoriteCountTextView.setText(length + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onParsedError(String requestUrl, String tag, int status, String error, String result) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取没有评论的商品
     */
    public void loadNoReviewGoods() {
        // Expects a JSON object whose "goods" array is parsed by GoodsBean.parseList with its flag
        // true. A missing or empty array leaves the list empty, which hides the section; a
        // non-empty list shows it and installs a fresh adapter. If parseList returns null the
        // visibility is left as it was. Any error response hides the section. Called from
        // loadAccount and after a review broadcast.
        try {
            CommonBusinessUtil.getInstance().getNoReviewGoods(new ParsedResponseCallback<String>() {
                @Override
                public void dispatchResponse(String requestUrl, String tag, int status, String result) {
                    try {
                        Logger.verbose(TAG, "succeed to get no review goods data,result:" + result);
                        JSONObject jsonObject = new JSONObject(result);
                        int cur_page = jsonObject.optInt("cur_page");
                        int total_page = jsonObject.optInt("total_page");

                        JSONArray array = jsonObject.optJSONArray("goods");
                        List<GoodsBean> list = new ArrayList<GoodsBean>();
                        if (array != null && array.length() > 0) {
                            list = GoodsBean.parseList(array.toString(), true);
                        }
                        if (list != null) {
                            if (list.size() > 0) {
                                getMorePointsLayout.setVisibility(View.VISIBLE);
                                NoReviewGoodsAdapter noReviewGoodsAdapter = new NoReviewGoodsAdapter(context, list);
                                noReviewGoodsGallery.setAdapter(noReviewGoodsAdapter);
                                noReviewGoodsAdapter.notifyDataSetChanged();
                            } else {
                                getMorePointsLayout.setVisibility(View.GONE);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onParsedError(String requestUrl, String tag, int status, String error, String result) {
                    getMorePointsLayout.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 我的订单
     */
    private void openMyOrders() {
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        if (NetworkUtil.checkNetwork(true)) {
            startActivity(new Intent(context, MyOrdersActivity.class));
        }
    }

    private void openMyCoupons() {
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        if (NetworkUtil.checkNetwork(true)) {
            // Before opening coupons, tells callbacks to turn its indicator off, but only while
            // the unread-message dot is not showing.
            if (callbacks != null && messageDot.getVisibility() != View.VISIBLE) {
                callbacks.onToggle(false);
            }
            startActivity(new Intent(context, MyCouponActivity.class));
        }
    }

    /**
     * 收货地址
     */
    private void openShippingAddress() {
        // Unlike the other entries this one needs no network check; NORMAL in "SELECT_STATUS"
        // opens the address list in its ordinary mode, and CLEAR_TOP reuses an existing instance.
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        Intent intent = new Intent(context, AddressSelectionActivity.class);
        intent.putExtra("SELECT_STATUS", AddressSelectStatus.NORMAL);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 修改密码
     */
    private void openChangePassword() {
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        startActivity(new Intent(context, ChangePwdActivity.class));
    }

    /**
     * 切换币种
     */
    private void openCurrencyPicker() {
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        // Any failure reading or parsing the stored exchange JSON, such as an empty string or a
        // missing key, is caught here, so no dialog appears.
        try {
            String result = settingsManager.getExchangeResult();
            showCurrencyDialog(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects JSON of the form {"Rate":{name:rate,...},"currency":{name:value,...}} and lists only
     * the names present in both objects, in the iteration order of "Rate". Example: Rate has USD,
     * EUR, GBP and currency has USD, EUR, so the dialog offers USD and EUR. A missing "Rate" or
     * "currency" object throws JSONException to the caller.
     */
    protected void showCurrencyDialog(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        JSONObject rateObject = jsonObject.getJSONObject("Rate");
        JSONObject currencyObject = jsonObject.getJSONObject("currency");
        List<String> rateKeys = new ArrayList<String>();
        Iterator<String> rateIterator = rateObject.keys();
        while (rateIterator.hasNext()) {
            rateKeys.add(rateIterator.next());
        }

        List<String> currencyKeys = new ArrayList<String>();
        Iterator<String> currencyIterator = currencyObject.keys();
        while (currencyIterator.hasNext()) {
            currencyKeys.add(currencyIterator.next());
        }

        List<String> commonKeys = new ArrayList<String>();
        for (String key : rateKeys) {
            if (currencyKeys.contains(key)) {
                commonKeys.add(key);
            }
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle(R.string.select_currency);
        final String[] currencies = (String[]) commonKeys.toArray(new String[commonKeys.size()]);

        // The final array is captured by the listener, so the tapped index maps straight back to
        // the rate name passed to switchCurrency.
        ad.setItems(currencies, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int selectedIndex) {
                String rateName = currencies[selectedIndex];
                switchCurrency(rateName);
            }
        });
        ad.create().show();
    }

    /**
     * Applies the response only when "returnCode" is the string "1", copying "returnInfo" fields
     * onto the cached user, then drawing and saving it. "avaid_point" is read with getString, so a
     * missing value throws before anything is shown or saved. Without "user_other_info" the
     * message and favorite counts keep their earlier values. "is_validated" equal to 1 marks the
     * email verified; any other or missing value clears it. A non-null parsed "sign_point" is
     * broadcast through sendUserLoginGetPoints.
     */
    private void loadUserInfo() {
        try {
            UserBusiness.getInstance().getCurrentUserInfo(new ParsedResponseCallback<String>() {
                @Override
                public void dispatchResponse(String requestUrl, String tag, int status, String result) {
                    Logger.verbose(TAG, "get_users_info Success,result:" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if ("1".equals(jsonObject.getString("returnCode"))) {

                            JSONObject userInfoObject = jsonObject.getJSONObject("returnInfo");
                            // Mutates the presenter's cached user in place and then saves it, so
                            // later getUser calls see these values.
                            UserBean user = userManager.getUser();

                            user.setSex(userInfoObject.optInt("sex"));
                            user.setNickName(userInfoObject.optString("firstname"));
                            user.setPhone(userInfoObject.optString("phone"));
                            user.setEmail(userInfoObject.optString("email"));
                            user.setAvatar(userInfoObject.optString("avatar"));
                            user.setEncryptEmail(userInfoObject.optString("encrypt_email"));
                            user.setPoints(userInfoObject.getString("avaid_point"));

                            if (userInfoObject.has("user_other_info")) {
                                JSONObject userOtherInfo = userInfoObject.getJSONObject("user_other_info");
                                user.setMessageNum(userOtherInfo.getString("msg_num"));
                                user.setFavoriteGoodsNum(userOtherInfo.getString("fav_goods_num"));
                            }

                            boolean isValidated = userInfoObject.optInt("is_validated") == 1;
                            user.setValidated(isValidated);
                            showUserInfo(user);

                            userManager.saveUser(user);

                            SignPointBean data = SignPointBean.fromJsonReflective(jsonObject.optJSONObject("sign_point"), true);
                            if (data != null) {
                                BroadcastSender.getInstance().sendUserLoginGetPoints(context, data);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onParsedError(String requestUrl, String tag, int status, String error, String result) {
                    Logger.verbose(TAG, "get_users_info Failure,result:" + result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The avatar is requested only when its URL is non-blank and the user is logged in; otherwise
     * the image view keeps whatever it already showed. The count labels take the user's stored
     * strings as they are.
     */
    private void showUserInfo(UserBean data) {
        final String avatarUrl = data.getAvatar();
        // 加载头像
        if (!StringUtils.isBlank(avatarUrl) && isLoggedIn()) {
            ImageLoader.getInstance().displayImage(avatarUrl, headImageView, headImageOptions);
        }

        // 加载昵称
        String nickname = data.getNickName();

        nicknameTextView.setText(nickname);
        favoriteCountTextView.setText(data.getFavoriteGoodsNum());
        messageCountTextView.setText(data.getMessageNum());
        myPointsTextView.setText(data.getPoints());

        // 邮箱
        if (data.isValidated()) {
            verifyEmailImageView.setImageResource(R.drawable.email_v_hover);
            verifyEmailImageView.setOnClickListener(null);
        } else {
            verifyEmailImageView.setImageResource(R.drawable.email_v_normal);
            verifyEmailImageView.setOnClickListener(this);
        }
    }

    /**
     * Looks up the rate name in the stored exchange JSON: the rate defaults to 1.0 when missing or
     * not numeric, while a missing "currency" entry throws, is caught, and skips both the save and
     * the broadcast. Example: Rate {"EUR":0.92} and currency {"EUR":s} give the label "EUR s" and
     * ExchangeBean(s, 0.92, "EUR"). When the stored JSON is blank, nothing is saved but the
     * modify-currency broadcast is still sent.
     */
    public void switchCurrency(String rateName) {
        try {
            String result = settingsManager.getExchangeResult();
            if (!StringUtils.isBlank(result)) {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject rateObject = jsonObject.getJSONObject("Rate");
                JSONObject currencyObject = jsonObject.getJSONObject("currency");
                double currencyRate = rateObject.optDouble(rateName, 1.0);
                String currencyCode = currencyObject.getString(rateName);
                Logger.verbose(TAG, "rateName:" + rateName + ",rateValue:" + currencyRate + ",currencyValue:" + currencyCode);

                currencyTextView.setText(rateName + " " + currencyCode);
                ExchangeBean data = new ExchangeBean(currencyCode, currencyRate, rateName);
                settingsManager.saveExchange(data);
            }
            BroadcastSender.getInstance().sendModifyCurrency(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from the receiver's goods-info action; the extra key here is lowercase "goods_id",
     * unlike the "GOODS_ID" used for the review screen.
     */
    public void openGoodsDetail(String goodsId) {
        if (NetworkUtil.checkNetwork(true)) {
            Intent intent = new Intent(context, GoodsDetailActivity.class);
            intent.putExtra("goods_id", goodsId);
            startActivity(intent);
        }
    }


    /**
     * On confirm, signs out of LoginManager's session and reads the token before saveLoginState is
     * called; the cart delete uses that token as its user_id value. The rest runs only when
     * saveLoginState returns true: local cart rows are removed, the currency is reset to "USD",
     * which saves and broadcasts like a manual pick, and the labels, logout broadcast and push
     * session are reset. Cancel only dismisses the dialog.
     */
    private void confirmLogout() {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setMessage(R.string.logout_title);
        ad.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                LoginManager.getInstance().logOut();
                String userId = userManager.getToken();
                if (userManager.saveLoginState(true)) {
                    int rows = context.getContentResolver().delete(CartUri.CONTENT_URI, "user_id=?",
                            new String[]{userId});
                    Logger.verbose(TAG, "用户注销后，本地购物车商品全部清空，受影响行数:" + rows);
                    switchCurrency("USD");
                    nicknameTextView.setText("");
                    favoriteCountTextView.setText("0");
                    myPointsTextView.setText("0");
                    messageCountTextView.setText("0");
                    BroadcastSender.getInstance().sendLogOut(context);
                    CloudPushUtil.logOut();
                }
            }
        });
        ad.setNegativeButton(R.string.dialog_cancel, null);
        ad.create().show();
    }

    /**
     * 验证邮箱
     */
    private void verifyEmail() {
        Logger.verbose(TAG, "verify_email()");
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle(R.string.email_validation);
        String message1 = String.format(getString(R.string.verify_email_message1), userManager.getUserEmail());
        ad.setMessage(message1);
        ad.setPositiveButton(R.string.dialog_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    showLoading();
                    String userEmail = userManager.getUserEmail();
                    UserBusiness.getInstance().verifyEmail(userEmail, new ParsedResponseCallback<String>() {
                        @Override
                        public void dispatchResponse(String requestUrl, String tag, int status, String result) {
                            Logger.verbose(TAG, result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String msg = jsonObject.getString("msg");
                                if (jsonObject.getBoolean("status")) {
                                    hideLoading();
                                    AlertDialog.Builder ad = new AlertDialog.Builder(context);
                                    ad.setTitle(R.string.email_validation);
                                    String message2 = String.format(getString(R.string.verify_email_message2), userManager.getUserEmail());
                                    ad.setMessage(message2);
                                    ad.setPositiveButton(getString(R.string.dialog_ok), null);
                                    ad.create().show();
                                } else {
                                    hideLoading();
                                    AlertDialog.Builder ad = new AlertDialog.Builder(context);
                                    ad.setMessage(msg);
                                    ad.setPositiveButton(getString(R.string.dialog_ok), null);
                                    ad.create().show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onParsedError(String requestUrl, String tag, int status, String error, String result) {
                            hideLoading();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ad.setNegativeButton(R.string.dialog_cancel, null);
        ad.create().show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.verbose(TAG, "onHiddenChanged：" + hidden);
        if (!hidden) {
            EcommerceTracker.getInstance().trackScreenView(this.context, getResources().getString(R.string.screen_name_account), (String) null);
        }
    }

    /**
     * Maps each registered action to a reload or navigation step; any other action falls through
     * all branches and is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.verbose(TAG, "接收到广播,action:" + action);
            if (action.equals("com.valvato.app.rosewholesale.action.ACTION_GET_MULTIPLE_GOODS_INFO")) {
                String goodsId = intent.getStringExtra("goods_id");
                openGoodsDetail(goodsId);
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_GET_MY_FAVORITES")) {
                // 刷新我的收藏
                loadFavoriteCount();
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_REVIEW_GOODS")) {
                // 评论后，刷新
                loadNoReviewGoods();
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")) {
                // Network failures arrive as a broadcast, which also hides the indicator shown by
                // the email verification request.
                hideLoading();
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_LOGIN_SUCCEED")) {// 登录成功
                loadAccount();

            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_UPDATE_USER_INFO")) {// 更新用户信息
                loadUserInfo();
            }
        }
    };

    /**
     * Skipped when logged out. Sends the token and the last-message time; a response body of
     * exactly "1" shows the dot and calls onToggle(true), and anything else hides the dot without
     * calling onToggle. Error responses and thrown exceptions are ignored.
     */
    public void loadMessageStatus() {
        if (!isLoggedIn()) {
            return;
        }
        unreadCheckToken = settingsManager.getLastMessageTime();
        try {
            UserBusiness.getInstance().getUserMsgTip(userManager.getToken(), unreadCheckToken, new ParsedResponseCallback<String>() {
                @Override
                public void dispatchResponse(String requestUrl, String tag, int status, String result) {
                    if ("1".equals(result)) {
                        // 有未读消息
                        messageDot.setVisibility(View.VISIBLE);
                        if (callbacks != null) {
                            callbacks.onToggle(true);
                        }
                    } else {
                        // 没有未读消息
                        messageDot.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onParsedError(String requestUrl, String tag, int status, String error, String result) {

                }
            });
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Runs from initView and after a login broadcast, and does nothing when logged out. The
     * free-points label follows the sign-in setting; the four requests then run independently, and
     * their callbacks may arrive in any order.
     */
    public void loadAccount() {
        if (!isLoggedIn()) {
            return;
        }
        if (settingsManager.isOpenSignIn()) {
            freePointsTextView.setVisibility(View.VISIBLE);
        } else {
            freePointsTextView.setVisibility(View.GONE);
        }
        Logger.verbose(TAG, "load_account()");
        loadUserInfo();
        loadNoReviewGoods();
        loadMessageStatus();
        loadFavoriteCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.verbose(TAG, ">>>>>>>>>>>>>>>>account fragment<<<<<<<<<<<<<<<");
        if (requestCode == 0) {
            Logger.verbose(TAG, ">>>>>>>>>>>>>>>>account fragment1111111111111<<<<<<<<<<<<<<<");
            if (resultCode == Activity.RESULT_OK) {
                if (callbacks != null) {
                    callbacks.onIndexChanged(2);
                }
            }
        }
    }
}
