/*
 * Runs an order's PayPal payment inside a WebView and reports the outcome to the caller through
 * setResult. When the network is connected, initView sets up the top bar and calls initWebView.
 * initWebView loads an HTML page from buildPostForm whose script posts the order fields straight
 * to UrlConfig.userUrl. The WebViewClient then watches each URL: the success page starts
 * checkOrderStatus, and the cart or failure pages cancel and close. buildPostForm also stores
 * orderSn and orderAmount, which checkOrderStatus sends later, so the form must be built before
 * any status check. Leaving early is confirmed through showResultDialog(0), while a payment that
 * reaches the success page always ends in the non-cancelable payment-done dialog.
 */
package com.valvato.app.rosegal.view.activity.cart;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.RosegalApplication;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.services.ChangeOrderStatusIntentService;
import com.valvato.app.rosegal.util.CartApi;
import com.valvato.app.rosegal.util.DateUtils;
import com.valvato.app.rosegal.util.TransitionUtils;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PayPalActivity extends BaseActivity
        implements View.OnClickListener {
    private String orderSn = "";
    private String orderAmount = "";
    /**
     * Set once a URL containing webscr?cmd= is followed; onPageFinished reads it.
     */
    private boolean isRedirectingToPayPal = false;
    private ProgressBar progressBar;
    private WebView webView;
    LinearLayout topRightLayout;
    boolean isRunning = false;
    /**
     * Code passed to showResultDialog for the payment-done dialog, which finishes with RESULT_OK.
     */
    private final int paymentDoneCode = 1;
    private final int paymentOtherCode = 2;
    /**
     * Limits how many status-update requests one success can trigger; onParsedError lowers it by
     * one per failure.
     */
    int retryCount = 5;
    /**
     * Becomes true once the server reports status 1; it stops further status checks when the
     * success URL is seen again.
     */
    boolean paid = false;

    @Override
    public void initView(@NonNull Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        RosegalApplication.getInstance().setAnalyticsEnabled(false);
        isRunning = true;
        // Offline, nothing is set up and webView stays null, so onKeyDown falls through to the
        // leave-confirmation dialog.
        if (NetworkUtil.isNetworkConnected(this.appContext)) {
            ImageView leftImageView = (ImageView) findViewById(R.id.top_bar_left_image_view);
            leftImageView.setOnClickListener(this);
            TextView titleView = (TextView) findViewById(R.id.top_bar_module_name_text_view);
            titleView.setText(R.string.order_payment);
            topRightLayout = (LinearLayout) findViewById(R.id.top_bar_right_layout);
            topRightLayout.setVisibility(View.INVISIBLE);
            initWebView();

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_pal;
    }

    // 转义表单字段值，避免破坏 HTML 结构
    private static String escapeHtml(String value) {
        // htmlEncode turns characters such as quotes, < and & into entities, so a value like a"b
        // becomes a&quot;b and cannot close the value attribute. A null value becomes the literal
        // text null, the same as plain string concatenation would give.
        return value == null ? "null" : TextUtils.htmlEncode(value);
    }

    private String buildPostForm() {
        StringBuilder params = new StringBuilder();
        Intent intent = PayPalActivity.this.getIntent();
        String m_action = intent.getStringExtra("m_action");
        String mobile = intent.getStringExtra("mobile");
        String order_id = intent.getStringExtra("order_id");
        String user_id = intent.getStringExtra("user_id");
        // These two fields are kept for checkOrderStatus, which sends them with the status update.
        orderSn = intent.getStringExtra("order_sn");
        orderAmount = intent.getStringExtra("order_amount");
        Logger.verbose("paypal,order_sn-->" + orderSn + ",order_amount--->" + orderAmount+",mobile--->"+mobile);
        String mobileUrl = UrlConfig.userUrl;
        params.append("<html>").append("<head></head>").append("<body>");
        params.append("<form METHOD=\"POST\" ACTION=\"" + mobileUrl + "\" name=\"formsub\">");
        params.append("<input type=\"hidden\" name=\"mobile\" id=\"mobile\" value=\"" + escapeHtml(mobile) + "\" />");
        params.append("<input type=\"hidden\" name=\"m_action\" id=\"m_action\" value=\"" + escapeHtml(m_action) + "\" />");
        params.append("<input type=\"hidden\" name=\"user_id\" id=\"user_id\" value=\"" + escapeHtml(user_id) + "\" />");
        params.append("<input type=\"hidden\" name=\"order_id\" id=\"order_id\" value=\"" + escapeHtml(order_id) + "\" />");
        // This field is always sent with the fixed value 1.
        params.append("<input type=\"hidden\" name=\"is_android\" id=\"is_android\" value=\"" + "1" + "\" />");
        params.append("</form>").append("</body>");

        // The script runs as soon as the page loads and submits the first form, so the hidden
        // fields are posted to mobileUrl without any user action.
        params.append("<script>var f=document.getElementsByTagName('form')[0];f.submit();</script>")
                .append("</html>");
        return params.toString();
    }

    private void initWebView() {
        progressBar = (ProgressBar) findViewById(R.id.custom_web_view_progress_bar);
        this.progressBar.setMax(100);
        Drawable drawable = appContext.getResources().getDrawable(R.drawable.custom_progressbar);
        progressBar.setProgressDrawable(drawable);
        this.progressBar.setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.progress_WebView);
        webView.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.verbose("newProgress=" + newProgress);
                // The bar is shown again whenever loading resumes after an earlier page finished;
                // at 100 it is hidden instead of being filled, and with max 100 other values map
                // straight to the bar.
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.verbose("PayPal支付,webview_onPageStarted,URL:" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.verbose("PayPal支付,webview_shouldOverrideUrlLoading,URL:" + url);
                // Returning true keeps the WebView from loading the URL, so the success, cart and
                // failure pages are never shown; only the other branches defer to the default
                // handling.
                boolean ret = true;
                // The success check comes first, so a URL matching several patterns counts as a
                // success.
                if (url.contains("m-flow-a-payok1.htm")) {
                    // 支付成功，进行订单状态更新
                    onPaymentSuccess();
                } else if (url.contains("m-flow-a-cart.htm") || url.contains("m-flow-a-fails.htm")) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (url.contains("webscr?cmd=")) {
                    isRedirectingToPayPal = true;
                    ret = super.shouldOverrideUrlLoading(view, url);
                } else {
                    ret = super.shouldOverrideUrlLoading(view, url);
                }
                return ret;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                Logger.verbose("PayPal支付,webview_onPageFinished,URL:" + url);
                // Once the flow has moved on to PayPal, the top-right bar is kept invisible on
                // PayPal pages and blank pages.
                if (isRedirectingToPayPal && (url.contains("webscr?cmd") || url.contains("about:blank"))) {
                    topRightLayout.setVisibility(View.INVISIBLE);
                }
                super.onPageFinished(webView, url);
            }

        });
        webView.setBackgroundColor(Color.WHITE);
        // Loading with a null base URL posts the generated form from a local page.
        webView.loadDataWithBaseURL(null, buildPostForm(), "text/html", "utf-8", null);
    }

    @Override
    protected void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_left_image_view:
                // On Lollipop and later the dialog is posted 200 ms after the click; on earlier
                // versions it is posted with no delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showResultDialog(0);
                    }
                }, TransitionUtils.isLollipop() ? 200 : 0);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back first steps through the WebView's history and asks for confirmation only at its
        // start; the key is always reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.verbose("PayPal支付,mWebView.canGoBack()" + (webView != null && webView.canGoBack()));
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                showResultDialog(0);
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public void showResultDialog(int code) {
        switch (code) {
            // Code 0 asks whether to leave the unfinished payment: yes cancels and finishes, and
            // no only closes the dialog.
            case 0:
                AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(R.string.tips_payment_not_finshed)
                        .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        }).setNegativeButton(R.string.dialog_no, null).create();
                alertDialog.show();
                break;
            case paymentDoneCode:
                // This dialog cannot be dismissed, so its button, which returns RESULT_OK, is the
                // only way out; code 2 and other values show nothing.
                AlertDialog paymentDoneDialog = new AlertDialog.Builder(this).setMessage(R.string.tips_payment_done)
                        .setPositiveButton(R.string.finished, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }).setCancelable(false).create();
                paymentDoneDialog.show();
                break;

            default:
                break;
        }
    }

    // 支付成功，更新订单状态
    private void onPaymentSuccess() {
        Logger.verbose("订单支付成功");
        checkOrderStatus();
    }

    protected void checkOrderStatus() {
        Logger.verbose("change_order_status()");
        // This guard stops new requests once retries are used up or the order is already known to
        // be paid.
        if (retryCount >= 1 && !paid) {
            try {
                CartApi.getInstance().changeOrderStatus(orderSn, "1", orderAmount, new ParsedResponseCallback<String>() {

                    @Override
                    public void dispatchResponse(String successUrl, String source, int statusCode, String data) {
                        Logger.verbose("change_order_status succeed,result:" + data);
                        try {
                            JSONArray jsonArray = null;
                            // Only a JSON array whose first object has status 1 counts as paid. An
                            // object, an empty array or any other status goes to onParsedError
                            // with code -1. A first element that is not an object makes optInt
                            // throw, and the catch below does the same.
                            Object json = new JSONTokener(data).nextValue();
                            if (json instanceof JSONArray) {
                                jsonArray = (JSONArray) json;
                            }
                            if (jsonArray != null && jsonArray.length() > 0) {
                                JSONObject jsonObject = jsonArray.optJSONObject(0);
                                int status = jsonObject.optInt("status", 0);
                                paid = status == 1;
                            }
                            if (paid) {
                                // The timestamp is in whole seconds, for example 12345678 ms
                                // becomes "12345".
                                startService(new Intent(appContext, ChangeOrderStatusIntentService.class).putExtra("orderSn", orderSn)
                                        .putExtra("orderAmount", orderAmount).putExtra("timeStamps", String.valueOf(DateUtils.currentTimeMillis() / 1000)));
                                showResultDialog(paymentDoneCode);
                            } else {
                                onParsedError(successUrl, source, -1, null, data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onParsedError(successUrl, source, -1, null, data);
                        }
                    }

                    @Override
                    public void onParsedError(String failingUrl, String source, int errorCode, String errorJson, String data) {
                        // Each retry starts right away with no delay. Starting from 5: failures
                        // leave 4, 3, 2, 1 and retry, and the fifth leaves 0, which shows the
                        // payment-done dialog anyway.
                        retryCount--;
                        Logger.verbose("change_order_status_repeat_times:" + retryCount);
                        if (retryCount <= 0) {
                            showResultDialog(paymentDoneCode);
                        } else {
                            Logger.verbose("change_order_status failed,try it again.");
                            checkOrderStatus();
                        }

                    }
                });
            } catch (Exception e) {
                // An exception while issuing the request is only logged; retryCount is not lowered
                // and no retry follows.
                Log.e("CartBusinessUtil", "an extremely unlikely failure occurred: ", e);
            }
        }
    }
}
