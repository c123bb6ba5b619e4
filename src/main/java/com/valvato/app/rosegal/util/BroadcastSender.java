/*
 * Defines the action strings for in-app notifications and sends and registers them through
 * LocalBroadcastManager, so they reach only receivers inside this app's process. Callers take the
 * one shared instance from getInstance. They then either call a sendX helper, which builds an
 * Intent for its action, attaches any extras under fixed keys and passes it to sendBroadcast, or
 * they build a filter with resetFilter and addAction and register a receiver with it. Receivers
 * must read extras with the same key strings used here, such as "cart_count" or "bean". The filter
 * field is the only mutable state, and every caller of the singleton shares it.
 */
package com.valvato.app.rosegal.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.c.log.Logger;
import com.valvato.app.rosegal.bean.community.BeanBuyershow;
import com.valvato.app.rosegal.bean.system.SignPointBean;

/**
 * 类描述：广播转发器
 */
public class BroadcastSender {

    /**
     * 刷新购物车的徽章数量
     */
    public static final String ACTION_CART_COUNT_CHANGED = "com.valvato.app.rosewholesale.action.ACTION_CART_COUNT_CHANGED";
    /**
     * 买家秀-关注
     */
    public static final String ACTION_BUYERSHOW_FAVORITE = "com.valvato.app.rosewholesale.action.ACTION_BUYERSHOW_FAVORITE";
    /**
     * 获取多个商品信息
     */
    public static final String ACTION_GET_MULTIPLE_GOODS_INFO = "com.valvato.app.rosewholesale.action.ACTION_GET_MULTIPLE_GOODS_INFO";
    /**
     * 通知购物车更新页面显示的数据
     */
    public static final String ACTION_RELOAD_CART_INFO = "com.valvato.app.rosewholesale.action.ACTION_RELOAD_CART_INFO";
    /**
     * 通知登录成功
     */
    public static final String ACTION_LOGIN_SUCCEED = "com.valvato.app.rosewholesale.action.ACTION_LOGIN_SUCCEED";
    /**
     * 通知退出登录
     */
    public static final String ACTION_LOG_OUT = "com.valvato.app.rosewholesale.action.ACTION_LOG_OUT";
    /**
     * 更新我的贴子的数据
     */
    public static final String ACTION_UPDATE_MYPOSTS = "com.valvato.app.rosewholesale.action.ACTION_UPDATE_MYPOSTS";
    /**
     * 评价商品
     */
    public static final String ACTION_REVIEW_GOODS = "com.valvato.app.rosewholesale.action.ACTION_REVIEW_GOODS";
    /**
     * 刷新我的收藏数据
     */
    public static final String ACTION_GET_MY_FAVORITES = "com.valvato.app.rosewholesale.action.ACTION_GET_MY_FAVORITES";
    /**
     * 刷新价格单位
     */
    public static final String ACTION_MODIFY_CURRENCY = "com.valvato.app.rosewholesale.action.ACTION_MODIFY_CURRENCY";
    /**
     * 刷新我的订单数据
     */
    public static final String ACTION_REFRESH_MY_ORDERS = "com.valvato.app.rosewholesale.action.ACTION_REFRESH_MY_ORDERS";
    /**
     * 网络异常广播
     */
    public static final String ACTION_NETWORK_ERROR = "com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR";
    /**
     * 通知购物车获取本地的数据
     */
    public static final String ACTION_GET_LOCAL_CART_INFO = "com.valvato.app.rosewholesale.action.ACTION_GET_LOCAL_CART_INFO";
    /**
     * 刷新首页
     */
    public static final String ACTION_UPDATE_HOME = "com.valvato.app.rosegal.action.ACTION_UPDATE_HOME";
    /**
     * 刷新like
     */
    public static final String ACTION_UPDATE_LIKE = "com.valvato.app.rosewholesale.action.ACTION_UPDATE_LIKE";
    /**
     * 闪屏页结束
     */
    public static final String ACTION_SPLASH_END = "com.valvato.app.rosewholesale.action.ACTION_SPLASH_END";
    /**
     * 添加进购物车刺激客户
     */
    public static final String ACTION_ADD_CART_REMARKETING = "com.valvato.app.rosewholesale.action.ACTION_ADD_CART_REMARKETING";
    /**
     * 首页刺激客户
     */
    public static final String ACTION_HOME_REMARKETING = "com.valvato.app.rosewholesale.action.ACTION_HOME_REMARKETING";
    /**
     * 前往购物
     */
    public static final String ACTION_SHOPPING_NOW = "com.valvato.app.rosewholesale.action.ACTION_SHOPPING_NOW";
    /**
     * 跳转到账户页面
     */
    public static final String ACTION_SWITCH_TO_ACCOUNT = "com.valvato.app.rosewholesale.action.ACTION_SWITCH_TO_ACCOUNT";
    /**
     * 隐藏优惠券
     */
    public static final String ACTION_HIDDE_COUPON_LAYOUT = "com.valvato.app.rosewholesale.action.ACTION_HIDDE_COUPON_LAYOUT";
    /**
     * deep link跳转至分类页
     */
    public static final String ACTION_DEEP_LINK_CATEGORY = "com.valvato.app.rosewholesale.action.ACTION_DEEP_LINK_CATEGORY";
    /**
     * 筛选之后更新商品列表
     */
    public static final String ACTION_UPDATE_BY_FILTER = "com.valvato.app.rosewholesale.action.ACTION_UPDATE_BY_FILTER";
    /**
     * 打开签到
     */
    public static final String ACTION_OPEN_SIGN_IN = "com.valvato.app.rosewholesale.action.ACTION_OPEN_SIGN_IN";
    /**
     * 登录之后获取积分
     */
    public static final String ACTION_USER_LOGIN_GET_POINTS = "com.valvato.app.rosewholesale.action.ACTION_USER_LOGIN_GET_POINTS";
    /**
     * 从商品详情页跳转到购物车
     */
    public static final String ACTION_GOODS_DETAIL_TO_CART = "com.valvato.app.rosewholesale.action.ACTION_GOODS_DETAIL_TO_CART";
    /**
     * 更新个人资料之后发送广播
     */
    public static final String ACTION_UPDATE_USER_INFO = "com.valvato.app.rosewholesale.action.ACTION_UPDATE_USER_INFO";

    /**
     * Being volatile means a thread that sees a non-null INSTANCE also sees a fully constructed
     * object, which the unlocked first check in getInstance relies on.
     */
    private volatile static BroadcastSender INSTANCE = null;

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private BroadcastSender() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two threads that both saw null from each creating
     * one.
     */
    public static BroadcastSender getInstance() {
        if (INSTANCE == null) {
            synchronized (BroadcastSender.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BroadcastSender();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 发送刷新购物车的徽章数量的广播
     *
     * @param context Context
     * @param count   要刷新的数量
     */
    public void sendCartCountChanged(Context context, int count) {
        // The intent names only an action and no component, so every receiver registered here
        // whose filter lists this action gets it.
        Intent intent = new Intent(ACTION_CART_COUNT_CHANGED);
        // The count travels as an int extra under "cart_count", so a receiver reads it with
        // getIntExtra and supplies its own default for a missing key.
        intent.putExtra("cart_count", count);
        sendBroadcast(context, intent);
    }

    /**
     * 买家秀-关注
     */
    public void sendBuyershowFavorite(Context context, BeanBuyershow buyershow) {
        Intent intent = new Intent(ACTION_BUYERSHOW_FAVORITE);
        intent.putExtra("bean", buyershow);
        sendBroadcast(context, intent);
    }

    /**
     * 获取多个商品信息
     *
     * @param context  Context
     * @param goods_id 商品id
     */
    public void sendGetMultipleGoodsInfo(Context context, String goods_id) {
        Intent intent = new Intent(ACTION_GET_MULTIPLE_GOODS_INFO);
        // Passing null still adds the "goods_id" key with a null value, so a receiver's
        // getStringExtra returns null.
        intent.putExtra("goods_id", goods_id);
        sendBroadcast(context, intent);
    }

    /**
     * 通知购物车更新页面显示的数据
     *
     * @param context Context
     */
    public void sendReloadCartInfo(Context context) {
        // Carries no extras, so receivers can tell this event apart only by its action string.
        sendBroadcast(context, new Intent(ACTION_RELOAD_CART_INFO));
    }

    /**
     * 发送通知登录成功的广播
     *
     * @param context Context
     */
    public void sendLoginSucceed(Context context) {
        sendBroadcast(context, new Intent(ACTION_LOGIN_SUCCEED));
    }

    /**
     * 发送退出登录的广播
     *
     * @param context Context
     */
    public void sendLogOut(Context context) {
        sendBroadcast(context, new Intent(ACTION_LOG_OUT));
    }


    /**
     * 更新我的贴子的数据
     *
     * @param context Context
     */
    public void sendUpdateMyPosts(Context context, boolean background_show) {
        Intent intent = new Intent(ACTION_UPDATE_MYPOSTS);
        // Stored as a boolean under "background_show"; a receiver's getBooleanExtra default
        // applies only when the key is absent, not when false was sent.
        intent.putExtra("background_show", background_show);
        sendBroadcast(context, intent);
    }

    /**
     * 评价商品
     *
     * @param context Context
     */
    public void sendReviewGoods(Context context) {
        sendBroadcast(context, new Intent(ACTION_REVIEW_GOODS));
    }


    /**
     * 刷新我的收藏数据
     *
     * @param context Context
     */
    public void sendGetMyFavorites(Context context) {
        sendBroadcast(context, new Intent(ACTION_GET_MY_FAVORITES));
    }

    /**
     * 更新全局价格对应单位数据
     *
     * @param context Context
     */
    public void sendModifyCurrency(Context context) {
        sendBroadcast(context, new Intent(ACTION_MODIFY_CURRENCY));
    }

    /**
     * 刷新我的订单数据
     *
     * @param context Context
     */
    public void sendRefreshMyOrders(Context context) {
        sendBroadcast(context, new Intent(ACTION_REFRESH_MY_ORDERS));
    }

    /**
     * 网络异常广播
     *
     * @param context Context
     */
    public void sendNetworkError(Context context) {
        sendBroadcast(context, new Intent(ACTION_NETWORK_ERROR));
    }

    /**
     * 通知购物车获取本地的数据
     *
     * @param context Context
     */
    public void sendGetLocalCartInfo(Context context) {
        sendBroadcast(context, new Intent(ACTION_GET_LOCAL_CART_INFO));
    }

    /**
     * 刷新首页
     *
     * @param context Context
     */
    public void sendUpdateHome(Context context) {
        // Receivers must match ACTION_UPDATE_HOME exactly as written, because its string has a
        // different package prefix from the other actions here.
        sendBroadcast(context, new Intent(ACTION_UPDATE_HOME));
    }

    /**
     * 刷新商品详情like
     *
     * @param context       Context
     * @param like_count    like 数量
     * @param goods_is_like 是否点击like
     */
    public void sendUpdateLike(Context context, String like_count, String goods_is_like, String current_module) {
        Intent intent = new Intent(ACTION_UPDATE_LIKE);
        // All three values are strings, including the count, so a receiver that needs a number
        // parses like_count itself.
        intent.putExtra("like_count", like_count);
        intent.putExtra("goods_is_like", goods_is_like);
        intent.putExtra("current_module", current_module);
        sendBroadcast(context, intent);
    }

    /**
     * 闪屏页结束
     *
     * @param context Context
     */
    public void sendSplashEnd(Context context) {
        sendBroadcast(context, new Intent(ACTION_SPLASH_END));
    }

    /**
     * 添加进购物车刺激客户
     *
     * @param context Context
     */
    public void sendAddCartRemarketing(Context context) {
        sendBroadcast(context, new Intent(ACTION_ADD_CART_REMARKETING));
    }
    /**
     * 首页刺激客户
     *
     * @param context Context
     */
    public void sendHomeRemarketing(Context context) {
        sendBroadcast(context, new Intent(ACTION_HOME_REMARKETING));
    }

    /**
     * 前往购物
     *
     * @param context Context
     */
    public void sendShoppingNow(Context context) {
        sendBroadcast(context, new Intent(ACTION_SHOPPING_NOW));
    }

    /**
     * 跳转到账户页面
     *
     * @param context Context
     */
    public void sendSwitchToAccount(Context context) {
        sendBroadcast(context, new Intent(ACTION_SWITCH_TO_ACCOUNT));
    }

    /**
     * 隐藏优惠券
     * @param context Context
     */
    public void sendHideCouponLayout(Context context) {
        sendBroadcast(context, new Intent(ACTION_HIDDE_COUPON_LAYOUT));
    }

    /**
     * deep link
     *
     * @param context Context
     */
    public void sendDeepLinkCategory(Context context, String category_id, String category_name,
                                     String campaignParamsFromUrl) {
        // Only the category id is logged; the name and the campaign parameters are not.
        Logger.verbose("sendDeepLinkCategoryBroadcast >>>category_id:" + category_id);
        Intent intent = new Intent(ACTION_DEEP_LINK_CATEGORY);
        intent.putExtra("category_id", category_id);
        intent.putExtra("category_name", category_name);
        intent.putExtra("campaignParamsFromUrl", campaignParamsFromUrl);
        sendBroadcast(context, intent);
    }

    /**
     * 筛选之后更新商品列表
     * @param context Context
     */
    public void sendUpdateByFilter(Context context, String selectedAttrList,String selectedPriceNum,String aditionalString) {
        // The three values are gathered in a Bundle, and putExtras merges them into the intent's
        // extras. Receivers therefore read them as ordinary string extras under these keys, just
        // as if putExtra had been called for each one.
        Bundle args=new Bundle();
        args.putString("selectedAttrList",selectedAttrList);
        args.putString("selectedPriceNum",selectedPriceNum);
        args.putString("aditionalString",aditionalString);
        Intent intent = new Intent(ACTION_UPDATE_BY_FILTER);
        intent.putExtras(args);
        sendBroadcast(context, intent);
    }

    /**
     * 打开签到
     *
     * @param context Context
     */
    public void sendOpenSignIn(Context context) {
        sendBroadcast(context, new Intent(ACTION_OPEN_SIGN_IN));
    }

    /**
     * 登录之后获取积分
     *
     * @param context Context
     */
    public void sendUserLoginGetPoints(Context context,SignPointBean sign_point_bean) {
        Intent intent = new Intent(ACTION_USER_LOGIN_GET_POINTS);
        // Sent under "sign_point_bean", the key that receivers of ACTION_USER_LOGIN_GET_POINTS
        // must use to read it back.
        intent.putExtra("sign_point_bean",sign_point_bean);
        sendBroadcast(context, intent);
    }

    /**
     * 从商品详情页跳转到购物车
     *
     * @param context Context
     */
    public void sendGoodsDetailToCart(Context context) {
        sendBroadcast(context, new Intent(ACTION_GOODS_DETAIL_TO_CART));
    }
    /**
     * 更新个人资料之后发送广播
     *
     * @param context Context
     */
    public void sendUpdateUserInfo(Context context) {
        sendBroadcast(context, new Intent(ACTION_UPDATE_USER_INFO));
    }
    /*---------------------广播的的发送与注册的封装(供全局通知使用)-----------------------*/
    private IntentFilter filter;

    /**
     * 清除之前的过滤器
     *
     * @return this
     */
    public BroadcastSender resetFilter() {
        // Replaces the shared filter with an empty one. The filter lives on the singleton and only
        // this method replaces it, so actions added in an earlier addAction chain stay in it
        // unless the next chain starts here. Returning this allows chains such as
        // resetFilter().addAction(ACTION_LOG_OUT).registerReceiver(context, receiver).
        filter = new IntentFilter();
        return this;
    }

    /**
     * 添加一个action到过滤器
     *
     * @param action 过滤动作
     * @return this
     */
    public BroadcastSender addAction(String action) {
        // Creates the filter on first use, so addAction works even if resetFilter was never
        // called.
        if (filter == null)
            resetFilter();
        filter.addAction(action);
        return this;
    }

    /**
     * 注册广播
     *
     * @param context  Context
     * @param receiver 要注册的BroadcastReceiver
     */
    public void registerReceiver(Context context, BroadcastReceiver receiver) {
        // Registers with whatever filter the singleton holds at this moment. If neither
        // resetFilter nor addAction has run yet, that filter is still null and is passed on as it
        // is. Because the field is shared, a chain built on another thread between the addAction
        // calls and this call changes which actions this receiver gets.
        registerReceiverWithFilter(context, receiver, filter);
    }

    /**
     * 注册一个广播
     *
     * @param context  Context
     * @param receiver 要注册的BroadcastReceiver
     * @param filter   IntentFilter
     */
    public void registerReceiverWithFilter(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Local broadcasts stay inside this app's process. Receivers registered here only get
        // intents sent through LocalBroadcastManager, such as sendBroadcast, not through
        // Context.sendBroadcast.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * 注销广播
     *
     * @param context  Context
     * @param receiver 要注销的BroadcastReceiver
     */
    public void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // LocalBroadcastManager removes the receiver from every filter it was registered with
        // here; receivers registered through Context.registerReceiver are not touched.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * 以上述注册广播的API发送广播
     *
     * @param context Context
     * @param intent  Intent
     */
    public void sendBroadcast(Context context, Intent intent) {
        // Delivery is asynchronous: LocalBroadcastManager queues the intent and calls matching
        // receivers later on the main thread, so every sendX method returns before any receiver
        // has run.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
