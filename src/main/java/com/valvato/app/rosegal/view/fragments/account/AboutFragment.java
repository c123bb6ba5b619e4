/*
 * Drives the account about screen. findView binds the rows, initListener attaches this fragment as
 * the click listener, and onClick dispatches each row by view id. Article rows open
 * BrowserActivity on a page under UrlConfig.baseUrl. The other rows open feedback, the market
 * listing, a cache-clear confirmation or a server version check. initData registers a receiver for
 * the network-error action and onDetach unregisters it; the receiver hides the loading indicator
 * that the version check shows.
 */
package com.valvato.app.rosegal.view.fragments.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.analytics.EcommerceTracker;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.CommonBusinessUtil;
import com.valvato.app.rosegal.view.activity.account.FeedbacksActivity;
import com.valvato.app.rosegal.view.activity.system.BrowserActivity;
import com.valvato.app.rosegal.view.dialog.VersionUpdateDialogFragment;
import com.valvato.app.rosegal.view.fragments.base.BaseFragment;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;
import com.lib.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class AboutFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * initView and initListener dereference these views, so findView has to have run first.
     */
    private LinearLayout topBarRightLayout;
    private TextView topBarTitle;
    private TextView aboutUsText;
    private TextView contactUsText;
    private TextView feedbackText;
    private TextView termsText;
    private TextView privacyText;
    private TextView warrantyText;
    private TextView paymentText;
    private TextView shippingText;

    /**
     * Clicking this row starts the version check, but only when a network is connected.
     */
    private LinearLayout checkUpdateLayout;
    private TextView currentVersionText;

    private TextView rateUsText;
    private TextView clearCacheText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void initData() {
        super.initData();
        EcommerceTracker.getInstance().trackScreenView(context,
                getResources().getString(R.string.screen_name_about_sammy_dress), null);
        // Registers networkErrorReceiver for the network-error action. onDetach unregisters it
        // through the same BroadcastSender instance.
        BroadcastSender.getInstance().resetFilter().addAction("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR").registerReceiver(context, networkErrorReceiver);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public void findView(View root, Bundle savedInstanceState) {
        super.findView(root, savedInstanceState);
        topBarRightLayout = (LinearLayout) findViewById(R.id.top_bar_right_layout);
        topBarTitle = (TextView) findViewById(R.id.top_bar_module_name_text_view);
        aboutUsText = (TextView) findViewById(R.id.tv_about_us);
        contactUsText = (TextView) findViewById(R.id.tv_contact_us);
        feedbackText = (TextView) findViewById(R.id.tv_feed_back);
        termsText = (TextView) findViewById(R.id.tv_terms_of_use);
        privacyText = (TextView) findViewById(R.id.tv_privacy_policy);
        warrantyText = (TextView) findViewById(R.id.tv_warranty_and_return);
        paymentText = (TextView) findViewById(R.id.tv_payment_methods);
        shippingText = (TextView) findViewById(R.id.tv_shipping_handling);

        checkUpdateLayout = (LinearLayout) findViewById(R.id.ll_check_update);
        currentVersionText = (TextView) findViewById(R.id.tv_current_version);

        rateUsText = (TextView) findViewById(R.id.tv_rate_us);
        clearCacheText = (TextView) findViewById(R.id.tv_clear_cache);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // The version label is set from a fixed string, not read from the package. The top bar's
        // title and right-side area use INVISIBLE, so they keep their layout space.
        currentVersionText.setText("V1.7");
        topBarRightLayout.setVisibility(View.INVISIBLE);
        topBarTitle.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initListener() {
        super.initListener();
        findViewById(R.id.top_bar_left_layout).setOnClickListener(this);
        findViewById(R.id.top_bar_left_image_view).setOnClickListener(this);

        aboutUsText.setOnClickListener(this);
        contactUsText.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        termsText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        warrantyText.setOnClickListener(this);
        paymentText.setOnClickListener(this);
        shippingText.setOnClickListener(this);

        checkUpdateLayout.setOnClickListener(this);
        rateUsText.setOnClickListener(this);
        clearCacheText.setOnClickListener(this);
    }

    /**
     * Only the action registered in initData reaches this receiver. The equals check still filters
     * by action before hiding the loading indicator shown for the update check.
     */
    BroadcastReceiver networkErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.verbose("AboutFragment", "action:" + action);
            if (action.equals("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")) {
                hideLoading();
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        BroadcastSender.getInstance().unregisterReceiver(context, networkErrorReceiver);
    }

    /**
     * Builds the store URL for the fixed package id through AppUtil and opens it with ACTION_VIEW.
     */
    private void openAppStoreRating() {
        String marketUrl = AppUtil.getInstance().getMarketUrl(context, "com.valvato.app.rosewholesale");
        Uri uri = Uri.parse(marketUrl);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_layout:
            case R.id.top_bar_left_image_view:
                // Back is forwarded only while the host activity exists and is not finishing, so a
                // click that arrives during teardown does nothing.
                if (null != getActivity() && !getActivity().isFinishing())
                    getActivity().onBackPressed();
                break;

            case R.id.tv_about_us:
                // Each article path is relative to UrlConfig.baseUrl and ends with "?" plus the
                // current milliseconds, so every open requests a distinct URL such as
                // about.html?<millis>.
                openWebArticle(getString(R.string.about_us), "temp/default/articles/about.html?" + System.currentTimeMillis());
                break;

            case R.id.tv_contact_us:
                openWebArticle(getString(R.string.contact_us), "temp/default/articles/contact.html?" + System.currentTimeMillis());
                break;

            case R.id.tv_feed_back:
                Intent intent = new Intent(context, FeedbacksActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_terms_of_use:
                openWebArticle(getString(R.string.terms_of_use), "temp/default/articles/term.html?" + System.currentTimeMillis());
                break;

            case R.id.tv_privacy_policy:
                openWebArticle(getString(R.string.privacy_policy), "temp/default/articles/privacy.html?" + System.currentTimeMillis());
                break;

            case R.id.tv_warranty_and_return:
                openWebArticle(getString(R.string.warranty_and_returns), "temp/default/articles/return.html?" + System.currentTimeMillis());
                break;

            case R.id.tv_payment_methods:
                openWebArticle(getString(R.string.secure_payment_methods), "temp/default/articles/payment.html?" + System.currentTimeMillis());
                break;

            case R.id.tv_shipping_handling:
                openWebArticle(getString(R.string.shipping_and_handing), "temp/default/articles/shipping.html?" + System.currentTimeMillis());
                break;

            case R.id.ll_check_update:
                // Without a connection the click does nothing. Otherwise, the indicator shown here
                // is hidden by either callback in checkForUpdate or by the network-error receiver.
                if (NetworkUtil.isNetworkConnected(context)) {
                    showLoading();
                    checkForUpdate();
                }

                break;

            case R.id.tv_rate_us:
                openAppStoreRating();
                break;

            case R.id.tv_clear_cache:
                Logger.verbose("AboutFragment", "clear_cache()");
                // Clearing runs only from the positive button. The negative button has no listener
                // and just dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.clear_cache_message)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showLoading();
                                getString(R.string.tips_removing_cache);
                                // Both ImageLoader caches are cleared inside the click handler,
                                // before the success toast appears.
                                ImageLoader.getInstance().clearMemoryCache();
                                ImageLoader.getInstance().clearDiskCache();
                                hideLoading();
                                toastMessenger.show(R.string.cleaned_successfully, Toast.LENGTH_SHORT);
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, null);

                AlertDialog dialog = builder.create();
                dialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Prefixes the relative path with UrlConfig.baseUrl and passes the title and full URL to
     * BrowserActivity in the WEB_VIEW_TITLE and WEB_VIEW_URL extras.
     */
    private void openWebArticle(String title, String url) {

        String open_url = UrlConfig.baseUrl + url;

        Intent openIntent = new Intent(context, BrowserActivity.class);
        openIntent.putExtra("WEB_VIEW_TITLE", title);
        openIntent.putExtra("WEB_VIEW_URL", open_url);
        startActivity(openIntent);
    }


    /**
     * Requests the latest version through CommonBusinessUtil. The outer try covers only starting
     * the request, and an exception there is only printed.
     */
    private void checkForUpdate() {
        Logger.verbose("AboutFragment", "get_version_android()");
        try {
            CommonBusinessUtil.getInstance().getVersion(new ParsedResponseCallback<String>() {
                @Override
                public void dispatchResponse(String url, String requestTag, int statusCode, String result) {
                    hideLoading();

                    Logger.verbose("AboutFragment", "get version android ,result:" + result);
                    // A trimmed body that is exactly the quoted JSON string "is newest" means the
                    // app is up to date. Anything else is parsed as an object whose version,
                    // fileSizeBytes, description and url feed the dialog in that array order.
                    if ("\"is newest\"".equals(result.trim())) {
                        toastMessenger.show(R.string.the_current_version_is_the_latest, Toast.LENGTH_SHORT);

                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String version = jsonObject.getString("version");
                            String sizeByte = jsonObject.getString("fileSizeBytes");
                            String description = jsonObject.getString("description");
                            String fileURL = jsonObject.getString("url");

                            VersionUpdateDialogFragment.showVersionDialog(new String[]{
                                    version, sizeByte, description, fileURL}, getChildFragmentManager());

                        } catch (Exception e) {
                            // A parse failure or missing key is only printed, so no dialog and no
                            // message appear. The loading indicator was already hidden above.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onParsedError(String url, String requestTag, int statusCode,
                                          String jsonData, String errorMessage) {
                    // The error path shows the update-failed toast and then hides the indicator.
                    toastMessenger.show(context.getResources().getString(R.string.update_fail), Toast.LENGTH_SHORT);
                    hideLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
