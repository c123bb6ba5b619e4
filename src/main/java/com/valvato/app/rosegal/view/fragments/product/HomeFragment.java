/*
 * Shows a home screen of products in a staggered grid whose header holds a rotating banner
 * carousel, both fed by one paged home-page request, plus a sign-in points popup driven by
 * broadcasts. initData registers the broadcast receiver, initView builds the views through
 * setupContent and requests the first page, and scrolling to the end calls loadMore for the next
 * page. requestHomePage parses banners and goods in its success callback. When a request that
 * isn't a load-more fails, it replays the cached first-page JSON through that same callback. The
 * carousel runs on messageHandler messages (0 hide, 1 rebuild, 2 advance, 3 wait for layout) plus
 * a one-second Timer that counts down timed banners. These paths share the page index, the
 * requesting flag, the banner list and the top-bar animation flags, and onDetach drops every
 * pending message and unregisters the receiver.
 */
package com.valvato.app.rosegal.view.fragments.product;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.c.log.Logger;
import com.facebook.appevents.AppEventsLogger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.RosegalApplication;
import com.valvato.app.rosegal.adapters.home.GoodsGridAdapter;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.bean.product.BannerBean;
import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.bean.system.SignPointBean;
import com.valvato.app.rosegal.presenter.SystemPresenter;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.ClickThrottle;
import com.valvato.app.rosegal.util.CommonBusinessUtil;
import com.valvato.app.rosegal.util.DeepLinkHandler;
import com.valvato.app.rosegal.util.PreferenceStorage;
import com.valvato.app.rosegal.util.convert.TypeConverter;
import com.valvato.app.rosegal.view.activity.account.LoginActivity;
import com.valvato.app.rosegal.view.activity.account.MyFreePointsActivity;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.app.rosegal.view.widget.MResizableView;
import com.valvato.app.rosegal.view.widget.Toaster;
import com.valvato.app.rosegal.view.widget.staggeredGridView.StaggeredGridView;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;
import com.valvato.library.util.ResourceUtil;
import com.valvato.library.util.ScreenUtil;
import com.google.android.gms.analytics.ecommerce.Promotion;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;
import com.lib.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页片段
 */
public class HomeFragment extends BaseFragment {
    /**
     * Content view passed to initView; showPopupWindow anchors the sign-in popup to it, so the
     * popup can only be shown once initView has run.
     */
    private View rootView;
    /**
     * Request mode that appends the returned goods to the adapter; loadMore passes it, and a
     * failure in this mode steps page back and never falls back to the cached JSON.
     */
    private final int loadMoreMode = 2;
    /**
     * Request mode that replaces the adapter's goods with the returned page. Both modes are
     * constant ints, so they can serve as case labels in the success callback's switch.
     */
    private final int refreshMode = 1;
    private StaggeredGridView gridView = null;
    private GoodsGridAdapter productAdapter = null;
    /**
     * One-based index of the last page asked for. loadMore increments it before requesting, a
     * failed load-more decrements it again, and the retry button and reload reset it to 1.
     */
    private int page = 1;
    private int pageSize = 20;// 每页条数
    private LinearLayout bannerLayout;// banner布局
    private ViewPager bannerPager;// 图片轮播器
    private LinearLayout dotsLayout;// 小圆点布局，存放底部那些小圆点
    private int screenWidth = 0;
    private Toaster messageView;// 消息提示
    private View emptyView;// 内容空视图
    private Button refreshButton;// 重新刷新按钮
    private View loadingLayout;
    private View refreshLayout;

    private View headerView;// 头部视图
    /**
     * Banners currently in the carousel. Each successful response replaces it with a new list, the
     * Timer removes expired entries from it, and message 1 builds the pager pages from it.
     */
    private ArrayList<BannerBean> banners = new ArrayList<BannerBean>();

    private MResizableView listBackground; // BANNER背景

    /**
     * True from setupContent until onDetach; item clicks and isFragmentActive check it, so clicks
     * arriving after detach do nothing.
     */
    private boolean viewCreated = false; // 标志是否创建过视图
    /**
     * True while a home-page request is in flight, and both callbacks clear it. loadMore skips
     * while it is set, so at most one load-more runs at a time and page is not incremented twice.
     */
    private boolean requesting = false; // 请求数据中

    private View topBarLayout;

    private boolean visible = false;

    /**
     * Countdown timer for timed banners, null when not running. startBannerTimer creates one only
     * when this is null, and stopBannerTimer cancels it and sets it back to null.
     */
    private Timer bannerTimer;

    /**
     * True while either top-bar fade animation runs; hideTopBar and showTopBar return without
     * acting while it is set.
     */
    boolean animating = false;
    /**
     * True only during the fade-in; showTopBarFully returns while it is set, so reaching the
     * bottom does not restart a fade-in already under way.
     */
    boolean fadingIn = false;

    private FrameLayout goodsDetailLayout; // 详情布局
    private ImageView scrollTopImage; // 点击滚动到顶部图标
    private Animation fadeOutAnimation, fadeInAnimation;

    private SystemPresenter currencyManager; // 汇率管理器
    /**
     * Read from currencyManager in setupContent and again on each currency-change broadcast, then
     * handed to the adapter for price display.
     */
    private double currencyRate; // 汇率
    private String currencyCode;

    /**
     * Handles the six actions registered in initData by comparing the action string. The popup
     * branches create the sign-in popup on first use and never show it while it is already
     * showing.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.verbose("HomeFragment", "接收到广播,action:" + action);
            // Rate and symbol are reread and the grid redrawn, so prices already on screen switch
            // to the new currency; the adapter is skipped while it is still null.
            if (action.equals("com.valvato.app.rosewholesale.action.ACTION_MODIFY_CURRENCY")) {// 监听汇率变化
                currencyRate = currencyManager.getExchangeRate();
                currencyCode = currencyManager.getCurrencySymbol();

                if (productAdapter != null) {
                    productAdapter.setExchangeRate(currencyRate);
                    productAdapter.setCurrency(currencyCode);
                    productAdapter.notifyDataSetChanged();
                }
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_SPLASH_END")) {
                try {
                    // Requests the current page in refresh mode, so the loaded list is replaced
                    // rather than appended.
                    requestHomePage(pageSize, page, refreshMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_HOME_REMARKETING")) {// 首页开始上报点
                Logger.verbose("Remarketing", ">>>>>>>>>>>>>ACTION_HOME_REMARKETING<<<<<<<<<<<<<");
                // The page type is the home navigation label lowercased; the other fields are
                // passed empty or null.
                String pageType = getString(R.string.navigation_home).toLowerCase();
                AppUtil.getInstance().sendRemarketing(context, pageType, "", "", null, "");
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_DEEP_LINK_PRODUCT")) {

            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_OPEN_SIGN_IN")) { // 打开签到弹框
                // 判断是否开启关闭签到功能
                if (currencyManager.isShowSignInPopup()) {
                    // 判断创建弹框
                    if (signInPopup == null)
                        createPopupWindow();
                    // Here the popup is shown only to a logged-out user, with the login prompt; a
                    // logged-in user gets it through the login-points action instead.
                    if (signInPopup != null && !signInPopup.isShowing()) {
                        if (!isLoggedIn()) {
                            showNoLoginContent();
                        }
                    }
                }
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_USER_LOGIN_GET_POINTS")) {// 登录成功增加积分
                Logger.verbose("user_login_get_points>>>fragmentIsVisible:" + visible);
                // 判断是否开启关闭签到功能
                if (currencyManager.isShowSignInPopup()) {
                    boolean isOpenSigin = currencyManager.isOpenSignIn();
                    SignPointBean signPointBean = intent.getParcelableExtra("sign_point_bean");
                    Logger.verbose("user_login_get_points>>>isOpenSigin:" + isOpenSigin + " signPointBean:" + signPointBean + " isLogin:" + isLoggedIn());
                    // The points popup needs the feature flag, an open sign-in, a logged-in user
                    // and a bean with nonzero points; a bean missing from the intent or with 0
                    // points shows nothing.
                    if (isOpenSigin) {
                        // 判断创建弹框
                        if (signInPopup == null)
                            createPopupWindow();
                        if (signInPopup != null && !signInPopup.isShowing()) {
                            if (isLoggedIn()) {
                                if (signPointBean != null && signPointBean.getPoints() != 0)
                                    showSignInContent(signPointBean);
                            }
                        }
                    }
                }
            } else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_HOME_REMARKETING")) {
                reportHomeRemarketing();
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the fragment. Message 0 hides the banner area, 1 rebuilds the pages at arg1, 2
     * advances one page and 3 polls until the pager is laid out; onDestroy and onDetach remove
     * these.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The Timer is stopped before the hide animation starts, so no further
                    // countdown tick posts messages while the banner area is going away.
                    stopBannerTimer();
                    Animation disappearAnimation = AnimationUtils.loadAnimation(context,
                            R.anim.animation_center_all_around_end);
                    disappearAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hiding waits for the animation's end, so the banner area stays
                            // visible while it animates out.
                            hideBannerLayout();
                        }
                    });
                    scrollerLayout.startAnimation(disappearAnimation);

                    break;

                case 1:
                    // A rebuild message may arrive after the list has emptied; with no banners
                    // nothing is built and the pager is left as it was.
                    if (banners != null && banners.size() > 0)
                        showBanners(banners, msg.arg1);

                    break;

                case 2:

                    advanceBanner();
                    break;

                case 3:
                    waitForBannerLayout();
                    break;
            }
        }
    };

    @Override
    protected String getLogTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initData() {
        super.initData();
        // Presenters are created before the receiver is registered because the currency and
        // sign-in branches read currencyManager as soon as a broadcast arrives.
        pointsHelper = new UserPresenter();
        currencyManager = new SystemPresenter();
        // resetFilter clears actions left on the shared sender before these six are added; the
        // same receiver is unregistered in onDetach.
        BroadcastSender.getInstance()
                .resetFilter()
                .addAction("com.valvato.app.rosewholesale.action.ACTION_MODIFY_CURRENCY")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_SPLASH_END")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_HOME_REMARKETING")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_DEEP_LINK_PRODUCT")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_OPEN_SIGN_IN")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_USER_LOGIN_GET_POINTS")
                .registerReceiver(context, actionReceiver);
    }

    @Override
    public boolean isAutoLoad() {
        // Returns false; the first request instead comes from loadFirstPage at the end of
        // initView.
        return false;
    }

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        super.initView(contentView, savedInstanceState);
        rootView = contentView;
        // setupContent must run first: requestHomePage reads gridView, loadingLayout and
        // refreshLayout, which it assigns.
        setupContent(contentView);
        loadFirstPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.verbose("HomeFragment", "onResume");
    }

    private void loadFirstPage() {
        // Uses the page field, which is still 1 on the first call, in refresh mode.
        requestHomePage(pageSize, page, refreshMode);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the hide (0) and layout-poll (3) messages, then stopBannerTimer and
        // cancelBannerSwitch stop the countdown and the pending advance (2); a queued rebuild (1)
        // is left for onDetach to remove.
        if (null != messageHandler) {
            messageHandler.removeMessages(0);
            messageHandler.removeMessages(3);
        }

        stopBannerTimer();

        cancelBannerSwitch();

        Logger.verbose("HomeFragment", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.verbose("HomeFragment", "onDetach()");
        // Cleared so item clicks and isFragmentActive reject work arriving after detach.
        viewCreated = false;
        // Clears every pending handler message and unregisters the receiver set up in initData.
        // After this, no broadcast or delayed message reaches the fragment.
        messageHandler.removeCallbacksAndMessages(null);
        BroadcastSender.getInstance().unregisterReceiver(context, actionReceiver);
    }

    // #"已签到"弹框#
    private UserPresenter pointsHelper;// 获取秘文的类
    private RelativeLayout popupBaseLayout;
    private ImageView noLoginImageView;
    private PopupWindow signInPopup;
    private ImageView closeImageView;
    private ImageView closeImageView2;
    private RelativeLayout contentLayout;
    private LinearLayout noLoginLayout;
    private RelativeLayout loginLayout;
    private LinearLayout loginNormalLayout;
    private TextView loginPointsText; // 显示当前获取积分
    private TextView loginDescriptionText; // 显示底部描述文字
    private LinearLayout christmasLayout;
    private TextView christmasPointsText; // 显示当前获取积分
    private TextView christmasExtraText; // 显示额外的积分
    private TextView christmasDescriptionText; // 显示底部描述文字

    /**
     * Looks up every popup view by id in the inflated popup layout; createPopupWindow calls it for
     * each layout it inflates, so these fields point at the views of the latest popup.
     */
    private void bindViews(View contentView) {
        popupBaseLayout = (RelativeLayout) contentView
                .findViewById(R.id.popup_window_base_view);
        noLoginImageView = (ImageView) contentView
                .findViewById(R.id.popup_window_content_no_login_image_view);
        closeImageView = (ImageView) contentView
                .findViewById(R.id.popup_window_colose_image_view);
        closeImageView2 = (ImageView) contentView
                .findViewById(R.id.popup_window_colose_image_view2);
        contentLayout = (RelativeLayout) contentView
                .findViewById(R.id.popup_window_content_layout);
        noLoginLayout = (LinearLayout) contentView
                .findViewById(R.id.popup_window_content_no_login_layout);
        loginLayout = (RelativeLayout) contentView
                .findViewById(R.id.popup_window_content_login_layout);
        loginNormalLayout = (LinearLayout) contentView
                .findViewById(R.id.popup_window_content_login_normal_layout);
        loginPointsText = (TextView) contentView
                .findViewById(R.id.popup_window_content_login_normal_points_text_view);
        loginDescriptionText = (TextView) contentView
                .findViewById(R.id.popup_window_content_login_normal_description_text_view);

        christmasLayout = (LinearLayout) contentView
                .findViewById(R.id.popup_window_content_login_christmas_layout);
        christmasPointsText = (TextView) contentView
                .findViewById(R.id.popup_window_content_login_christmas_points_text_view);
        christmasExtraText = (TextView) contentView
                .findViewById(R.id.popup_window_content_login_christmas_description_extra_text_view);
        christmasDescriptionText = (TextView) contentView
                .findViewById(R.id.popup_window_content_login_christmas_description_text_view);

    }

    /**
     * Inflates the popup layout, wires the two close icons to dismiss and the content area and
     * no-login image to openPointsOrLogin, then wraps it in a PopupWindow. The width stays
     * wrap-content here and is set in showPopupWindow just before showing.
     */
    private void createPopupWindow() {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.popup_wind_sign_in_send_points, null);

        bindViews(contentView);
        if (closeImageView != null) {
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (signInPopup != null && signInPopup.isShowing()) {
                        signInPopup.dismiss();
                    }

                }
            });
        }

        if (contentLayout != null) {
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPointsOrLogin();
                }
            });
        }

        if (noLoginImageView != null) {
            noLoginImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPointsOrLogin();
                }
            });
        }

        if (closeImageView2 != null) {
            closeImageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (signInPopup != null && signInPopup.isShowing()) {
                        signInPopup.dismiss();
                    }
                }
            });
        }
        signInPopup = new PopupWindow(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        signInPopup.setContentView(contentView);
        // Outside-touchable and focusable together with a background drawable let a tap outside
        // the popup or the back key dismiss it.
        signInPopup.setOutsideTouchable(true);
        signInPopup.setFocusable(true);
        signInPopup.setBackgroundDrawable(new PaintDrawable());
        signInPopup
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Restores full window alpha, undoing the 0.5 dim applied in
                        // showPopupWindow, whichever way the popup is dismissed.
                        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                        lp.alpha = 1f;
                        getActivity().getWindow().setAttributes(lp);
                    }
                });

    }

    private void openPointsOrLogin() {
        // The popup is dismissed first, so it is gone whether the tap leads to the points page or
        // to login.
        if (signInPopup != null && signInPopup.isShowing()) {
            signInPopup.dismiss();
        }

        if (isLoggedIn()) {// 已经登录
            // ClickThrottle drops rapid repeat taps, so the points page is not opened twice.
            if (!ClickThrottle.isRapidClick()) {
                Intent intent = new Intent(context, MyFreePointsActivity.class);
                // The encrypted email string is passed on as the page URL under WEB_VIEW_URL,
                // together with the points-page title.
                String pointsUrl = "" + pointsHelper.getEncryptEmail();

                intent.putExtra("WEB_VIEW_TITLE", ResourceUtil.getString(R.string.my_free_points_fragment_title));
                intent.putExtra("WEB_VIEW_URL", pointsUrl);
                startActivity(intent);
            }
        } else {
            Intent loginIntent = new Intent(context,
                    LoginActivity.class);
            loginIntent
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Login is started for result with loginRequestCode (11); onActivityResult only logs
            // that result, and the popup is not shown again from there.
            startActivityForResult(loginIntent, loginRequestCode);
        }
    }

    // 显示已经登录的内容
    private void showSignInContent(SignPointBean bean) {
        // 取消渐变
        popupBaseLayout.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The login layout replaces the login prompt; the white background set just above is
        // replaced again by the drawable of whichever branch runs below.
        noLoginLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        // Type 1 selects the Christmas layout and its background; any other value uses the normal
        // layout.
        boolean isChristmas = bean.getType() == 1 ? true : false;// 1为圣诞

        if (isChristmas) {
            christmasLayout.setVisibility(View.VISIBLE);
            loginNormalLayout.setVisibility(View.GONE);
            popupBaseLayout.setBackgroundResource(R.drawable.popup_window_sign_in_christmas_bg);
            // Descriptions are rendered as HTML; the points are shown as a plain decimal number.
            christmasExtraText.setText(Html.fromHtml(bean.getExtraDescription()));
            christmasDescriptionText.setText(Html.fromHtml(bean.getDescription()));
            christmasPointsText.setText(bean.getPoints() + "");
        } else {// 普通签到
            christmasLayout.setVisibility(View.GONE);
            loginNormalLayout.setVisibility(View.VISIBLE);
            popupBaseLayout.setBackgroundResource(R.drawable.popup_window_sign_in_normal_bg);
            loginPointsText.setText(bean.getPoints() + "");
            loginDescriptionText.setText(Html.fromHtml(bean.getDescription()));
        }

        showPopupWindow();
    }

    // 显示未登录时需要显示内容
    private void showNoLoginContent() {
        // 取消渐变
        popupBaseLayout.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // Shows only the login prompt; tapping it or its image goes to openPointsOrLogin, which
        // starts login.
        noLoginLayout.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);

        showPopupWindow();
    }

    /**
     * Width is the screen's short side minus 60 dp: on a 1080-pixel short side at density 3, 60 dp
     * is 180 px, giving 900 px. The window behind is dimmed to alpha 0.5 until the dismiss
     * listener restores it, and the popup is centered over rootView.
     */
    private void showPopupWindow() {
        // 设置弹框宽度为屏幕短边长度减60dp
        int width = com.valvato.app.rosegal.util.ScreenUtil.getShortSide()
                - AppUtil.dpToPxFromApp(60);
        signInPopup.setWidth(width);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        signInPopup.showAtLocation(rootView, Gravity.CENTER
                | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // 初始化主要内容
    private void setupContent(View contentView) {
        // Set first, so isFragmentActive already passes for clicks on the views built below.
        viewCreated = true;
        messageView = new Toaster(context);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        Logger.verbose("BuildConfig.DEBUG:false,buildType:正式环境");
        if (!"正式环境".equals("正式环境")) {
            TextView netEnvironment = (TextView) contentView.findViewById(R.id.app_net_enviroment);
            netEnvironment.setVisibility(View.VISIBLE);
            netEnvironment.setText("(正式环境 " + screenWidth + "x" + dm.heightPixels + " " + dm.density + ")");
        }

        goodsDetailLayout = (FrameLayout) contentView.findViewById(R.id.goods_detail_layout);

        // Read before the adapter is built below, so its first prices use the current rate and
        // symbol.
        currencyRate = currencyManager.getExchangeRate();
        currencyCode = currencyManager.getCurrencySymbol();

        // 点击回到顶部
        scrollTopImage = (ImageView) contentView.findViewById(R.id.listview_scroll_top);
        scrollTopImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFragmentActive()) {
                    // The header's Y translation is reset and the grid scrolled to the top;
                    // showTopBar shows the scroll-top button, and the call after it hides the
                    // button again since the list is now at the top.
                    ViewHelper.setTranslationY(headerLayout, 0);
                    gridView.scrollToTop();
                    showTopBar(true);
                    hideScrollTopButton();
                }
            }
        });

        gridView = (StaggeredGridView) contentView.findViewById(R.id.list);


        // createHeaderView also assigns headerLayout, scrollerLayout, listBackground,
        // bannerLayout, bannerPager, dotsLayout and freeShippingImage, which the banner methods
        // use later.
        headerView = createHeaderView();

        // The loading footer sits below the goods; header and footer are both added before
        // setAdapter is called.
        loadingFooterView = LayoutInflater.from(context).inflate(R.layout.progress_loading_view, null);
        gridView.addHeaderView(headerView);
        gridView.addFooterView(loadingFooterView);
        gridView.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        gridView.setOnScrollChangedListener(new StaggeredGridView.OnScrollChangedListener() {


            @Override
            public void onScrollStateChanged(int state) {
                // State 1 (dragging) fades the bar out, 2 (reached top) fades it in, 3 (reached
                // bottom) shows it fully and hides the scroll-top button; other values do nothing.
                switch (state) {
                    case 1://拖动中
                        hideTopBar();
                        break;

                    case 2://到达顶部
                        showTopBar(true);
                        break;

                    case 3://到达底部
                        showTopBarFully();
                        hideScrollTopButton();

                        if (headerLayout != null && gridView.getHeaderViewsCount() > 0) {
                        }
                        break;

                }
            }

            @Override
            public void onScrollPosition(int position) {
            }

            @Override
            public void onScrollIdle(int scrollState) {
                // Adapter image loading is switched on only when the scroll state is 0 and off for
                // every other state.
                productAdapter.setLoadImages(scrollState == 0);
            }
        });

        productAdapter = new GoodsGridAdapter(context, false, new GoodsGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks after onDetach are ignored. The product report is sent with the current
                // page field, which is the last page requested rather than the page the item came
                // from.
                if (viewCreated) {
                    GoodsBean bean = productAdapter.getGoods(position);
                    if (bean != null) {
                        Intent intent = new Intent(context, GoodsDetailActivity.class);
                        intent.putExtra("goods_bean", bean);
                        startActivity(intent);
                        AppUtil.getInstance().reportProduct(context, bean, page, context.getString(R.string.screen_name_main));
                    }
                }
            }
        });
        productAdapter.setCurrency(currencyCode);
        productAdapter.setExchangeRate(TypeConverter.asDouble(currencyRate, 1.0));

        gridView.setAdapter(productAdapter);

        emptyView = contentView.findViewById(R.id.empty_view);
        loadingLayout = emptyView.findViewById(R.id.loading_data_layout);
        refreshLayout = emptyView.findViewById(R.id.click_to_refresh_layout);


        refreshButton = (Button) refreshLayout.findViewById(R.id.click_to_refresh_button);
        refreshButton.setOnClickListener(new RetryClickListener());

        // The grid stays hidden behind the empty view until a response with goods calls
        // setEmptyVisible(false).
        setEmptyVisible(true);

        topBarLayout = (View) contentView.findViewById(R.id.home_fragment_top_bar_layout); // 应用顶部条

        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.animation_controller_fade_in);
        // Fade-in sets both flags at its start and makes the bar VISIBLE only at its end, clearing
        // both.
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                animating = true;
                fadingIn = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                topBarLayout.setVisibility(View.VISIBLE);
                animating = false;
                fadingIn = false;
            }
        });

        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.animation_controller_fade_out);
        // Fade-out sets only animating, so showTopBarFully can still restart a fade-in over it;
        // the bar becomes GONE at its end.
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                topBarLayout.setVisibility(View.GONE);
                animating = false;
            }
        });

        // One shared fade used for the dots, the banner pager and each banner image once it has
        // loaded.
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_show_slow);

        // Logs an app event named by the lowercased home navigation label each time the content is
        // set up.
        AppEventsLogger.newLogger(context).logEvent(getString(R.string.navigation_home).toLowerCase());
    }

    private Animation showAnimation;
    private RelativeLayout scrollerLayout;
    private View headerLayout; // 头部容器
    private View loadingFooterView; // 尾部容器

    /**
     * 隐藏Banner(免邮编)
     */
    private void hideBannerLayout() {
        // Keeps the same x110 top padding as showBannerLayout, hides the carousel and its
        // background, and sizes the free-shipping image with the smaller x10 top padding on
        // bannerLayout.
        gridView.setPadding(0, ResourceUtil.getDimensionPixelSize(R.dimen.x110), 0, 0);
        scrollerLayout.setVisibility(View.GONE);
        listBackground.setVisibility(View.GONE);
        adjustBannerSize(false);
    }

    /**
     * 显示Banner(免邮编)
     */
    private void showBannerLayout() {
        // Reverses hideBannerLayout's visibility changes; the free-shipping image is sized later
        // by showBanners.
        scrollerLayout.setVisibility(View.VISIBLE);
        listBackground.setVisibility(View.VISIBLE);
        gridView.setPadding(0, ResourceUtil.getDimensionPixelSize(R.dimen.x110), 0, 0);
    }

    /**
     * 隐藏顶部导航栏
     */
    private void hideTopBar() {
        // Skips while any top-bar animation runs or the bar is already hidden; otherwise it fades
        // the bar out, reports the hidden state through callbacks.onStateChanged(false, true,
        // false) and hides the scroll-top button.
        if (!animating &&
                topBarLayout.getVisibility() == View.VISIBLE) {
            topBarLayout.startAnimation(fadeOutAnimation);
            callbacks.onStateChanged(false, true, false);
            hideScrollTopButton();
        }
    }

    /**
     * 现实顶部导航栏
     */
    private void showTopBar(boolean needAnimate) {
        // Returns during any top-bar animation; otherwise shows the scroll-top button and fades
        // the bar in only if it is GONE, passing needAnimate on to callbacks.
        if (animating) {
            return;
        }

        showScrollTopButton();

        if (topBarLayout.getVisibility() == View.GONE) {
            topBarLayout.startAnimation(fadeInAnimation);
            callbacks.onStateChanged(true, needAnimate, false);
        }
    }

    /**
     * 在底部显示顶部导航栏
     */
    private void showTopBarFully() {
        // Unlike showTopBar, this runs during a fade-out and restarts the fade-in over it; it is
        // skipped only during a fade-in. It also fades in whenever the bar is not VISIBLE, and
        // reports (true, true, true).
        if (fadingIn) {
            return;
        }

        // 显示返回顶部按钮
        showScrollTopButton();

        if (animating || topBarLayout.getVisibility() != View.VISIBLE) {
            topBarLayout.startAnimation(fadeInAnimation);
            callbacks.onStateChanged(true, true, true);
        }
    }

    /**
     * 隐藏返回顶部按钮
     */
    private void hideScrollTopButton() {
        if (scrollTopImage != null && scrollTopImage.getVisibility() != View.GONE) {
            scrollTopImage.setVisibility(View.GONE);
        }
    }

    /**
     * 显示返回顶部按钮
     */
    private void showScrollTopButton() {
        if (scrollTopImage != null && scrollTopImage.getVisibility() != View.VISIBLE) {
            scrollTopImage.setVisibility(View.VISIBLE);
        }
    }

    // 调整BANNER尺寸
    private void adjustBannerSize(boolean addPadding) {
        // Width is the screen width minus the x120 dimension and height is width times 0.0631068,
        // truncated: a 960-pixel width gives 60. Only the false call also sets bannerLayout's top
        // padding to x10; the true call from showBanners leaves padding as it is.
        if (!addPadding) bannerLayout.setPadding(0, ResourceUtil.getDimensionPixelSize(R.dimen.x10), 0, 0);

        int freeBannerWidth = ScreenUtil.getScreenWidth(context) - ResourceUtil.getDimensionPixelSize(R.dimen.x120);
        int freeBannerHeigth = (int) (freeBannerWidth * 0.0631068f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(freeBannerWidth, freeBannerHeigth);
        freeShippingImage.setLayoutParams(layoutParams);
    }

    private ImageView freeShippingImage;

    private View createHeaderView() {
        // The header holds the free-shipping image, the carousel container, its background and the
        // dots; bannerLayout is shown only when the show_free_shipping boolean resource is true.
        headerLayout = LayoutInflater.from(context).inflate(R.layout.include_product_list_head, null);
        freeShippingImage = (ImageView) headerLayout.findViewById(R.id.banner_fress_shipping);
        scrollerLayout = (RelativeLayout) headerLayout.findViewById(R.id.layout_scroller);
        listBackground = (MResizableView) headerLayout.findViewById(R.id.list_background);

        bannerLayout = (LinearLayout) headerLayout.findViewById(R.id.layout_banner);
        if (getResources().getBoolean(R.bool.show_free_shipping)) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
        bannerPager = (ViewPager) headerLayout.findViewById(R.id.viewPaper);
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Every page change, whether by swipe or by advanceBanner, restarts the 4-second
                // countdown to the next advance, which keeps the carousel rotating.
                scheduleBannerSwitch();

                // 下方点的指引
                updateDotIndicator(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        dotsLayout = (LinearLayout) headerLayout.findViewById(R.id.layout_dots);

        return headerLayout;
    }

    /**
     * 设置banner尺寸并显示
     */
    private void layoutBannerView(View bannerLayout) {

        // Width is the screen's short side and height is that times 490/700: a 1080-pixel short
        // side gives 756. The view's parameters are cast to RelativeLayout's, so the cast throws
        // unless the view holds RelativeLayout parameters.
        int width = com.valvato.app.rosegal.util.ScreenUtil.getShortSide();
        int height = (int) (com.valvato.app.rosegal.util.ScreenUtil.getShortSide() * 490 / 700f);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        bannerLayout.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams2 = listBackground.getLayoutParams();

        if (getResources().getBoolean(R.bool.show_free_shipping)) {
            // The background spans the banner plus 58 dp with free shipping, or 5 dp without, plus
            // 1 px: at density 3 with a 756-pixel banner that is 174 + 1 + 756 = 931.
            layoutParams2.height = AppUtil.dpToPx(context, 58) + 1 + height;
        } else {
            layoutParams2.height = AppUtil.dpToPx(context, 5) + 1 + height;
        }

        listBackground.setLayoutParams(layoutParams2);


        // The dots hidden by showBanners become visible only here, after the pager is laid out.
        dotsLayout.setVisibility(View.VISIBLE);
        dotsLayout.startAnimation(showAnimation);

        bannerLayout.startAnimation(showAnimation);
    }

    /**
     * 显示banner
     *
     * @param beans         banner数据
     * @param selectedIndex 初始指向项编号
     */
    private void showBanners(ArrayList<BannerBean> beans, int selectedIndex) {

        // Old dots are removed and the row hidden until layoutBannerView reveals it, so a rebuild
        // never shows stale dots.
        dotsLayout.removeAllViews();
        dotsLayout.setVisibility(View.INVISIBLE);

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_photo3)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        Animation disappearAnimation = AnimationUtils.loadAnimation(context,
                R.anim.animation_center_all_around_start);
        ArrayList<View> views = new ArrayList<View>();

        // Each bean yields one dot, started unselected, and one pager page, so dot i and page i
        // both match the bean at position i.
        for (int i = 0, size = beans.size(); i < size; i++) {
            // 添加小圆点
            RelativeLayout dotLayout = (RelativeLayout) layoutInflater
                    .inflate(R.layout.include_product_list_dots, null);

            View dot = dotLayout.findViewById(R.id.v_dot);
            dot.setBackgroundResource(R.drawable.dot_orange_unselected);
            dotsLayout.addView(dotLayout);

            View view = layoutInflater.inflate(R.layout.include_home_banner_item, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.iv);

            // Shows no_photo3 while loading and caches in memory and on disk; once the bitmap
            // arrives the view's background changes and the shared fade plays.
            ImageLoader.getInstance().displayImage(beans.get(i).getImage(), imageView, displayImageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imageView.setBackgroundResource(R.drawable.no_photo5);
                    imageView.startAnimation(showAnimation);
                }
            });

            final int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bean is read from beans by its index at tap time, and the top bar is
                    // shown without callback animation before DeepLinkHandler opens the banner.
                    if (isFragmentActive()) {
                        showTopBar(false);
                        BannerBean bannerBean = beans.get(index);
                        if (bannerBean != null) {
                            DeepLinkHandler.openBanner(getActivity(), bannerBean, index, true);
                        }
                    }

                }
            });
            views.add(view);
        }

        // A new adapter is built on every rebuild; the dots are updated and the next advance
        // scheduled here directly rather than through onPageSelected.
        bannerPager.setAdapter(new BannerPagerAdapter(context, views));
        adjustBannerSize(true);
        bannerPager.setCurrentItem(selectedIndex, true);
        updateDotIndicator(selectedIndex);
        scheduleBannerSwitch();

        // Sizing waits until the pager is on screen; waitForBannerLayout polls until then.
        waitForBannerLayout();
    }

    private void cancelBannerSwitch() {
        // Removes any pending advance (message 2).
        if (messageHandler != null)
            messageHandler.removeMessages(2);
    }


    private void scheduleBannerSwitch() {
        // Cancelling first leaves at most one advance queued, so page changes never stack up
        // advances.
        cancelBannerSwitch();
        messageHandler.sendEmptyMessageDelayed(2, 4000);
    }


    /**
     * 等待banner显示
     */
    private void waitForBannerLayout() {
        // Polls every 50 ms with message 3 until the pager is on screen with at least one page,
        // then sizes it once; an adapter with no pages keeps polling.
        if (!bannerPager.isShown() || bannerPager.getAdapter() == null || bannerPager.getAdapter().getCount() <= 0) {
            // 界面还没显示出来

            messageHandler.sendEmptyMessageDelayed(3, 50);
        } else {
            // 界面已经显示出来

            messageHandler.removeMessages(3);
            layoutBannerView(bannerPager);
        }
    }

    private void advanceBanner() {
        // 切换到下一个

        if (!bannerPager.isShown() || bannerPager.getAdapter() == null) {
            // An off-screen or adapter-less pager only reschedules, so rotation resumes 4 seconds
            // later once it is shown again.
            scheduleBannerSwitch();
            return;
        }

        int adapterCount = bannerPager.getAdapter().getCount();

        // Wraps from the last page back to the first: with 3 pages, page 2 goes to 0 and page 0
        // goes to 1. The next advance is then scheduled by onPageSelected.
        if (bannerPager.getCurrentItem() == (adapterCount - 1)) {
            if (adapterCount > 0) {
                bannerPager.setCurrentItem(0, true);
            }
        } else {
            int position = bannerPager.getCurrentItem() + 1;
            bannerPager.setCurrentItem(position, true);
        }
    }

    private void updateDotIndicator(int selectedIndex) {
        // The selected dot is 10 dp square and the others 9 dp: at density 3 that is 30 px and 27
        // px.
        int selectedPointSize = AppUtil.dpToPx(context, 10);
        int normalPointSize = AppUtil.dpToPx(context, 9);

        // 下方点的指引

        int dotsSize = dotsLayout.getChildCount();

        for (int i = 0; i < dotsSize; i++) {
            View dotLayout = dotsLayout.getChildAt(i);
            // The dot is taken as child 1 of each dot layout, so the dot layout's child order has
            // to keep it there.
            View dot = ((RelativeLayout) dotLayout).getChildAt(1);

            ViewGroup.LayoutParams params = dot.getLayoutParams();
            if (i == selectedIndex) {
                dot.setBackgroundResource(R.drawable.dot_orange_selected);
                params.width = selectedPointSize;
                params.height = selectedPointSize;
            } else {
                params.width = normalPointSize;
                params.height = normalPointSize;
                dot.setBackgroundResource(R.drawable.dot_orange_unselected);
            }
            dot.setLayoutParams(params);
        }
    }


    /**
     * 结束加载更多
     */
    public void finishLoadMore() {
        // Stops the grid's loading indicator; does nothing before gridView is assigned.
        if (gridView != null) {
            gridView.stopRefresh();
        }

    }

    /**
     * 加载更多数据
     */
    public void loadMore() {
        // Offline, this only stops the indicator and leaves page unchanged. Online, page is
        // incremented before the request, so from page 1 it asks for page 2; a request already in
        // flight blocks this and page stays as it is.
        if (!NetworkUtil.isNetworkConnected(context)) {
            finishLoadMore();
        } else {
            // 继续加载后页商品
            if (!requesting) {
                requestHomePage(pageSize, ++page, loadMoreMode);
            }
        }
    }

    //显示空视图
    public void setEmptyVisible(boolean visible) {
        // The empty view and the grid are set to opposite states: true shows the empty view and
        // hides the grid. Before setupContent assigns emptyView nothing changes.
        if (emptyView != null) {
            int emptyViewVisibility = visible ? View.VISIBLE : View.GONE;
            emptyView.setVisibility(emptyViewVisibility); // 显示空内容提示样式
            gridView.setVisibility(!visible ? View.VISIBLE : View.GONE); // 隐藏列表视图样式
        }
    }

    /**
     * 请求首页数据
     *
     * @param pageSize
     * @param pageIndex
     * @param requestMode
     */
    public void requestHomePage(int pageSize, int pageIndex, int requestMode) {
        // Offline, the scroll-top button hides and, unless the grid is loading, the empty view
        // shows its refresh button; the indicator is stopped and no request is sent, so requesting
        // stays false.
        if (!NetworkUtil.isNetworkConnected(context)) {
            hideScrollTopButton();
            if (!gridView.isLoading()) {
                setEmptyVisible(true);
                loadingLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
            finishLoadMore();
        } else {
            // The countdown is stopped here; only a success that parses timed banners starts it
            // again.
            stopBannerTimer();
            if (gridView.isLoading()) {
                gridView.startRefresh();
            } else {
                gridView.stopRefresh();
            }

            Logger.verbose("HomeFragment", "requestHomePage");
            // Set before the call and cleared in both callbacks, so loadMore waits for this
            // request.
            requesting = true;
            try {
                CommonBusinessUtil.getInstance().getAppHomePage(pageIndex, pageSize, new ParsedResponseCallback<String>() {
                    @Override
                    public void onParsedSuccess(String tag, String requestUrl, int statusCode, String responseString) {
                        Logger.verbose("HomeFragment", "succeed , responseString:" + responseString);
                        Logger.verbose("HomeFragment", "succeed,statusCode:" + statusCode);
                        try {
                            JSONObject object = new JSONObject(responseString);
                            // The banner list is replaced on every success but refilled only when
                            // the application's active flag is set; that flag is cleared at once,
                            // so only the first success after it is set parses banners and touches
                            // the carousel.
                            banners = new ArrayList<BannerBean>();
                            if (RosegalApplication.getInstance().getActive()) {
                                RosegalApplication.getInstance().setActive(false);
                                JSONArray bannerJsonArray = object.optJSONArray("banner");
                                Logger.verbose("HomeFragment", "Banner data:" + bannerJsonArray);
                                boolean isNeedTimer = false;

                                if (bannerJsonArray != null && bannerJsonArray.length() > 0) {
                                    for (int i = 0; i < bannerJsonArray.length(); i++) {
                                        JSONObject bannerJsonObject = bannerJsonArray.getJSONObject(i);
                                        BannerBean bannerBean = new BannerBean(bannerJsonObject);


                                        // A banner is kept if isActive or refreshTimeless returns
                                        // true; isNeedTimer becomes true once any kept banner is
                                        // not timeless, so two timeless banners and one timed one
                                        // start the countdown.
                                        if (bannerBean.isActive() || bannerBean.refreshTimeless()) {
                                            isNeedTimer |= !bannerBean.isTimeless();
                                            banners.add(bannerBean);
                                        }
                                    }
                                }

                                if (banners.size() > 0) {
                                    // Each kept banner becomes a Promotion with a one-based
                                    // position string, banner_1 for the first, and all are sent as
                                    // one promotion screen view.
                                    List<Promotion> promotions = new ArrayList<Promotion>();
                                    int position = 0;

                                    for (BannerBean bannerBean : banners) {
                                        position++;
                                        String id = bannerBean.getActionType().getId();
                                        String name = bannerBean.getBannerName();
                                        String creative = bannerBean.getUrl();
                                        String posStr = "banner_" + position;
                                        promotions.add(new Promotion()
                                                .setId(id)
                                                .setName(name)
                                                .setCreative(creative)
                                                .setPosition(posStr));
                                    }

                                    EcommerceTracker
                                            .getInstance()
                                            .trackPromotionScreenView(
                                                    context,
                                                    getResources().getString(
                                                            R.string.screen_name_main),
                                                    promotions);
                                    // The banner area is made visible and the countdown started
                                    // before the rebuild, which message 1 with arg1 0 runs on
                                    // messageHandler at the first banner.
                                    showBannerLayout();
                                    Logger.verbose("HomeFragment", "isNeedTimer:" + isNeedTimer);
                                    if (isNeedTimer) {
                                        startBannerTimer();
                                    }

                                    Message msg = messageHandler.obtainMessage();
                                    msg.what = 1;
                                    msg.arg1 = 0;
                                    messageHandler.sendMessage(msg);
                                } else {
                                    // With no kept banners the banner area is hidden at once, with
                                    // no animation.
                                    hideBannerLayout();
                                }
                            }

                            JSONArray productJsonArray = object.optJSONArray("goods_list");
                            if (productJsonArray != null) {
                                List<GoodsBean> productBeanList = GoodsBean.parseList(productJsonArray.toString(), true);
                                // Returned goods replace the list in refresh mode or are appended
                                // in load-more mode, and the grid is shown; an empty goods array
                                // shows the no-data toast and the refresh view. A missing
                                // goods_list array changes neither.
                                if (productBeanList != null && productBeanList.size() > 0) {
                                    AppUtil.reportProductList(context, productBeanList, getResources().getString(R.string.screen_name_main), pageIndex);
                                    switch (requestMode) {
                                        case refreshMode:
                                            productAdapter.setGoodsList(productBeanList);
                                            break;

                                        case loadMoreMode:
                                            productAdapter.addGoods(productBeanList);
                                            break;
                                    }
                                    productAdapter.notifyDataSetChanged();
                                    setEmptyVisible(false);
                                } else {
                                    messageView.showShortResource(R.string.no_data_found);
                                    setEmptyVisible(true);
                                    loadingLayout.setVisibility(View.GONE);
                                    refreshLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            // Only a page-1 response is stored, whether fresh or replayed from the
                            // cache; onParsedError replays it for failed requests that aren't
                            // load-mores.
                            if (pageIndex == 1) PreferenceStorage.saveHomeFragmentJson(context,responseString);
                        }catch (Exception e){
                            // A parse failure shows the refresh view unless the grid is mid-load,
                            // in which case the current list stays.
                            e.printStackTrace();
                            if (!gridView.isLoading()) {
                                setEmptyVisible(true);
                                loadingLayout.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        } finally {
                            // Runs after a success or a parse failure: the flag clears, the
                            // indicator stops, and the load time is tracked as resume time minus
                            // the application's stop time, so stop 1000 and resume 3500 report
                            // 2500.
                            requesting = false;
                            finishLoadMore();
                            // 数据显示时间
                            RosegalApplication.getInstance().setResumeTime(System.currentTimeMillis());
                            long stopTime = RosegalApplication.getInstance().getStopTime();
                            long resumeTime = RosegalApplication.getInstance().getResumeTime();
                            EcommerceTracker.getInstance()
                                    .trackTiming(
                                            context,
                                            "LoadingHomeContent",
                                            "app_home_page",
                                            resumeTime - stopTime);
                        }
                    }

                    @Override
                    public void onParsedError(String tag, String requestUrl, int statusCode, String responseString, String errorMsg) {
                        //加载本地缓存
                        String cacheJson = PreferenceStorage.getHomeFragmentJson(context);
                        if (!TextUtils.isEmpty(cacheJson) && requestMode != loadMoreMode){
                            Logger.verbose("HomeFragment", "succeed ,local cache responseString:" + cacheJson);
                            // The cached first page goes back through the normal success path, with
                            // the failed request's pageIndex and requestMode. Returning here skips the
                            // timeout toast and the retry view. A failed load-more doesn't use it, as
                            // the cached goods are already in the list.
                            onParsedSuccess(tag,requestUrl,statusCode,cacheJson);
                            return;
                        }
                        // The timeout toast is shown only when errorMsg is null.
                        if (errorMsg == null) {
                            messageView.showWithDuration(context.getResources().getString(R.string.request_timeout_str), Toast.LENGTH_SHORT);
                        }
                        // If the grid is mid-load the current list stays visible; otherwise the
                        // empty view shows its refresh button.
                        if (!gridView.isLoading()) {
                            setEmptyVisible(true);
                            refreshLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                        } else {
                            setEmptyVisible(false);
                        }
                        // A failed load-more steps the page back, so the next one asks for it again.
                        if (requestMode == loadMoreMode && page > 1) {
                            page--;
                        }

                        // Cleared so a later loadMore may try again.
                        requesting = false;
                        finishLoadMore();
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * The empty view's refresh button: it swaps the refresh layout for the loading layout and
     * requests page 1 again in refresh mode.
     */
    class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (isFragmentActive()) {
                refreshLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                try {
                    page = 1;
                    requestHomePage(pageSize, page, refreshMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Serves the prebuilt banner views. Each page's key object is its own view, so
     * isViewFromObject compares identity, and getItemPosition returns POSITION_NONE so every page
     * is dropped and re-added when the adapter reports a change. No state is saved or restored.
     */
    class BannerPagerAdapter extends PagerAdapter {
        private Context context;

        private LayoutInflater inflater;
        private ArrayList<View> views;

        public BannerPagerAdapter(Context context, ArrayList<View> views) {
            this.context = context;
            this.views = views;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instance that instantiateItem added, so it can be added again
            // when the page comes back.
            container.removeView(views.get(position));
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The container is cast to ViewPager and the view added at child index 0; a view can
            // only have one parent, so destroyItem must remove it before it is added again.
            View view = views.get(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }
    }

    /**
     * 启动定时器
     */
    public void startBannerTimer() {
        // Only one Timer exists at a time, and repeated calls while it runs do nothing. Its
        // background thread never touches the banners itself but posts each tick to
        // messageHandler.
        if (bannerTimer == null) {
            bannerTimer = new Timer();
            bannerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The Timer fires first at once and then every 1000 ms, and each tick runs on
                            // the main thread, where the banner list and the pager are read. Each tick
                            // takes 1 off every expiring banner's left time. Message 1 rebuilds the
                            // carousel at arg1, and message 0 hides it once no banners are left.
                            if (banners.size() > 0) {
                                for (int i = 0; i < banners.size(); i++) {
                                    if (!banners.get(i).isTimeless()) {
                                        if (banners.get(i).getLeftTime() > 0) {
                                            banners.get(i).reduceLeftTime(1);
                                        } else {
                                            cancelBannerSwitch();
                                            banners.remove(i);

                                            int index = bannerPager.getCurrentItem();
                                            if (index == i) {
                                                index += i;
                                            }
                                            // An index past the shortened list falls back to the
                                            // first banner: with two banners left, index 2 becomes
                                            // 0.
                                            if (index >= banners.size()) {
                                                index = 0;
                                            }

                                            android.os.Message msg = messageHandler.obtainMessage();
                                            msg.what = 1;
                                            msg.arg1 = index;
                                            messageHandler.sendMessage(msg);
                                            // The next banner has moved into slot i, so it is checked next.
                                            i--;
                                        }
                                    }
                                }
                            } else {
                                android.os.Message msg = messageHandler.obtainMessage();
                                msg.what = 0;
                                messageHandler.sendMessage(msg);
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    /**
     * 停止定时器
     */
    public void stopBannerTimer() {
        // A cancelled Timer cannot be scheduled again, so the field is set to null and
        // startBannerTimer then builds a new one.
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
    }

    private boolean isFragmentActive() {
        // Active means the view was created and, when the context is an Activity, that Activity is
        // not finishing; a null or non-Activity context counts as active.
        return viewCreated && (context == null || !(context instanceof Activity) || !((Activity) context).isFinishing());
    }

    public void reload() {
        hideScrollTopButton();
        // The list is cleared and the loading view shown before the request. The refresh-mode
        // response then fills the grid again from empty, starting at the first page.
        productAdapter.clearGoods();
        finishLoadMore();
        setEmptyVisible(true);
        loadingLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        try {
            // page goes back to 1, so the next loadMore asks for page 2.
            page = 1;
            requestHomePage(pageSize, page, refreshMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed to startActivityForResult in openPointsOrLogin and matched in onActivityResult; it is
     * a constant so it can be a case label.
     */
    private final int loginRequestCode = 11; // 登录请求码

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs; a result from login refreshes neither the popup nor the list here.
        super.onActivityResult(requestCode, resultCode, data);
        Logger.verbose("HomeFragment", "onActivityResult,requestCode:" + requestCode + ",resultCode:" + resultCode);
        switch (requestCode) {
            case loginRequestCode:
                Logger.verbose("HomeFragment", "homefragment,resultCode-->" + resultCode);
                break;
        }
    }

    /**
     * 首页开始上报点
     */
    private void reportHomeRemarketing() {
        try {
            // Uses the literal page type "home" and swallows any exception, printing its trace.
            AppUtil.getInstance().sendRemarketing(context, "home", "", "", null, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.verbose("HomeFragment", "onHiddenChanged：" + hidden);
        // The main screen view is tracked each time the fragment is shown again, not when it is
        // hidden.
        if (!hidden) { // fragment显示出来
            EcommerceTracker
                    .getInstance()
                    .trackScreenView(context, getResources().getString(R.string.screen_name_main), (String) null);
        }
    }
}
