package com.valvato.app.rosegal.view.activity.cart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.RosegalApplication;
import com.valvato.app.rosegal.config.EnvironmentConfig;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.services.ChangeOrderStatusIntentService;
import com.valvato.app.rosegal.util.CartApi;
import com.valvato.app.rosegal.util.DateUtils;
import com.valvato.app.rosegal.util.TransitionUtils;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebCollectActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout topBarRightLayout;// 顶部条最右侧的布局
    private LinearLayout bottomRootLayout;// 页面底部的结算布局

    private WebView webView;
    private Button continueButton;
    private ProgressBar progressBar;
    /**
     * Set once a page under UrlConfig.paymentUrl starts loading; until then onPageFinished keeps
     * the bottom layout hidden, so the generated form page never shows it.
     */
    private boolean pageLoaded = false;

    /**
     * Filled from the item_number extra in buildPaymentHtml and sent to CartApi and
     * ChangeOrderStatusIntentService; empty until the form is built.
     */
    private String orderSn = "";
    /**
     * Filled from the amount extra in buildPaymentHtml; empty until the form is built.
     */
    private String orderAmount = "";//orderAmount=="order_amount"
    TextView debugTextView;

    /**
     * Stays -1 until a msg URL supplies a state. A later msg URL without a state keeps the
     * previous value, and only 0 and 1 lead to an action.
     */
    private int paymentState = -1;
    private String paymentMessage = "";

    /**
     * Setup depends on connectivity at creation. When offline, no views are bound, webView stays
     * null and no receiver is registered, so nothing is loaded.
     */
    @Override
    public void initView(@NonNull Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // Analytics are switched off for the whole application, even when offline, and nothing in
        // this class turns them back on.
        RosegalApplication.getInstance().setAnalyticsEnabled(false);
        boolean connected = NetworkUtil.isNetworkConnected(appContext);
        /**网络已经断掉时，直接不显示网页*/
        if (connected) {

            ImageView imageView = (ImageView) findViewById(R.id.top_bar_left_image_view);
            TextView textView = (TextView) findViewById(R.id.top_bar_module_name_text_view);
            continueButton = (Button) findViewById(R.id.webcollect_continue);
            topBarRightLayout = (LinearLayout) findViewById(R.id.top_bar_right_layout);
            bottomRootLayout = (LinearLayout) findViewById(R.id.webcollect_bottom_root);

            textView.setText(R.string.order_payment);
            topBarRightLayout.setVisibility(View.INVISIBLE);

            continueButton.setOnClickListener(this);
            imageView.setOnClickListener(this);

            debugTextView = (TextView) findViewById(R.id.test1_textview);
            // The debug text view is visible only when the test server is configured.
            if (EnvironmentConfig.useTestServer) {
                debugTextView.setVisibility(View.VISIBLE);
            } else {
                debugTextView.setVisibility(View.GONE);
            }

            /*************加载网页的控件***************/
            setupWebView();

            /* 注册网络错误监听器 */
            BroadcastSender.getInstance()
                    .resetFilter()
                    .addAction("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")
                    .registerReceiver(appContext, networkErrorReceiver);
        }
    }

    /**
     * Hides the loading indicator when the network error broadcast arrives, so the indicator shown
     * by the continue button does not stay up after a failed request.
     */
    private BroadcastReceiver networkErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.verbose("接收到广播,action:" + action);
            if (action.equals("com.valvato.app.rosewholesale.action.ACTION_NETWORK_ERROR")) {
                hideLoading();
            }
        }
    };

    @SuppressWarnings("deprecation")
    private void setupWebView() {
        /**填充进度条*/
        progressBar = (ProgressBar) this.findViewById(R.id.custom_web_view_progress_bar);
        // A maximum of 100 matches the 0 to 100 range that onProgressChanged reports.
        progressBar.setMax(100);
        Drawable drawable = appContext.getResources().getDrawable(R.drawable.custom_progressbar);
        progressBar.setProgressDrawable(drawable);
        progressBar.setVisibility(View.VISIBLE);/*首次显示进度条*/

        /********设置Webview的控制器******************/
        webView = (WebView) findViewById(R.id.progress_WebView);
        webView.setVisibility(View.VISIBLE);
        // JavaScript is needed for the form's auto-submit script and for the javascript:upForm()
        // call made by the continue button.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.verbose("newProgress=" + newProgress);
                // Shows the bar again when a new navigation starts after the previous one reached
                // 100 and hid it.
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                /**更新浏览器加载进度条的进度*/
                if (newProgress == 100) {
                    // At 100 the bar is hidden rather than filled; for example, 40 sets the bar to
                    // 40 of 100 and keeps it visible.
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
        });
        /**重写webview的client，截获URL*/
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself, so msg and payok
                // URLs are consumed here and never shown as pages.
                boolean bResult = true;
                String decodedUrl = Uri.decode(url);
                Logger.verbose("shouldoveride,url:" + decodedUrl);
                if (decodedUrl.startsWith("https://msg/?content=")) {
                    int n = decodedUrl.indexOf("{", 0);
                    String strJson = decodedUrl.substring(n, decodedUrl.indexOf("}", n) + 1);
                    Log.d("WebCollectActivity", "webcollect:parse url=" + strJson);
                    try {
                        JSONObject json = new JSONObject(strJson);
                        if (json.has("state")) {
                            paymentState = json.getInt("state");
                        }
                        if (json.has("msg")) {
                            paymentMessage = json.getString("msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("WebCollectActivity", "webcollect:parse state=" + paymentState);
                    // State 0 shows the failure dialog with the page's message, and state 1 starts
                    // the server-side paid check. Any other state only hides the loading
                    // indicator.
                    switch (paymentState) {
                        case 0:
                            showPaymentDialog(2);
                            break;
                        case 1:
                            onPaymentSuccess();
                            break;
                    }
                    hideLoading();
                } else if(decodedUrl.contains("m-flow-a-payok1")){
                    hideLoading();
                    onPaymentSuccess();
                } else {
                    bResult = super.shouldOverrideUrlLoading(view, url);
                }
                return bResult;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.verbose("onPageStarted,URL:" + url);
                // Only a URL that starts with the payment URL arms pageLoaded; other URLs leave it
                // as it is.
                if (url.startsWith(UrlConfig.paymentUrl)) {
                    pageLoaded = true;
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on every finished page, so any loading indicator from the continue button
                // ends once the next page loads.
                hideLoading();
                Logger.verbose("onPageFinished,URL:" + url + ",loaded_page:" + pageLoaded);
                // The bottom layout appears only after the payment page has started at least once,
                // and then stays visible for payment or about:blank pages.
                if(pageLoaded && (url.contains("about:blank") || url.startsWith(UrlConfig.paymentUrl))){
                    bottomRootLayout.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(view, url);
            }
        });
        /**通过html表单的node匹配（填写表单），来生成html语句*/
        String data = buildPaymentHtml(getIntent());
        Logger.verbose("rw webcollect,html content:" + data);
        webView.setBackgroundColor(Color.WHITE);
        // The generated page has no base URL and is read as UTF-8; its script submits the form as
        // soon as it loads.
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webcollect;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters on every destroy, matching the registration made in initView.
        BroadcastSender.getInstance().unregisterReceiver(appContext, networkErrorReceiver);
    }

    /**成功后:进行再次检查订单状态，确认支付成功*/
    private void onPaymentSuccess() {
        Logger.verbose("订单支付成功");
        changeOrderStatus();
    }
    /**
     * Counts down on each failed check; three failures stop retrying.
     */
    int retryCount = 3;
    /**
     * Once true, further changeOrderStatus calls return at once, so a second success signal does
     * not send a second request.
     */
    boolean orderPaid = false;
    /**
     * Asks the server to mark the order as paid, and retries on failure. Trace with retryCount 3:
     * the first failure leaves 2 and retries, the second leaves 1 and retries, and the third
     * leaves 0 and shows the completion dialog. That makes at most three requests, and the
     * completion dialog appears whether or not a request confirmed payment.
     */
    protected void changeOrderStatus(){
        Logger.verbose("change_order_status()");
        if(retryCount < 1 || orderPaid){
            return;
        }
        try {
            // The literal "1" is sent as the status argument, together with the order number and
            // amount captured in buildPaymentHtml.
            CartApi.getInstance().changeOrderStatus(orderSn, "1", orderAmount, new ParsedResponseCallback<String>(){
                @Override
                public void onParsedSuccess(String url, String requestId, int code, String result) {
                    Logger.verbose("change_order_status succeed,result:" + result);
                    try {
                        // Only a JSON array whose first object has status 1 counts as paid. A JSON
                        // object, an empty array or a first element without status all lead to the
                        // error path.
                        Object object = new JSONTokener(result).nextValue();
                        JSONArray jsonArray = (object instanceof JSONArray) ? (JSONArray) object : null;
                        if (jsonArray != null && jsonArray.length() > 0) {
                            int status = jsonArray.optJSONObject(0).optInt("status", 0);
                            orderPaid = (status == 1);
                        }
                        if (orderPaid) {
                            // The timestamp is in whole seconds; for example, 12,345 ms gives
                            // "12".
                            startService(new Intent(appContext, ChangeOrderStatusIntentService.class).putExtra("orderSn", orderSn)
                                    .putExtra("orderAmount", orderAmount).putExtra("timeStamps", String.valueOf(DateUtils.currentTimeMillis() / 1000)));
                            showPaymentDialog(1);
                            return;
                        }
                        // A response that is not paid counts as a failure and uses up one retry.
                        onParsedError(url, requestId, -1, null, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onParsedError(url, requestId, -1, null, result);
                    }
                }

                @Override
                public void onParsedError(String url, String requestId, int code, String msg, String extra) {
                    retryCount--;
                    Logger.verbose("change_order_status_repeat_times:" + retryCount);
                    if(retryCount <= 0){
                        showPaymentDialog(1);
                    }else {
                        Logger.verbose("change_order_status failed,try it again.");
                        changeOrderStatus();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the request are only logged, with no retry and no
            // dialog.
            Log.e("CartBusinessUtil", "an extremely unlikely failure occurred: ", e);
        }
    }
    /**拦截物理返回键，进行WebView的回退*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView history first; with no history, or when offline with no
        // WebView, it asks whether to leave the unfinished payment.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                showPaymentDialog(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**转义html属性值，null 仍输出为 "null"*/
    private static String escapeHtml(String value) {
        // htmlEncode escapes quotes and angle brackets so a value cannot break out of its
        // value="..." attribute. A missing extra is submitted as the text "null".
        return value == null ? "null" : TextUtils.htmlEncode(value);
    }

    /**
     * Reads the payment extras and builds the auto-submitting form page. As a side effect it
     * stores orderSn and orderAmount, which changeOrderStatus depends on later.
     */
    private String buildPaymentHtml(Intent intent) {
        String address2 = intent.getStringExtra("address2");
        String city = intent.getStringExtra("city");
        String zip = intent.getStringExtra("zip");
        String state = intent.getStringExtra("state");
        String currencycode = intent.getStringExtra("CURRENCYCODE");
        String orderid = intent.getStringExtra("orderid");
        String firstName = intent.getStringExtra("firstName");
        String lastName = intent.getStringExtra("lastName");
        String cancel_return = intent.getStringExtra("cancel_return");
        String goods_amount = intent.getStringExtra("goods_amount");
        Logger.verbose("goods_amount is:" + goods_amount);
        String phone = intent.getStringExtra("phone");
        String languageCode = intent.getStringExtra("languagecode");

        String backUrl = intent.getStringExtra("BackUrl");
        String email = intent.getStringExtra("email");
        String shipping_fee = intent.getStringExtra("shipping_fee");
        String Need_Traking_number = intent.getStringExtra("Need_Traking_number");
        String amount = intent.getStringExtra("amount");
        String insure_fee = intent.getStringExtra("insure_fee");
        String data_notify_url = intent.getStringExtra("data_notify_url");
        String country = intent.getStringExtra("country");
        String item_number = intent.getStringExtra("item_number");
        this.orderAmount = amount;
        this.orderSn = item_number;
        Logger.verbose("paypal,order_sn-->"+orderSn+",order_amount--->"+orderAmount);
        String address1 = intent.getStringExtra("address1");
        // A value longer than 49 characters is cut to its first 49. A shorter value makes
        // substring throw, which is caught and leaves it whole, and a null value stays null.
        try {
            address1 = address1.substring(0, 49);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String point_money = intent.getStringExtra("point_money");
        String countrycode = intent.getStringExtra("countrycode");

        intent.getStringExtra("md5sign");
        String site = intent.getStringExtra("site");

        String yuan_goods_amount = intent.getStringExtra("yuan_goods_amount");

        StringBuilder html = new StringBuilder();
        html.append("<html>");
        html.append("<head></head>");
        html.append("<body>");
        html.append("<form METHOD=\"POST\" ACTION=\"");
        html.append(UrlConfig.paymentUrl);
        // The order id is sent twice, as the o query parameter of the form action and as the
        // orderid hidden field.
        html.append("?o=" + escapeHtml(orderid) + "\" name=\"formsub\">");

        html.append("<input type=\"hidden\" name=\"site\" id=\"site\" value=\"" + escapeHtml(site) + "\" />");
        html.append("<input type=\"hidden\" name=\"orderid\" id=\"orderid\" value=\"" + escapeHtml(orderid) + "\" />");
        html.append("<input type=\"hidden\" name=\"item_number\" id=\"item_number\" value=\"" + escapeHtml(item_number) + "\" />");

        html.append("<input type=\"hidden\" name=\"CURRENCYCODE\" id=\"CURRENCYCODE\" value=\"" + escapeHtml(currencycode) + "\" />");
        html.append("<input type=\"hidden\" name=\"amount\" id=\"amount\" value=\"" + escapeHtml(amount) + "\" />");
        html.append("<input type=\"hidden\" name=\"languagecode\" id=\"languagecode\" value=\"" + escapeHtml(languageCode) + "\" />");

        // The source field is always the fixed value "app".
        html.append("<input type=\"hidden\" name=\"source\" id=\"source\" value=\"app\">");
        html.append("<input type=\"hidden\" name=\"BackUrl\" id=\"BackUrl\" value=\"" + escapeHtml(backUrl) + "\" />");
        html.append("<input type=\"hidden\" name=\"cancel_return\" id=\"cancel_return\" value=\"" + escapeHtml(cancel_return) + "\" />");
        html.append("<input type=\"hidden\" name=\"data_notify_url\" id=\"data_notify_url\" value=\"" + escapeHtml(data_notify_url) + "\" />");
        html.append("<input type=\"hidden\" name=\"email\" id=\"email\" value=\"" + escapeHtml(email) + "\" />");
        html.append("<input type=\"hidden\" name=\"countrycode\" id=\"countrycode\" value=\"" + escapeHtml(countrycode) + "\" />");
        html.append("<input type=\"hidden\" name=\"state\" id=\"state\" value=\"" + escapeHtml(state) + "\" />");
        html.append("<input type=\"hidden\" name=\"city\" id=\"city\" value=\"" + escapeHtml(city) + "\" />");
        html.append("<input type=\"hidden\" name=\"address1\" id=\"address1\" value=\"" + escapeHtml(address1) + "\" />");
        html.append("<input type=\"hidden\" name=\"address2\" id=\"address2\" value=\"" + escapeHtml(address2) + "\" />");
        html.append("<input type=\"hidden\" name=\"zip\" id=\"zip\" value=\"" + escapeHtml(zip) + "\" />");
        html.append("<input type=\"hidden\" name=\"firstName\" id=\"firstName\" value=\"" + escapeHtml(firstName) + "\" />");
        html.append("<input type=\"hidden\" name=\"lastName\" id=\"lastName\" value=\"" + escapeHtml(lastName) + "\" />");
        html.append("<input type=\"hidden\" name=\"phone\" id=\"phone\" value=\"" + escapeHtml(phone) + "\" />");

        // The shipping fields repeat the billing values, with address1 and address2 mapped to
        // shipping_address and shipping_address1.
        html.append("<input type=\"hidden\" name=\"shipping_address\" id=\"shipping_address\" value=\"" + escapeHtml(address1) + "\" />");
        html.append("<input type=\"hidden\" name=\"shipping_address1\" id=\"shipping_address1\" value=\"" + escapeHtml(address2) + "\" />");
        html.append("<input type=\"hidden\" name=\"shipping_city\" id=\"shipping_city\" value=\"" + escapeHtml(city) + "\" />");
        html.append("<input type=\"hidden\" name=\"shipping_countrycode\" id=\"shipping_countrycode\" value=\"" + escapeHtml(countrycode) + "\" />");
        html.append("<input type=\"hidden\" name=\"shipping_fee\" id=\"shipping_fee\" value=\"" + escapeHtml(shipping_fee) + "\" />");
        html.append("<input type=\"hidden\" name=\"shipping_firstName\" id=\"shipping_firstName\" value=\"" + escapeHtml(firstName) + "\" />");
        html.append("<input type=\"hidden\" name=\"shipping_lastName\" id=\"shipping_lastName\" value=\"" + escapeHtml(lastName) + "\" />");
        html.append("<input type=\"hidden\" name=\"shipping_phone\" id=\"shipping_phone\" value=\"" + escapeHtml(phone) + "\" />");
        html.append("<input type=\"hidden\" name=\"shipping_state\" id=\"shipping_state\" value=\"" + escapeHtml(state) + "\" />");
        html.append("<input type=\"hidden\" name=\"shipping_zip\" id=\"shipping_zip\" value=\"" + escapeHtml(zip) + "\" />");

        html.append("<input type=\"hidden\" name=\"Need_Traking_number\" id=\"Need_Traking_number\" value=\"" + escapeHtml(Need_Traking_number) + "\" />");
        html.append("<input type=\"hidden\" name=\"country\" id=\"country\" value=\"" + escapeHtml(country) + "\" />");
        html.append("<input type=\"hidden\" name=\"goods_amount\" id=\"goods_amount\" value=\"" + escapeHtml(goods_amount) + "\" />");
        html.append("<input type=\"hidden\" name=\"insure_fee\" id=\"insure_fee\" value=\"" + escapeHtml(insure_fee) + "\" />");
        html.append("<input type=\"hidden\" name=\"point_money\" id=\"point_money\" value=\"" + escapeHtml(point_money) + "\" />");

        html.append("<input type=\"hidden\" name=\"yuan_goods_amount\" id=\"yuan_goods_amount\" value=\"" + escapeHtml(yuan_goods_amount) + "\">");

        html.append("</form>");
        html.append("</body>");
        // The script sits after the body and submits the first form as soon as it runs, so the
        // user never sees the form itself.
        html.append("<script>var f=document.getElementsByTagName('form')[0];f.submit();</script>"); //这个是自动提交
        html.append("</html>");
        String str = new String(html);
        return str;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Shows the leave dialog after a delay of 200 ms when TransitionUtils reports Lollipop or
        // later, and with no delay otherwise.
        if (i == R.id.top_bar_left_image_view) {  //左上角Home键
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showPaymentDialog(0);
                }
            };
            long delay = 0;
            if(TransitionUtils.isLollipop()){
                delay = 200;
            }
            handler.postDelayed(runnable, delay);

        } else if (i == R.id.webcollect_continue) {
            // When offline, a tap on continue does nothing and shows no message.
            if (NetworkUtil.isNetworkConnected(appContext)) {
                /*显示加载进度条*/
                showLoading();
                // Calls an upForm() function in whatever page is currently loaded. The generated
                // form page defines none, so this acts only once the remote payment page is
                // showing.
                webView.loadUrl("javascript:upForm()");
            }
        }
    }

    /**
     * Id 0 asks whether to leave an unfinished payment, id 1 reports completion, and id 2 shows
     * the page's failure message; other ids do nothing.
     */
    public void showPaymentDialog(int id) {
        switch (id) {
            case 0:
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.tips_payment_not_finshed)
                        .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes cancels the activity with RESULT_CANCELED, and No just
                                // closes the dialog.
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.dialog_no, null).create();
                alertDialog.show();
                break;
            case 1:
                // The dialog cannot be cancelled, so only its button closes it, which returns
                // RESULT_OK.
                AlertDialog alertDialog2 = new AlertDialog.Builder(this)
                        .setMessage(R.string.tips_payment_done)
                        .setPositiveButton(R.string.finished, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }).setCancelable(false).create();
                alertDialog2.show();
                break;
            case 2:
                // The fallback text is stored in paymentMessage, so later failure dialogs with no
                // message of their own reuse it.
                if (paymentMessage.equals("")) {
                    paymentMessage = getString(R.string.tips_unknown_reason);
                }
                AlertDialog dialog = new AlertDialog.Builder(this).setMessage(paymentMessage)
                        .setPositiveButton(R.string.dialog_yes, null).setCancelable(true).create();
                dialog.show();
            default:
                break;

        }
    }
}
