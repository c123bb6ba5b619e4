/*
 * Runs the app's four-tab shell (home, categories, cart, account) and reacts to app-wide
 * broadcasts through one receiver. init binds the tab views, builds the tab fragments and shows
 * tab 0. It then registers the receiver for system download completion and for the app's own
 * actions, sends the splash-end broadcast and, two seconds later, handles any deep link. selectTab
 * is where tab fragments are added, shown and hidden, while canSwitchTab, driven by the two fade
 * animations, gates onStateChanged. onMultiResult downloads an APK once storage permission is
 * granted, and the download-complete broadcast installs a file only if its package name and
 * signatures match this app.
 */
package com.valvato.app.rosegal.view.activity.system;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.c.log.Logger;
import com.facebook.appevents.AppEventsLogger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.RosegalApplication;
import com.valvato.app.rosegal.event.FlagState;
import com.valvato.app.rosegal.db.CartUri;
import com.valvato.app.rosegal.listener.OnMultiResultListener;
import com.valvato.app.rosegal.listener.OnStateChangeListener;
import com.valvato.app.rosegal.presenter.SystemPresenter;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.services.RosegalService;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.ClickThrottle;
import com.valvato.app.rosegal.util.CommonBusinessUtil;
import com.valvato.app.rosegal.util.DeepLinkHandler;
import com.valvato.app.rosegal.view.activity.account.LoginActivity;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.app.rosegal.view.dialog.VersionUpdateDialogFragment;
import com.valvato.app.rosegal.view.fragments.account.AccountFragment;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.app.rosegal.view.fragments.cart.CartFragment;
import com.valvato.app.rosegal.view.fragments.product.BuyerShowFragment;
import com.valvato.app.rosegal.view.fragments.product.CategoriesFragment;
import com.valvato.app.rosegal.view.fragments.product.HomeFragment;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.permission.PermissionCallback;
import com.valvato.library.permission.PermissionManager;
import com.valvato.library.permission.PermissionResult;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.lib.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, OnMultiResultListener,
        OnStateChangeListener, BaseFragment.BackHandledInterface {

    private static final String TAG = MainActivity.class.getSimpleName();
    private FrameLayout tabContentLayout;

    private LinearLayout tabGroup;

    private LinearLayout tabLayout;

    private RelativeLayout homeTab;
    private TextView homeTabText;

    private RelativeLayout categoryTab;
    private TextView categoryTabText;

    private RelativeLayout cartTab;
    private TextView cartTabText;
    /**
     * Badge on the cart tab, hidden whenever the broadcast cart count is zero or less.
     */
    private TextView cartCountText;

    private RelativeLayout accountTab;
    private TextView accountTabText;

    /**
     * Unread-message dot, shown or hidden by onToggle; logout hides it.
     */
    private ImageView unreadMessageTips;

    /**
     * False while either fade animation runs and set back to true when it ends; onStateChanged
     * drops calls while it is false unless they pass dirty.
     */
    private boolean canSwitchTab = true;

    /**
     * Order is fixed by initTabs (0 home, 1 categories, 2 cart, 3 account) and must match the
     * child order of tabLayout, because selectTab pairs fragment i with child i.
     */
    private ArrayList<BaseFragment> tabFragments = new ArrayList<>();
    /**
     * Starts at -1 so the first selectTab(0) is not skipped as already current; it changes only
     * after the login check for tab 3 passes.
     */
    private int currentTab = -1;

    private Animation fadeInAnimation;

    private Animation fadeOutAnimation;

    /**
     * Registered twice: on the activity for DownloadManager completion and through BroadcastSender
     * with the application context for the app actions, so onReceive tells them apart purely by
     * action string.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.verbose(MainActivity.TAG, new Object[]{"接收到广播,action:" + action});

            // 購物車商品數量變更
            if (action.equals("com.valvato.app.rosewholesale.action.ACTION_CART_COUNT_CHANGED")) {
                Logger.verbose(MainActivity.TAG, new Object[]{"执行购物车数量变更操作"});
                // A missing extra reads as 0, which hides the badge exactly as an empty cart does.
                int cartCount = intent.getIntExtra("cart_count", 0);
                if (cartCount <= 0) {
                    cartCountText.setVisibility(View.GONE);
                } else {
                    cartCountText.setVisibility(View.VISIBLE);
                    cartCountText.setText(String.valueOf(cartCount));
                }
            }
            // 登录成功：此处不做处理
            else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_LOGIN_SUCCEED")) {
            }
            // 注銷：退出到首頁
            else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_LOG_OUT")) {

                logout();
            }
            // 下載完成
            else if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // Looks up the finished download by the id carried in the broadcast; a missing id
                // falls back to 0, which the query then filters on.
                DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
                Cursor c = downManager.query(query);
                // An empty cursor skips installation, and a null local filename is checked next
                // for the same reason.
                if (c.moveToFirst()) {
                    int filenameIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                    String filename = c.getString(filenameIdx);
                    if (filename != null) {
                        File renamedFile = new File(filename);
                        // Installs only when the APK declares this app's package name and carries
                        // the same signature set as the installed app; otherwise the file is left
                        // alone and a warning is logged.
                        if (isSignedLikeThisApp(renamedFile)) {
                            AppUtil.getInstance().installApk(appContext, renamedFile);
                        } else {
                            Logger.warn(MainActivity.TAG, "downloaded package does not match this app");
                        }
                    }
                }
            }
            // 更新首頁
            else if (action.equals("com.valvato.app.rosegal.action.ACTION_UPDATE_HOME")) {
                // Index 0 holds the HomeFragment that initTabs adds first.
                HomeFragment fragment = (HomeFragment) tabFragments.get(0);
                if (fragment != null) {
                    fragment.reload();
                }
            }
            else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_UPDATE_LIKE")) {
                String likeCount = intent.getStringExtra("like_count");
                String goodsIsLike = intent.getStringExtra("goods_is_like");
                String currentModule = intent.getStringExtra("current_module");

                // 更新点赞状态
                BuyerShowFragment buyerShowFragment = (BuyerShowFragment) getSupportFragmentManager().findFragmentByTag("buyer_show_fragment");
                if (buyerShowFragment != null) {
                    buyerShowFragment.updateLikeState(goodsIsLike, likeCount);
                }

            }
            // 啟動頁結束
            else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_SPLASH_END")) {
                // init sends this broadcast itself after registering the receiver, so the version
                // check starts from here.
                checkAppVersion();
            }

            else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_SWITCH_TO_ACCOUNT")) {
                // dirty=true makes the tab bar come back even during a running animation or when
                // it is already visible, before switching to the account tab; for a logged-out
                // user selectTab(3) opens the login screen instead.
                onStateChanged(true, true, true);
                selectTab(3);
            }
            else if (action.equals("com.valvato.app.rosewholesale.action.ACTION_GOODS_DETAIL_TO_CART")) {
                // Same forced re-show of the bar, then the cart tab at index 2.
                onStateChanged(true, true, true);
                selectTab(2);
            }
        }
    };

    @Override
    protected String getPageTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void init(@NonNull Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // Replaces the main thread's StrictMode policy with one that permits every operation.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.activity_main);

        // Views must be bound before initTabs, because its selectTab(0) reads tabLayout's children
        // and the tab fragments.
        bindViews();
        setTabClickListeners();
        initTabs();

        // Download completion is a system broadcast, so it is registered directly on the activity;
        // the app's own actions go through BroadcastSender below.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(actionReceiver, filter);
        startService(new Intent(this, RosegalService.class));
        // Builds the action list for the shared receiver; ACTION_UPDATE_MYPOSTS and screen on/off
        // are included, but onReceive has no branch for them, so they have no effect here.
        BroadcastSender.getInstance().resetFilter()
                .addAction("com.valvato.app.rosewholesale.action.ACTION_CART_COUNT_CHANGED")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_LOGIN_SUCCEED")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_LOG_OUT")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_UPDATE_MYPOSTS")
                .addAction("com.valvato.app.rosegal.action.ACTION_UPDATE_HOME")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_UPDATE_LIKE")
                .addAction(Intent.ACTION_SCREEN_ON).addAction(Intent.ACTION_SCREEN_OFF)
                .addAction("com.valvato.app.rosewholesale.action.ACTION_SPLASH_END")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_GOODS_DETAIL_TO_CART")
                .addAction("com.valvato.app.rosewholesale.action.ACTION_SWITCH_TO_ACCOUNT")
                .registerReceiver(appContext, actionReceiver);
        // Sent only after the receiver above is registered, so this activity can react to it by
        // running checkAppVersion.
        BroadcastSender.getInstance().sendSplashEnd(appContext);
        // Deep-link handling waits 2000 ms on the first launch; onNewIntent and the guide result
        // codes in onActivityResult handle links without this delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleDeepLink(getIntent());
                // here, not in init: HomeFragment registers for it only once its view is made
                BroadcastSender.getInstance().sendHomeRemarketing(appContext);
            }
        }, 2000);
    }
    /**
     * Asked in onWindowFocusChanged whether the sign-in prompt should be opened.
     */
    SystemPresenter userState = new SystemPresenter();
    /**
     * Used by logout to save the login state.
     */
    UserPresenter loginState = new UserPresenter();
    @Override
    protected void onResume() {

        super.onResume();
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this);
        // A failure while registering the launch intent's data as a referrer is only printed, so
        // resuming continues.
        try {
            AdWordsConversionReporter.registerReferrer(getApplicationContext(), this.getIntent().getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch with new data goes straight to deep-link handling, with no delay unlike the
        // first launch.
        handleDeepLink(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.verbose(TAG, new Object[]{"onDestroy"});
        // Both registrations of actionReceiver are undone: the BroadcastSender one here and the
        // activity one below.
        BroadcastSender.getInstance().unregisterReceiver(appContext, actionReceiver);

        ImageLoader.getInstance().stop();
        unregisterReceiver(actionReceiver);
        android.os.Process.killProcess(android.os.Process.myPid());

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        appContext.startActivity(i);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The application flag is cleared on the first focus gain after it was set, so the sign-in
        // broadcast fires once for each time it is set.
        if (hasFocus && RosegalApplication.getInstance().getShowImages()) {
            RosegalApplication.getInstance().setShowImages(false);
            if (userState.isOpenSignIn()) {
                BroadcastSender.getInstance().sendOpenSignIn(appContext);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is resolved in order: the current fragment's own handler, then the fragment back
        // stack, then exit; these normal paths leave handled false.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // 当前界面已自行处理返回键时，不再处理
                if (fragmentCallback == null || fragmentCallback.onBackPressed()) {
                    // do nothing
                } else {
                    // 如果堆栈里面没有界面
                    if (fragmentManager.getBackStackEntryCount() == 0) {
                        exitApp();
                    } else {
                        fragmentManager.popBackStack();
                    }
                }

            } catch (Throwable e) {
                // On any error the app exits and the key is reported as handled.
                e.printStackTrace();
                // 退出
                exitApp();
                handled = true;
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Reads the archive's package name and signatures, rejects it if there are no signatures or
     * the name differs from this app's, then compares the whole signature array with the installed
     * package's element by element; any exception counts as a mismatch.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void exitApp() {
        // Exits only when ClickThrottle.isRapidTap reports true for this press; otherwise it shows
        // the press-back-again hint and stays.
        if (ClickThrottle.isRapidTap()) {
            Logger.warn(TAG, "exit application");
            // The count is read once because popBackStack is asynchronous; the loop queues exactly
            // one pop per entry present before finish.
            int size = fragmentManager.getBackStackEntryCount();
            for (int i = 0; i < size; i++) {
                fragmentManager.popBackStack();
            }
            finish();
        } else {
            loadingView.show(R.string.tab_the_back_key, Toast.LENGTH_SHORT);
        }
    }

    private void bindViews() {
        tabContentLayout = (FrameLayout) findViewById(R.id.main_tab_content_layout);
        tabGroup = (LinearLayout) findViewById(R.id.main_tab_group);
        tabLayout = (LinearLayout) findViewById(R.id.main_tab_layout);

        homeTab = (RelativeLayout) findViewById(R.id.main_tab_home_layout);
        homeTabText = (TextView) findViewById(R.id.home_text_view);

        categoryTab = (RelativeLayout) findViewById(R.id.main_tab_category_layout);
        categoryTabText = (TextView) findViewById(R.id.categories_text_view);

        cartTab = (RelativeLayout) findViewById(R.id.main_tab_cart_layout);
        cartTabText = (TextView) findViewById(R.id.cart_text_view);
        cartCountText = (TextView) findViewById(R.id.unread_cart_count_text_view);

        accountTab = (RelativeLayout) findViewById(R.id.main_tab_account_layout);
        accountTabText = (TextView) findViewById(R.id.account_text_view);
        unreadMessageTips = (ImageView) findViewById(R.id.unread_message_tips);
    }

    private void setTabClickListeners() {
        homeTab.setOnClickListener(this);
        categoryTab.setOnClickListener(this);
        cartTab.setOnClickListener(this);
        accountTab.setOnClickListener(this);
    }

    /**
     * @Title: initTabs
     * @Description: 初始切换达到默认界面
     */
    private void initTabs() {
        // The order of these adds defines the tab indices used by onClick, selectTab and the
        // broadcast handlers.
        tabFragments.add(new HomeFragment());
        tabFragments.add(new CategoriesFragment());
        tabFragments.add(new CartFragment());
        tabFragments.add(new AccountFragment());

        // Fade-in ends with the bar visible and raised, fade-out ends with it GONE; while either
        // runs, canSwitchTab blocks non-dirty state changes.
        fadeInAnimation = AnimationUtils.loadAnimation(appContext, R.anim.animation_tabhost_controller_fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                canSwitchTab = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tabGroup.setVisibility(View.VISIBLE);
                tabGroup.bringToFront();
                canSwitchTab = true;
            }
        });

        fadeOutAnimation = AnimationUtils.loadAnimation(appContext, R.anim.animation_tabhost_controller_fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                canSwitchTab = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tabGroup.setVisibility(View.GONE);
                canSwitchTab = true;
            }
        });

        // The first selectTab adds all four fragments in one transaction and leaves only home
        // shown.
        selectTab(0);
    }

    /**
     * Event-bus handler on the main thread that returns early until bindViews has set tabGroup; an
     * enabled flag fades a GONE bar in, and otherwise a visible bar fades out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowTopBar(FlagState flagState) {
        if (flagState == null || tabGroup == null) {
            return;
        }

        if (flagState.isEnabled() && tabGroup.getVisibility() == View.GONE) {
            tabGroup.startAnimation(fadeInAnimation);
        } else if (tabGroup.getVisibility() == View.VISIBLE) {
            tabGroup.startAnimation(fadeOutAnimation);
        }
    }

    // 用户注销，要把相应相关信息全部清空
    public void logout() {
        // Deletes the local cart rows whose user_id equals getLikeSource(), saves the login state,
        // returns to the home tab only if that save succeeds, then hides the unread dot and
        // cancels every notification this app has posted.
        Logger.verbose(TAG, new Object[]{"用户注销"});
        String selection = "user_id=?";
        String[] selectionArgs = {getLikeSource()};
        // The deleted-row count is only logged; deleting zero rows is not treated as an error.
        int count = appContext.getContentResolver().delete(CartUri.CONTENT_URI, selection, selectionArgs);
        Logger.verbose(TAG, new Object[]{"注销前，删除" + count + "个本地商品"});
        boolean isSuccess = loginState.saveLoginState(true);
        if (isSuccess) {
            selectTab(0);
        }
        onToggle(false);
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();// 清除所有通知栏信息;
    }

    private void selectTab(int index) {
        // Re-selecting the current tab does nothing; tab 3 without a login opens LoginActivity and
        // leaves currentTab as it was, so the previous tab stays shown.
        if (index <= tabFragments.size() && currentTab != index) {
            if (index == 3 && !isLoggedIn()) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                currentTab = index;
                int size = tabLayout.getChildCount();
                // Each tab button's selected state mirrors fragment i, so tabLayout needs one
                // child per fragment; any mismatch throws before the transaction starts.
                if (size != tabFragments.size()) {
                    String errMsg = "";
                    if (size > tabFragments.size()) {
                        errMsg = "invalid index " + (size - 1) + " size is " + tabFragments.size();
                    }
                    throw new IndexOutOfBoundsException(errMsg);
                }
                // One transaction adds any fragment not yet attached, under its getFragmentTag,
                // then shows the chosen one and hides the rest, so the tab fragments keep their
                // state across switches.
                fragmentTransaction = fragmentManager.beginTransaction();
                for (int i = 0; i < size; i++) {
                    BaseFragment fragment = tabFragments.get(i);
                    if (fragment.isAdded()) {
                        fragmentTransaction.show(fragment);
                    } else {
                        fragmentTransaction.add(R.id.main_tab_content_layout, fragment, fragment.getFragmentTag());
                    }
                    if (i == index) {
                        fragmentTransaction.show(fragment);
                        tabLayout.getChildAt(i).setSelected(true);
                    } else {
                        fragmentTransaction.hide(fragment);
                        tabLayout.getChildAt(i).setSelected(false);
                    }
                }
                // commitAllowingStateLoss lets a switch go through even when it comes from a
                // broadcast after the activity's state has been saved.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onMultiResult(int which, final Object[] values) {
        Logger.verbose("Update_APP",
                new Object[]{"mainactivity,you clicked positive button>>>values:" + Arrays.toString(values)});
        PermissionManager.getInstance().requestPermissions(MainActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionCallback() {
            @Override
            public void onGranted() {
                AppUtil.downloadApk(MainActivity.this, String.valueOf(values[3]));
            }

            @Override
            public void onDenied(PermissionResult permissionResult, String[] deniedPermissions) {

            }

            @Override
            public void onNotFound(String[] unfoundPermissions) {

            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,  @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results so PermissionManager can invoke the callback registered in
        // onMultiResult.
        PermissionManager.getInstance().onRequestPermissionsResult(this, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        // Maps each tab layout id to its index in tabFragments.
        switch (v.getId()) {
            case R.id.main_tab_home_layout:
                selectTab(0);
                break;
            case R.id.main_tab_category_layout:
                selectTab(1);
                break;
            case R.id.main_tab_cart_layout:
                selectTab(2);
                break;
            case R.id.main_tab_account_layout:
                selectTab(3);
                break;

            default:
                break;
        }
    }

    @Override
    public void onStateChanged(boolean enabled, boolean animate, boolean dirty) {
        if (dirty || canSwitchTab) {
            if (enabled) {
                if (homeTab != null) {
                    homeTab.setClickable(true);
                }
                if (categoryTab != null) {
                    categoryTab.setClickable(true);
                }
                if (cartTab != null) {
                    cartTab.setClickable(true);
                }
                if (accountTab != null) {
                    accountTab.setClickable(true);
                }

                if (tabGroup != null && (dirty || tabGroup.getVisibility() == View.GONE)) {
                    // Without animate the bar is shown and raised at once, the same end state the
                    // fade-in listener sets.
                    if (animate) {
                        tabGroup.startAnimation(fadeInAnimation);
                    } else {
                        tabGroup.setVisibility(View.VISIBLE);
                        tabGroup.bringToFront();
                    }
                }
            } else {
                if (homeTab != null) {
                    homeTab.setClickable(false);
                }
                if (categoryTab != null) {
                    categoryTab.setClickable(false);
                }
                if (cartTab != null) {
                    cartTab.setClickable(false);
                }
                if (accountTab != null) {
                    accountTab.setClickable(false);
                }
                // The hiding path mirrors the showing path: dirty forces it, otherwise only a
                // visible bar is hidden.
                if (tabGroup != null && (dirty || tabGroup.getVisibility() == View.VISIBLE)) {
                    if (animate) {
                        tabGroup.startAnimation(fadeOutAnimation);
                    } else {
                        tabGroup.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onToggle(boolean show) {
        unreadMessageTips.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onIndexChanged(int newIndex) {
        // Ignores any index at or past the number of tabs.
        if (newIndex < tabFragments.size()) {
            selectTab(newIndex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.verbose(TAG, new Object[]{"main,onActivityResult,requestCode:" + requestCode + ",resultCode:" + resultCode});
        // Request code 0 is the login result, and success opens the account tab; code 1 is the
        // guide screen, where result 0 closes this activity and 111 or 112 replays the launch
        // intent's deep link.
        switch (requestCode) {
            case 0: {
                Logger.verbose(TAG, new Object[]{"登录反馈,resultCode:" + resultCode});
                if (resultCode == RESULT_OK) {
                    onIndexChanged(3);
                }
            }
            break;

            case 1: {
                Logger.verbose(TAG, new Object[]{"REQUEST_CODE_GUIDE_ACTIVITY,resultCode:" + resultCode});
                if (resultCode == 0) {
                    finish();
                } else if (resultCode == 112
                        || resultCode == 111) {
                    handleDeepLink(getIntent());
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * @return The referrer {@link Uri} if it can be decoded, or null.
     */
    @Override
    @Nullable
    public Uri getReferrer() {
        // Activity.getReferrer exists from API 22 (LOLLIPOP_MR1); on older devices the referrer is
        // read from the launch intent's extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return super.getReferrer();
        } else {
            return getReferrerFromIntent();
        }
    }

    /**
     * Retrieves the referrer from an incoming referrer intent.
     *
     * @return A {@link Uri} representing the referrer URI, or null if it is unknown.
     */
    private Uri getReferrerFromIntent() {
        Intent intent = getIntent();
        // An EXTRA_REFERRER Uri takes priority; the string EXTRA_REFERRER_NAME is parsed only as a
        // fallback, and a parse failure leaves the result null.
        Uri referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);

        if (referrer == null) {
            String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
            if (referrerName != null) {
                try {
                    referrer = Uri.parse(referrerName);
                } catch (Exception e) {
                }
            }
        }

        return referrer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    private void checkAppVersion() {
        try {
            // Any exception thrown while starting the request is only printed, so the splash-end
            // broadcast never fails because of it.
            CommonBusinessUtil.getInstance().getVersion(new ParsedResponseCallback<String>() {
                @Override
                public void onParsedSuccess(String requestId, String requestUrl, int requestType, final String result) {
                    Logger.verbose(MainActivity.TAG, new Object[]{"get version android ,result:" + result});
                    // A trimmed body equal to the quoted string "is newest" means no update;
                    // anything else is parsed as JSON, and version, fileSizeBytes, description and
                    // url are passed to the dialog in that order. A missing key or invalid JSON is
                    // printed and no dialog appears, and request errors are ignored.
                    if (!"\"is newest\"".equals(result.trim())) {
                        try {
                            JSONObject response = new JSONObject(result);
                            String[] values = {response.getString("version"), response.getString("fileSizeBytes"),
                                    response.getString("description"), response.getString("url"),};
                            VersionUpdateDialogFragment.showVersionDialog(values, getSupportFragmentManager());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onParsedError(String url, String errorType, int requestType, final String statusMessage,
                                          String exception) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void handleDeepLink(Intent intent) {
        Logger.verbose("onDeepLink>>>>intent:" + intent);
        // Only a non-null data Uri reaches DeepLinkHandler; intents without data are logged and
        // dropped.
        if (intent != null) {
            Uri uri = intent.getData();
            Logger.verbose("onDeepLink>>>>uri:" + uri);
            if (uri != null) {
                DeepLinkHandler.handleDeepLink(this, uri, null);
            }
        }
    }
}
