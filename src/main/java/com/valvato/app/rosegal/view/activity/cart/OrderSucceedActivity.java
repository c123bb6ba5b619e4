/*
 * Shows the order confirmation screen after checkout and lets the buyer share either a bought
 * product or an order coupon to Pinterest, Facebook, Twitter or the clipboard. init reads the
 * display currency and registers the Facebook share callback, then calls initViews. initViews
 * reads the order data from the launching Intent, fills a list header and loads the product list.
 * It also shows the coupon prompt when enabled and records the purchase with Facebook app events
 * and the remarketing call. Tapping a product stores it in selectedGoods and opens the share
 * picker with this activity as callback, so onPageSelected routes to shareGoodsByChannel; the
 * coupon prompt opens the same picker with its own callback routed to shareCouponByChannel. Both
 * routes use channel positions 0 to 3 in the same order, and the shared shareFromCoupon flag tells
 * the Facebook callback which kind of share just finished.
 */
package com.valvato.app.rosegal.view.activity.cart;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.RosegalApplication;
import com.valvato.app.rosegal.adapters.cart.OrderGoodsAdapter;
import com.valvato.app.rosegal.bean.cart.PayGoodsBean;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.presenter.SystemPresenter;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.ClickThrottle;
import com.valvato.app.rosegal.util.convert.TypeConverter;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.app.rosegal.view.activity.system.MainActivity;
import com.valvato.app.rosegal.view.dialog.ShareGoodsDialogFragment;
import com.valvato.app.rosegal.view.fragments.listener.PageCallback;
import com.valvato.app.rosegal.view.widget.HeartImage;
import com.valvato.library.util.StringUtils;
import com.c.log.Logger;
import com.lib.nostra13.universalimageloader.utils.StorageUtils;
import com.pinterest.pinit.PinItButton;
import com.pinterest.pinit.PinItListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 下单成功
 */
public class OrderSucceedActivity extends BaseActivity implements View.OnClickListener,
        PageCallback
{
    @Override
    protected String getPageTag()
    {
        // Uses the runtime class's simple name, so a subclass would report its own name rather
        // than this one's.
        return getClass().getSimpleName();
    }

    private TextView titleView, orderSnView, totalAmountView, paymentMethodView;
    private String orderSn;
    private ListView productListView;
    private String productListJson;
    private LinearLayout headerLayout;
    private LayoutInflater inflater;
    /**
     * The currency fields start neutral (empty strings, rate 1) and are overwritten in init from
     * SystemPresenter before any view is filled; exchangeRate scales the stored total for display
     * only.
     */
    private String currencySymbol = "";
    private double exchangeRate = 1;
    private String currencyCode = "";
    private String payWay;

    /**
     * 优惠券分享
     */
    private HeartImage couponShareImage;
    /**
     * These empty defaults are replaced in initViews by getStringExtra, which yields null when the
     * launching Intent lacks the extra.
     */
    private String couponCode = "";
    private String couponDesc = "";
    /**
     * Only the value 1 enables the floating coupon icon and the automatic prompt; any other value,
     * including the missing-extra default 0, hides the icon.
     */
    private int couponShareAction = 0;// 1: 显示优惠券分享
    /**
     * Order total in the unconverted base amount; it drives the tips threshold, the Facebook
     * purchase event and the remarketing value.
     */
    private double orderTotalPrice;


    @Override
    public int getLayoutId()
    {
        return R.layout.activity_order_succeed;
    }

    private SystemPresenter currencyHelper;
    private UserPresenter preferences;

    @Override
    public void init(@NonNull Bundle savedInstanceState)
    {
        // The presenters and currency values must be set before initViews runs, because initViews
        // formats the total with exchangeRate and passes currencyCode and the rate to the product
        // adapter.
        super.init(savedInstanceState);
        currencyHelper = new SystemPresenter();
        preferences = new UserPresenter();

        // The prefix shown before the total comes from getRateName, while getCurrencySymbol feeds
        // currencyCode, which only the product adapter uses.
        currencySymbol = currencyHelper.getRateName();
        exchangeRate = currencyHelper.getExchangeRate();
        currencyCode = currencyHelper.getCurrencySymbol();

        // Facebook SDK
        callbackManager = CallbackManager.Factory.create();
        // The callback is registered before initViews so that a share started from the automatic
        // coupon prompt already has a listener; results reach it only through onActivityResult
        // below.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>()
        {
            @Override
            public void onSuccess(final Sharer.Result result)
            {
                handleSuccess(result);
            }

            // For a goods share, selectedGoods is read here; it is set by the product row click
            // that starts every goods share. A toast confirms success only when the native
            // Facebook app is absent. The flag is then cleared so the next share counts as a goods
            // share.
            public void handleSuccess(final Sharer.Result result)
            {
                Logger.verbose("OrderSucceedActivity","使用Facebook分享商品onSuccess(),result-->" + result);
                if(!shareFromCoupon)
                {
                    // 标签说明：商品id 商品名称
                    String label = "goodsID: " + selectedGoods.getGoodsId()
                            + ";goodsName: " + selectedGoods.getGoodsName();
                    Logger.verbose("OrderSucceedActivity","分享商品至Facebook成功,label-->" + label);
                    EcommerceTracker.getInstance().trackEvent(appContext,
                            appContext.getString(R.string.action_share_category),
                            appContext.getString(R.string.action_share_action_facebook),
                            label);
                }
                // 未安装 Facebook 客户端时提示分享成功
                if(!AppUtil.getInstance().isPackageInstalled(appContext,
                        "com.facebook.katana"))
                {
                    loadingView.show(appContext.getString(R.string.share_to_third_part_app_success),
                            Toast.LENGTH_SHORT);
                }
                shareFromCoupon = false;
            }

            @Override
            public void onCancel()
            {
                Logger.verbose("OrderSucceedActivity","使用Facebook分享商品onCancel()");
                // Cancel and error both clear shareFromCoupon and show a toast, but send no
                // tracking event.
                shareFromCoupon = false;
                loadingView.show(appContext.getString(R.string.share_to_third_part_app_cancel),
                        Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(final FacebookException error)
            {
                Logger.verbose("OrderSucceedActivity","使用Facebook分享商品onError()");
                shareFromCoupon = false;
                loadingView.show(appContext.getString(R.string.share_to_third_part_app_fail),
                        Toast.LENGTH_SHORT);
            }
        });

        // 初始化所有View
        initViews();
    }

    /**
     * 将分享结果回传给 callbackManager
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to callbackManager is what triggers onSuccess, onCancel or onError for
        // dialogs opened through shareDialog; without it no Facebook share result would be seen.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews()
    {
        // Analytics are switched on here, before the purchase events at the end of this method are
        // sent.
        RosegalApplication.getInstance().setAnalyticsEnabled(true);

        inflater = LayoutInflater.from(this);

        Intent intent = getIntent();
        orderSn = intent.getStringExtra("ORDER_SN");
        // Missing extras fall back to 0.0 for the total and 0 for the coupon flag, while the
        // string extras fall back to null.
        orderTotalPrice = intent.getDoubleExtra("ORDER_TOTAL_PRICE", 0.00);
        couponCode = intent.getStringExtra("COUPON_CODE");
        couponDesc = intent.getStringExtra("COUPON_DESC");
        couponShareAction = intent.getIntExtra("COUPON_CODE_SHARE_IS_ACTION", 0);
        payWay = intent.getStringExtra("ORDER_PAY_WAY");
        productListJson = intent.getStringExtra("PRODUCT_LIST_JSON");

        // 返回按钮
        ImageView topLeftImageView = (ImageView)findViewById(R.id.top_bar_left_image_view);
        topLeftImageView.setOnClickListener(this);


        // 成功提示
        headerLayout = (LinearLayout)inflater.inflate(R.layout.order_succeed_listview_head, null);
        TextView orderSuccessTips = (TextView)headerLayout.findViewById(R.id.order_success_tips);
        try
        {
            // The threshold compares the unconverted base total, not the converted amount the user
            // sees; a total of exactly 150 already picks the second tips string.
            if(orderTotalPrice >= 150)
            {
                orderSuccessTips.setText(appContext
                        .getString(R.string.tips_order_submitted_success_tips2));
            }
            else
            {
                orderSuccessTips.setText(appContext
                        .getString(R.string.tips_order_submitted_success_tips));
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        // 我的账户按钮
        titleView = (TextView)findViewById(R.id.top_bar_module_name_text_view);
        LinearLayout topRightLayout = (LinearLayout)findViewById(R.id.top_bar_right_layout);
        Button topRightButton = (Button)findViewById(R.id.top_bar_right_button);
        topRightButton.setText(R.string.navigation_account);
        topRightLayout.setOnClickListener(this);
        topRightButton.setOnClickListener(this);

        // 订单编号
        orderSnView = (TextView)headerLayout.findViewById(R.id.order_sn_textview);
        // 订单总额
        totalAmountView = (TextView)headerLayout.findViewById(R.id.total_amount_textview);
        // 支付方式
        paymentMethodView = (TextView)headerLayout.findViewById(R.id.payment_method_textview);

        titleView.setText(R.string.order_success);
        orderSnView.setText(" " + orderSn);
        // Example: a base total of 100.5 with exchangeRate 6.5 gives 653.25, shown as the symbol
        // followed by "653.25"; Locale.US keeps the decimal separator a dot whatever the device
        // locale.
        totalAmountView.setText(" " + currencySymbol + " " + String.format(Locale.US, "%.2f",
                orderTotalPrice * exchangeRate));
        paymentMethodView.setText(payWay);

        productListView = (ListView)findViewById(R.id.product_list_listview);
        // The header is attached before loadProductList sets the adapter, since older ListView
        // versions reject addHeaderView once an adapter is set.
        productListView.addHeaderView(headerLayout);

        couponShareImage = (HeartImage)findViewById(R.id.coupon_code_share_image_view);

        // 加载商品列表
        loadProductList();

        if(couponShareAction == 1)
        {
            // With sharing enabled, the icon is made visible, animated and clickable, and the
            // prompt opens at once; tapping the icon later reopens the same prompt through
            // onClick.
            couponShareImage.setVisibility(View.VISIBLE);
            couponShareImage.setOnClickListener(this);
            couponShareImage.setHeartStop(5000);
            couponShareImage.startHeart(OrderSucceedActivity.this, R.drawable.gift_package);

            showCouponShareDialog();
        }
        else
        {
            couponShareImage.setVisibility(View.GONE);
        }

        // Facebook转化数据
        try
        {
            // Logs the purchase with the base total tagged as USD, without applying exchangeRate;
            // any failure is printed and swallowed so the screen still loads.
            AppEventsLogger.newLogger(appContext).logPurchase(
                    BigDecimal.valueOf(orderTotalPrice),
                    java.util.Currency.getInstance("USD"));
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        trackPurchase();
    }

    /**
     * 购买转化成功数据发送到服务器
     */
    private void trackPurchase()
    {
        try
        {
            Logger.verbose("OrderSucceedActivity",
                    ">>>>>>>>>>send server to server data begin(purchase)<<<<<<<<<<<<");
            // Example: a total of 100.5 is sent as "100.50"; like the Facebook event, it uses the
            // base amount, not the converted one.
            String value = String.format(Locale.US, "%.2f", orderTotalPrice);
            Logger.verbose("OrderSucceedActivity","purchase,value-->"+value);
            AppUtil.getInstance().sendRemarketing(appContext,"purchase","",value,null,"");
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void loadProductList()
    {
        try
        {
            Logger.verbose("order_product_list:" + productListJson);
            // A blank or missing JSON, or a parse that yields null or an empty list, leaves the
            // list with no adapter, so no product rows appear.
            if(!StringUtils.isBlank(productListJson))
            {
                List<PayGoodsBean> orderProductList = PayGoodsBean.parseList(productListJson, true);

                if(orderProductList != null && orderProductList.size() > 0)
                {
                    // The adapter gets the same currencyCode and exchangeRate used for display,
                    // and its click listener is the only place in this class that sets
                    // selectedGoods.
                    OrderGoodsAdapter adapter = new OrderGoodsAdapter(
                            appContext, orderProductList, currencyCode,
                            TypeConverter.asDouble(exchangeRate), true,
                            new OrderGoodsAdapter.OnGoodsClickListener()
                            {
                                @Override
                                public void onGoodsClick(final PayGoodsBean goods)
                                {
                                    // The product must be stored before the picker opens, because
                                    // shareGoodsByChannel reads selectedGoods when onPageSelected
                                    // fires.
                                    selectedGoods = goods;
                                    // 显示分享选择对话框
                                    ShareGoodsDialogFragment.showShareDialog(getSupportFragmentManager(), OrderSucceedActivity.this);
                                }
                            });
                    productListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch(Exception e)
        {
            // Parse or adapter errors are printed and swallowed, leaving the header and the rest
            // of the screen usable.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Clicks that ClickThrottle reports as rapid are dropped, which keeps a double tap from
        // starting MainActivity or opening the coupon prompt twice.
        if(!ClickThrottle.isRapidClick())
        {
            switch(v.getId())
            {
                case R.id.top_bar_left_image_view:
                    // The shopping broadcast is sent before finish, so listeners are notified
                    // while this screen closes.
                    BroadcastSender.getInstance().sendShoppingNow(appContext);
                    finish();
                    break;
                case R.id.top_bar_right_layout:
                case R.id.top_bar_right_button:
                    // The account broadcast goes out before MainActivity starts; this branch does
                    // not call finish.
                    BroadcastSender.getInstance().sendSwitchToAccount(appContext);
                    startActivity(new Intent(appContext, MainActivity.class));
                    break;
                case R.id.coupon_code_share_image_view:
                    showCouponShareDialog();
                    break;
            }
        }
    }

    // 用户单独分享的商品
    private PayGoodsBean selectedGoods;
    // Facebook 分享
    private CallbackManager callbackManager;
    // 私有分享对话框
    private ShareDialog shareDialog;
    // 是否分享的是优惠券
    private boolean shareFromCoupon = false;

    /**
     * 优惠券分享的提示对话框
     */
    private void showCouponShareDialog()
    {
        // This guard makes both the icon click and the automatic call in initViews do nothing
        // unless coupon sharing is enabled. The message inserts couponDesc and couponCode into the
        // tips string. The positive button opens the shared picker with a callback that sends the
        // chosen position to shareCouponByChannel instead of this activity's onPageSelected.
        if(couponShareAction == 1)
        {
            String shareContent = context.getString(
                    R.string.tips_coupon_share_content, couponDesc, couponCode);
            new AlertDialog.Builder(OrderSucceedActivity.this).setMessage(shareContent)
                    .setPositiveButton(R.string.text_share, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ShareGoodsDialogFragment.showShareDialog(getSupportFragmentManager(), new PageCallback()
                            {
                                @Override
                                public void onPageSelected(int position)
                                {
                                    shareCouponByChannel(position);
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.text_cancel, null)
                    .show();
        }
    }

    /**
     * 优惠券分享
     *
     * @param channel
     */
    private void shareCouponByChannel(int channel)
    {
        // One discount text carrying couponCode is built for every channel, but the clipboard case
        // copies only the bare code. Positions match shareGoodsByChannel: 0 Pinterest, 1 Facebook,
        // 2 Twitter, 3 clipboard; any other position does nothing.
        String shareContent = getResources().getString(R.string.tips_coupon_share_discount, couponCode);
        switch(channel)
        {
            case 0:
                // Pinterest
                this.shareCouponToPinterest(shareContent);
                break;
            case 1:
                // Facebook
                this.shareCouponToFacebook(shareContent);
                break;
            case 2:
                // Twitter
                this.shareCouponToTwitter(shareContent);
                break;
            case 3:
                // copy the url
                this.copyToClipboard(couponCode);
                break;
        }
    }

    /**
     * 具体链接的分享
     *
     * @param channel
     */
    private void shareGoodsByChannel(int channel)
    {
        // Reads every field from selectedGoods, which the product click set. The large image falls
        // back to the thumbnail when blank, and one product URL serves both Pinterest and the
        // clipboard.
        String goodsId = selectedGoods.getGoodsId();
        String goodsName = selectedGoods.getGoodsName();
        String goodsTitle = selectedGoods.getGoodsTitle();
        String goodsCatName = selectedGoods.getCatName();
        String goodsImgUrl = selectedGoods.getGoodsImg();
        if(StringUtils.isBlank(goodsImgUrl))
        {
            goodsImgUrl = selectedGoods.getGoodsThumb();
        }
        String goodsUrl = UrlConfig.buildCheapestUrl(goodsCatName, goodsTitle, goodsId);

        switch(channel)
        {
            case 0:
                // Pinterest
                this.shareGoodsToPinterest(goodsImgUrl, goodsUrl, goodsId, goodsName);
                break;
            case 1:
                // Facebook
                this.shareGoodsToFacebook();
                break;
            case 2:
                // Twitter
                this.shareGoodsToTwitter(goodsId, goodsName, goodsImgUrl);
                break;
            case 3:
                // copy the url
                this.copyToClipboard(goodsUrl);
                break;
        }
    }


    /**
     * 使用Facebook 分享商品
     */
    private void shareGoodsToFacebook()
    {
        Logger.verbose("OrderSucceedActivity","使用Facebook分享商品");
        // Builds the product link again from selectedGoods instead of reusing the URL from
        // shareGoodsByChannel, and reads getGoodsImg directly without the thumbnail fallback. When
        // ShareDialog reports it cannot show link content, nothing happens and no toast appears.
        String shareLinkUrl = UrlConfig.buildCheapestUrl(selectedGoods.getCatName(),
                selectedGoods.getGoodsTitle(),
                selectedGoods.getGoodsId());
        if(ShareDialog.canShow(ShareLinkContent.class))
        {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(selectedGoods.getGoodsName())
                    .setContentUrl(Uri.parse(shareLinkUrl))
                    .setImageUrl(Uri.parse(selectedGoods.getGoodsImg()))
                    .setContentDescription(getString(R.string.source_from_app))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    /**
     * 使用Facebook 分享Coupon Code
     */
    private void shareCouponToFacebook(String shareContent)
    {
        // The flag is set before the dialog opens so that the callback registered in init skips
        // goods tracking, which would otherwise read selectedGoods.
        shareFromCoupon = true;
        Logger.verbose("OrderSucceedActivity","使用Facebook分享CouponCode");
        if(ShareDialog.canShow(ShareLinkContent.class))
        {
            // The coupon discount text travels as the link name; the other feed fields carry no
            // content.
            ShareFeedContent linkContent = new ShareFeedContent.Builder()
                    .setLinkName(shareContent)
                    .setLinkCaption("")
                    .setPicture("")
                    .setLink("")
                    .build();


            shareDialog.show(linkContent);
        }
    }

    /**
     * 使用Pinterest 分享Coupon Code
     */
    private void shareCouponToPinterest(String shareContent)
    {
        // When the Pinterest app is installed, a PinItButton is built without being laid out and
        // clicked in code to start the pin; otherwise the app's store page opens instead.
        boolean isPinterestAppInstalled = AppUtil.getInstance().isPackageInstalled(appContext, "com.pinterest");
        //是否安装 Pinterest 客户端
        if(isPinterestAppInstalled)
        {
            Logger.verbose("OrderSucceedActivity","Pinterest is install!!");
            // Debug mode and partner id are static PinItButton settings, so they are applied again
            // on every share before a button is created.
            PinItButton.setDebugMode(true);
            PinItButton.setPartnerId("YOUR_PINTEREST_PARTNER_ID");

            PinItButton pinItButton = new PinItButton(appContext);
            pinItButton.setImageUrl("");
            pinItButton.setUrl("");
            pinItButton.setDescription(shareContent);
            pinItButton.setListener(new PinItListener()
            {
                @Override
                public void onStart()
                {
                    super.onStart();
                }

                @Override
                public void onComplete(boolean completed)
                {
                    super.onComplete(completed);
                    // Only a completed pin shows the success message; start and exception just
                    // fall through to the base listener.
                    if(completed)
                    {
                        loadingView.show(R.string.succeed);
                    }
                }

                @Override
                public void onException(Exception e)
                {
                    super.onException(e);
                }
            });
            pinItButton.performClick();
        }
        else
        {
            Logger.verbose("OrderSucceedActivity","Pinterest is not install!!");
            Uri uri = Uri.parse(AppUtil.getInstance().getMarketUrl(appContext, "com.pinterest"));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }


    /**
     * 使用Pinterest 分享商品
     *
     * @param goodsImgUrl
     * @param pinItUrl
     */
    private void shareGoodsToPinterest(String goodsImgUrl, String pinItUrl, final String goodsId,
                                       final String goodsName)
    {
        // Same flow as shareCouponToPinterest, except that the pin carries the product image and
        // page URL and has no description.
        boolean isPinterestAppInstalled = AppUtil.getInstance().isPackageInstalled(appContext, "com.pinterest");
        //是否安装 Pinterest 客户端
        if(isPinterestAppInstalled)
        {
            Logger.verbose("OrderSucceedActivity","Pinterest is install!!");
            PinItButton.setDebugMode(true);
            PinItButton.setPartnerId("YOUR_PINTEREST_PARTNER_ID");

            PinItButton pinItButton = new PinItButton(appContext);
            pinItButton.setImageUrl(goodsImgUrl);
            pinItButton.setUrl(pinItUrl);
            pinItButton.setListener(new PinItListener()
            {
                @Override
                public void onStart()
                {
                    super.onStart();
                }

                @Override
                public void onComplete(boolean completed)
                {
                    super.onComplete(completed);
                    // Tracking fires only once the pin completes, unlike the Twitter goods path,
                    // which tracks before sharing starts.
                    if(completed)
                    {
                        //      标签说明：商品id 商品名称
                        String label = "goodsID: " + goodsId + ";goodsName: " + goodsName;
                        EcommerceTracker.getInstance().trackEvent(appContext,
                                getString(R.string.action_share_category),
                                getString(R.string.action_share_action_printerest),
                                label);
                    }
                }

                @Override
                public void onException(Exception e)
                {
                    super.onException(e);
                }
            });
            pinItButton.performClick();
        }
        else
        {
            Logger.verbose("OrderSucceedActivity","Pinterest is not install!!");
            Uri uri = Uri.parse(AppUtil.getInstance().getMarketUrl(appContext, "com.pinterest"));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * 分享到twitter
     *
     */
    private void shareGoodsToTwitter(String goodsId, String goodsName, String imgUrl)
    {
        // When the Twitter app is found, the share event is tracked at once, before the image
        // download and before anything is actually shared.
        boolean isTwitterAppInstalled = AppUtil.getInstance().isPackageInstalled(appContext, "com.twitter.android");
        //是否安装 Twitter 客户端
        if(isTwitterAppInstalled)
        {
            Logger.verbose("OrderSucceedActivity","Twitter is install!!");
            // 标签说明：商品id 商品名称
            String label = "goodsID: " + goodsId + ";goodsName: " + goodsName;
            EcommerceTracker.getInstance().trackEvent(appContext,
                    getString(R.string.action_share_category),
                    getString(R.string.action_share_action_twitter),
                    label);
            // The download runs off the main thread in ImageShareTask, which then hands the saved
            // file to Twitter.
            new ImageShareTask(imgUrl).execute();
        }
        else
        {
            Logger.verbose("OrderSucceedActivity","Twitter is not install!!");
            Uri uri = Uri.parse(AppUtil.getInstance().getMarketUrl(appContext, "com.twitter.android"));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * 分享优惠券到twitter
     */
    private void shareCouponToTwitter(String shareContent)
    {
        boolean isTwitterAppInstalled = AppUtil.getInstance()
                .isPackageInstalled(appContext, "com.twitter.android");
        //是否安装 Twitter 客户端
        if(isTwitterAppInstalled)
        {
            Logger.verbose("OrderSucceedActivity", "Twitter is install!!");
            // Uses the two-argument constructor, whose order is text first and image URL second,
            // so the discount text becomes EXTRA_TEXT.
            new ImageShareTask(shareContent, "").execute();
        }
        else
        {
            Logger.verbose("OrderSucceedActivity","Twitter is not install!!");
            Uri uri = Uri.parse(AppUtil.getInstance().getMarketUrl(appContext, "com.twitter.android"));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * 分享到twitter的下载图片数据
     *
     */
    class ImageShareTask extends AsyncTask<Void, Void, Integer>
    {
        /**
         * State for one run: the download URL, optional text for Twitter, and the cache file that
         * doInBackground writes and shareImageToTwitter reads. An AsyncTask instance can be
         * executed only once, so each share creates a new one.
         */
        String imageUrl;
        String shareText;
        File imageFile;
        InputStream inputStream = null;

        public ImageShareTask(String imageUrl)
        {
            // The one-argument form serves product shares and leaves the text empty, so no
            // EXTRA_TEXT is attached later.
            this.imageUrl = imageUrl;
            shareText = "";
        }

        public ImageShareTask(String shareText, String imageUrl)
        {
            this.shareText = shareText;
            this.imageUrl = imageUrl;
        }

        @Override
        protected void onPreExecute()
        {
            // Show progress
            showLoading();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... Void)
        {
            // Every run writes the same tmp.jpg in the image cache directory, so a later download
            // replaces the earlier file.
            imageFile = new File(StorageUtils.getCacheDirectory(appContext), "/tmp.jpg");
            try
            {
                HttpURLConnection conn = (HttpURLConnection)new URL(imageUrl).openConnection();
                // Connect and read timeouts of 30000 ms each bound the wait, and redirects are
                // followed so a moved image still downloads.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);

                inputStream = conn.getInputStream();

                FileOutputStream outputStream = new FileOutputStream(imageFile);
                copyStream(inputStream, outputStream);

                // Returns 1 once the copy finishes and 0 on any exception, including the
                // RuntimeException that copyStream throws; only 1 leads to a share.
                return 1;
            } catch(Exception e)
            {
                Logger.verbose("ImageManager ", " Error: " + e);
                return 0;
            }
        }

        public void copyStream(InputStream inputStream, OutputStream outputStream)
        {
            try
            {
                // Copies in 1024-byte chunks until read returns -1; I/O errors are rethrown
                // unchecked so that doInBackground's catch turns them into result 0.
                byte [] buffer = new byte [1024];
                int count;

                while((count = inputStream.read(buffer, 0, buffer.length)) != -1)
                {
                    outputStream.write(buffer, 0, count);
                }
            } catch(Exception e)
            {
                throw new RuntimeException(e);
            }
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            // The loading indicator is hidden for both results; on 0 the user gets no message and
            // nothing is shared.
            hideLoading();
            if(result == 1)
            {
                shareImageToTwitter(result);
            }
        }


        /**
         * 将图片分享到twitter
         *
         * @param result
         */
        protected void shareImageToTwitter(Integer result)
        {
            List <Intent> shareTwitterIntents = new ArrayList <Intent>();
            // A generic image send intent is used only to ask the package manager which activities
            // accept images; the matching one is then targeted with an explicit intent.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
            List <ResolveInfo> sharedApps = appContext.getPackageManager()
                    .queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
            if(!sharedApps.isEmpty())
            {
                for(ResolveInfo info : sharedApps)
                {
                    ActivityInfo activityInfo = info.activityInfo;
                    if(activityInfo.packageName != null)
                    {
                        // Matching is by a lowercased package name containing com.twitter, so any
                        // such package qualifies, and the loop stops after the first one it
                        // starts.
                        if(activityInfo.packageName.toLowerCase().contains("com.twitter"))
                        {
                            Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
                            targetShareIntent.setType("image/*");
                            // EXTRA_TEXT is attached only for coupon shares, whose text is
                            // non-blank; product shares send the image alone.
                            if(!StringUtils.isBlank(shareText))
                            {
                                targetShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            targetShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                            targetShareIntent.setPackage(activityInfo.packageName);
                            targetShareIntent.setClassName(activityInfo.packageName, activityInfo.name);
                            shareTwitterIntents.add(targetShareIntent);
                            try
                            {
                                // Started from the application context; a failure to start is
                                // printed and the loop still breaks, so no other Twitter activity
                                // is tried.
                                appContext.startActivity(targetShareIntent);
                            } catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                            // 只分享到第一个匹配的 Twitter 应用
                            break;
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onPageSelected(int position)
    {
        // Positions arriving here come from the picker opened by a product row click, which has
        // already set selectedGoods.
        this.shareGoodsByChannel(position);
    }


    /**
     * copy 链接或者单词
     *
     * @param url
     */
    private void copyToClipboard(String url)
    {
        // Copies the given text, either a product URL or the bare coupon code, and confirms with a
        // short toast.
        AppUtil.copyToClipboard(appContext, url);
        loadingView.show(R.string.tips_copy_text_clipboard, Toast.LENGTH_SHORT);

    }
}
