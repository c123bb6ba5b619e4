/*
 * Runs one screen in two modes: checkout, where the user picks address, shipping, coupon, points
 * and gift card before create_order, and order view, where an order is paid or tracked. Each load
 * ends in InfoCallback, which hands the response to showInfo; that keeps it in info and rebuilds
 * the widgets for the current mode, and showTotals then recomputes every amount from info plus the
 * local coupon, points and gift card state. A successful create_order switches the same instance
 * to order view and reloads, and payAfterLoad starts payment once the detail arrives. Gateway
 * results return through onActivityResult, which opens OrderSucceedActivity on success and reloads
 * otherwise.
 */
package com.valvato.app.rosegal.view.activity.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.cart.OrderGoodsAdapter;
import com.valvato.app.rosegal.bean.account.DetailAddressBean;
import com.valvato.app.rosegal.bean.cart.OrderBean;
import com.valvato.app.rosegal.bean.cart.PayGoodsBean;
import com.valvato.app.rosegal.bean.cart.ShippingList;
import com.valvato.app.rosegal.bean.cart.ShippingListBean;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.constants.AddressSelectStatus;
import com.valvato.app.rosegal.listener.OnMultiResultListener;
import com.valvato.app.rosegal.presenter.SystemPresenter;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.util.CartApi;
import com.valvato.app.rosegal.util.DateUtils;
import com.valvato.app.rosegal.util.UserBusiness;
import com.valvato.app.rosegal.view.activity.account.AddressSelectionActivity;
import com.valvato.app.rosegal.view.activity.base.BaseActivity;
import com.valvato.app.rosegal.view.dialog.InputGiftCardDialogFragment;
import com.valvato.library.http.ParsedResponseCallback;
import com.valvato.library.util.NetworkUtil;
import com.valvato.library.util.SharedPreferencesUtil;
import com.valvato.library.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checkout of the uploaded cart (checkout_info, then create_order) or the detail of an existing
 * order (get_order_detail_1, extras IS_NEW_ORDER=false, ORDER_ID, ORDER_SN). A placed order is
 * shown as an existing one and paid through PayPalActivity or WebCollectActivity.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener,
        OnMultiResultListener {

    /**
     * ADDRESS_REQUEST and PAY_REQUEST come back through onActivityResult; GIFT_CARD_REQUEST is
     * given to the gift card dialog and comes back through onMultiResult.
     */
    private static final int ADDRESS_REQUEST = 1;
    private static final int PAY_REQUEST = 2;
    private static final int GIFT_CARD_REQUEST = 3;

    /**
     * Read from IS_NEW_ORDER with true as default, so a start without that extra is a checkout;
     * set to false once create_order succeeds.
     */
    private boolean isNewOrder;
    private String orderId;
    private String orderSn;
    private String addressId;
    /**
     * Starts empty so the first checkout_info asks for no coupon; cleared again whenever the
     * server grants no coupon money.
     */
    private String couponCode = "";
    /**
     * Stays null until checkGiftCard accepts a card, and is passed to create_order as it stands.
     */
    private String giftCardNo;
    /**
     * Taken from coupon_money of the last checkout_info; only checkout mode reads it.
     */
    private double couponAmount;
    /**
     * What the server granted for the accepted card; it is subtracted last and is kept across
     * reloads.
     */
    private double giftCardAmount;
    /** Points the new order may use and what they are worth. */
    private int usablePoints;
    private double usablePointMoney;
    /** After create_order the detail is loaded and payment starts once. */
    private boolean payAfterLoad;

    /** The last checkout_info or get_order_detail_1 response. */
    private JSONObject info;
    /**
     * Built only in order view; pay and openOrderSucceed need it, and orderAmount reads its total
     * fee in that mode.
     */
    private OrderBean order;
    /**
     * Null when the response has no address with an address_id; placeOrder refuses to run then.
     */
    private DetailAddressBean address;
    /**
     * Position i here matches the radio button with id i + 1.
     */
    private List<ShippingList> shippingLists = new ArrayList<>();

    /**
     * Supplies the currency symbol, exchange rate and formatPrice used for every amount on screen.
     */
    private SystemPresenter priceFormatter;
    private TextView titleView, statusText, addressText, summaryText, totalText, giftCardText;
    private ListView goodsListView;
    private RadioGroup shippingGroup, paymentGroup;
    private EditText couponEdit;
    private CheckBox pointsCheck;
    private Button submitButton, trackButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void initView(@NonNull Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        priceFormatter = new SystemPresenter();
        Intent intent = getIntent();
        isNewOrder = intent.getBooleanExtra("IS_NEW_ORDER", true);
        orderId = intent.getStringExtra("ORDER_ID");
        orderSn = intent.getStringExtra("ORDER_SN");
        addressId = new UserPresenter().getDefaultAddressId();

        titleView = (TextView) findViewById(R.id.top_bar_module_name_text_view);
        findViewById(R.id.top_bar_right_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.top_bar_left_image_view).setOnClickListener(this);
        statusText = (TextView) findViewById(R.id.order_detail_status_text_view);
        addressText = (TextView) findViewById(R.id.order_detail_address_text_view);
        goodsListView = (ListView) findViewById(R.id.order_detail_goods_list_view);
        shippingGroup = (RadioGroup) findViewById(R.id.order_detail_shipping_radio_group);
        couponEdit = (EditText) findViewById(R.id.order_detail_coupon_edit_text);
        pointsCheck = (CheckBox) findViewById(R.id.order_detail_points_check_box);
        giftCardText = (TextView) findViewById(R.id.order_detail_gift_card_text_view);
        paymentGroup = (RadioGroup) findViewById(R.id.order_detail_payment_radio_group);
        summaryText = (TextView) findViewById(R.id.order_detail_summary_text_view);
        totalText = (TextView) findViewById(R.id.order_detail_total_text_view);
        submitButton = (Button) findViewById(R.id.order_detail_submit_button);
        trackButton = (Button) findViewById(R.id.order_detail_track_button);

        addressText.setOnClickListener(this);
        findViewById(R.id.order_detail_coupon_apply_button).setOnClickListener(this);
        giftCardText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        trackButton.setOnClickListener(this);
        // Shipping and points change only local amounts, so a new choice recomputes the totals
        // without a server call.
        shippingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTotals();
            }
        });
        pointsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showTotals();
            }
        });
        showMode();
        load();
    }

    private void showMode() {
        titleView.setText(isNewOrder ? "Checkout" : "Order Details");
        findViewById(R.id.order_detail_checkout_layout).setVisibility(isNewOrder ? View.VISIBLE : View.GONE);
        statusText.setVisibility(isNewOrder ? View.GONE : View.VISIBLE);
        submitButton.setText(isNewOrder ? "Place Order" : "Pay Now");
    }

    /**
     * Without a network only a toast is shown and info keeps the previous response; otherwise
     * InfoCallback receives either checkout_info or the order detail.
     */
    private void load() {
        if (!NetworkUtil.isNetworkConnected(appContext)) {
            toaster.show(R.string.text_network_require);
            return;
        }
        showLoading();
        try {
            if (isNewOrder) {
                // The whole uploaded cart is checked out, so no cart goods ids are named.
                CartApi.getInstance().getCheckoutInfo(appContext, "", couponCode, addressId, new InfoCallback());
            } else {
                // The order detail is asked for by user id and orderId; orderSn is filled from the
                // response.
                UserBusiness.getInstance().getOrderDetail(SharedPreferencesUtil.getString("userId", ""), orderId, new InfoCallback());
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * Both load paths end here, since both answer with one JSON object.
     */
    private class InfoCallback extends ParsedResponseCallback<String> {
        @Override
        public void onParsedSuccess(String url, String request, int statusCode, String response) {
            hideLoading();
            try {
                JSONObject json = new JSONObject(response);
                // Status "0" counts as a failure only when it carries a message, e.g.
                // {"status":"0","msg":""} is still shown.
                if ("0".equals(json.optString("status")) && !StringUtils.isBlank(json.optString("msg"))) {
                    toaster.show(json.optString("msg"));
                    return;
                }
                showInfo(json);
            } catch (Exception e) {
                e.printStackTrace();
                toaster.show(R.string.get_data_fail);
            }
        }

        @Override
        public void onParsedError(String url, String request, int statusCode, String errorMessage, String response) {
            hideLoading();
            toaster.show(R.string.get_data_fail);
        }
    }

    /**
     * Sets info first because showTotals, pay, track and openOrderSucceed all read from it.
     */
    private void showInfo(JSONObject json) {
        info = json;
        JSONObject addressJson = json.optJSONObject("address");
        // Without a non-blank address_id the address is null and the address text keeps whatever
        // it showed before.
        address = addressJson != null && !StringUtils.isBlank(addressJson.optString("address_id"))
                ? new DetailAddressBean(addressJson) : null;
        if (address != null) {
            // Later reloads then send the address the server used, not only the default one.
            addressId = address.getAddressId();
            addressText.setText(address.getFirstName() + " " + address.getLastName() + "\n"
                    + address.getAddressLine() + "\n" + address.getCity() + ", " + address.getProvince()
                    + " " + address.getZipCode() + "\n" + address.getCountry() + "\n" + address.getPhone());
        }
        // Checkout lists goods_list, an existing order order_goods.
        List<PayGoodsBean> goods = PayGoodsBean.parseList(json.optString(isNewOrder ? "goods_list" : "order_goods"), true);
        goodsListView.setAdapter(new OrderGoodsAdapter(appContext, goods, priceFormatter.getCurrencySymbol(),
                priceFormatter.getExchangeRate(), false, null));

        if (isNewOrder) {
            couponAmount = json.optDouble("coupon_money", 0d);
            // A code the server gives no money for is dropped, e.g. a code entered with
            // coupon_money 0 leads to couponCode "" and a toast, so the next reload sends no
            // coupon.
            if (!StringUtils.isBlank(couponCode) && couponAmount <= 0) {
                couponCode = "";
                toaster.show(StringUtils.isBlank(json.optString("coupon_msg")) ? "Invalid coupon code" : json.optString("coupon_msg"));
            }
            ShippingListBean shipping = ShippingListBean.parse(json.optString("shipping_list"), true);
            // Missing or unreadable shipping gives an empty list, no buttons and a null
            // selectedShipping, which blocks placeOrder.
            shippingLists = shipping != null ? shipping.getShippingLists() : new ArrayList<ShippingList>();
            // The choice is kept across reloads; clearCheck first, because check() ignores the id
            // it already holds.
            int checkedId = shippingGroup.getCheckedRadioButtonId();
            shippingGroup.clearCheck();
            shippingGroup.removeAllViews();
            for (int i = 0; i < shippingLists.size(); i++) {
                RadioButton button = new RadioButton(this);
                // Ids 1..n give the position in shippingLists.
                button.setId(i + 1);
                button.setText(shippingLists.get(i).getShipName() + "  " + priceFormatter.formatPrice(shippingLists.get(i).getShipPrice()));
                shippingGroup.addView(button);
            }
            if (!shippingLists.isEmpty()) {
                // An earlier choice is kept if it still exists, else the first option is checked,
                // e.g. 3 before and two options now gives 1; nothing checked before reads as -1,
                // which also gives 1.
                shippingGroup.check(checkedId > 0 && checkedId <= shippingLists.size() ? checkedId : 1);
            }
            int pointsPerDollar = json.optInt("points_per_dollar");
            // Zero or missing points_per_dollar turns points off entirely.
            usablePoints = pointsPerDollar > 0 ? json.optInt("max_point") : 0;
            // The worth is rounded to cents, e.g. max_point 333 and points_per_dollar 300 give
            // round(111.0) / 100 = 1.11.
            usablePointMoney = pointsPerDollar > 0 ? Math.round(usablePoints * 100d / pointsPerDollar) / 100d : 0d;
            pointsCheck.setVisibility(usablePoints > 0 ? View.VISIBLE : View.GONE);
            pointsCheck.setText("Use " + usablePoints + " points (-" + priceFormatter.formatPrice(usablePointMoney) + ")");
        } else {
            // Order view parses the same JSON as an OrderBean.
            order = new OrderBean(json);
            // orderSn is taken from the response, so an order just placed, which arrived without
            // ORDER_SN, gets its number here.
            orderSn = order.getOrderSn();
            statusText.setText(json.optString("order_status_str"));
            // Payment choices and the pay button show only while the status is 0.
            boolean unpaid = order.getOrderStatus() == 0;
            findViewById(R.id.order_detail_payment_layout).setVisibility(unpaid ? View.VISIBLE : View.GONE);
            submitButton.setVisibility(unpaid ? View.VISIBLE : View.GONE);
            JSONArray shipInfo = json.optJSONArray("ship_info");
            trackButton.setVisibility(shipInfo != null && shipInfo.length() > 0 ? View.VISIBLE : View.GONE);
            // payAfterLoad is cleared after the first detail response whether or not payment
            // started, so later reloads, such as after a cancelled payment, do not reopen the
            // gateway.
            if (payAfterLoad && unpaid) {
                pay();
            }
            payAfterLoad = false;
        }
        // Runs last because it reads the fields set above; the clearCheck and check calls may
        // already have run it with partly old values.
        showTotals();
    }

    private ShippingList selectedShipping() {
        // Radio ids start at 1, so nothing checked (-1) gives index -2 and null.
        int index = shippingGroup.getCheckedRadioButtonId() - 1;
        return index >= 0 && index < shippingLists.size() ? shippingLists.get(index) : null;
    }

    private double pointMoney() {
        // Checkout uses the local points only while the box is checked; order view uses the
        // point_money the server stored.
        return isNewOrder ? (pointsCheck.isChecked() ? usablePointMoney : 0d) : info.optDouble("point_money", 0d);
    }

    private double shippingFee() {
        ShippingList shipping = selectedShipping();
        // Checkout takes the selected option's price, or 0 when none is selected; order view uses
        // shipping_fee from the response.
        return isNewOrder ? (shipping != null ? shipping.getShipPrice() : 0d) : info.optDouble("shipping_fee", 0d);
    }

    /** The amount of a new order before the gift card. */
    private double amountBeforeGiftCard() {
        // e.g. goods 50 + shipping 5 + insure 1 - discount 3 - coupon 4 - points 2.5 = 46.5; a
        // negative sum is clamped to 0.
        double amount = info.optDouble("goods_amount", 0d) + shippingFee()
                + info.optDouble("insure_fee", 0d) - info.optDouble("discount", 0d) - couponAmount - pointMoney();
        return Math.max(amount, 0d);
    }

    private double orderAmount() {
        // Checkout subtracts the gift card and clamps at 0, e.g. 46.5 - 50 gives 0; order view
        // uses the order's total fee as given.
        return isNewOrder ? Math.max(amountBeforeGiftCard() - giftCardAmount, 0d) : order.getTotalFee();
    }

    private void showTotals() {
        // The listeners can fire before any response arrives; nothing is drawn until info exists.
        if (info == null) {
            return;
        }
        // Checkout shows the local coupon and card values; order view shows the stored
        // coupon_money and gift_card_money.
        double coupon = isNewOrder ? couponAmount : info.optDouble("coupon_money", 0d);
        double giftCard = isNewOrder ? giftCardAmount : info.optDouble("gift_card_money", 0d);
        double insureFee = info.optDouble("insure_fee", 0d);
        StringBuilder summary = new StringBuilder();
        summary.append("Items: ").append(priceFormatter.formatPrice(info.optDouble("goods_amount", 0d)));
        summary.append("\nShipping: ").append(priceFormatter.formatPrice(shippingFee()));
        // Insurance appears only when positive, while every other line is always shown, even at 0.
        if (insureFee > 0) {
            summary.append("\nInsurance: ").append(priceFormatter.formatPrice(insureFee));
        }
        summary.append("\nDiscount: -").append(priceFormatter.formatPrice(info.optDouble("discount", 0d)));
        summary.append("\nCoupon: -").append(priceFormatter.formatPrice(coupon));
        summary.append("\nPoints: -").append(priceFormatter.formatPrice(pointMoney()));
        summary.append("\nGift card: -").append(priceFormatter.formatPrice(giftCard));
        summaryText.setText(summary.toString());
        totalText.setText("Total: " + priceFormatter.formatPrice(orderAmount()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_image_view:
                finish();
                break;
            case R.id.order_detail_address_text_view:
                // The address can be changed only during checkout; the selection screen gets the
                // current id and SELECT mode.
                if (isNewOrder) {
                    Intent intent = new Intent(this, AddressSelectionActivity.class);
                    intent.putExtra("ADDRESS_ID", addressId);
                    intent.putExtra("SELECT_STATUS", AddressSelectStatus.SELECT);
                    startActivityForResult(intent, ADDRESS_REQUEST);
                }
                break;
            case R.id.order_detail_coupon_apply_button:
                // The code is trimmed, then the whole checkout_info is reloaded so the server
                // prices it; an empty code reloads without a coupon.
                couponCode = couponEdit.getText().toString().trim();
                load();
                break;
            case R.id.order_detail_gift_card_text_view:
                InputGiftCardDialogFragment dialog = new InputGiftCardDialogFragment();
                dialog.setRequestCode(GIFT_CARD_REQUEST);
                dialog.show(getSupportFragmentManager(), InputGiftCardDialogFragment.TAG);
                break;
            case R.id.order_detail_submit_button:
                if (isNewOrder) {
                    placeOrder();
                } else {
                    pay();
                }
                break;
            case R.id.order_detail_track_button:
                track();
                break;
        }
    }

    @Override
    public void onMultiResult(int requestCode, Object... results) {
        // Acts only on the gift card dialog's result, with a non-blank card number and a loaded
        // response.
        if (requestCode != GIFT_CARD_REQUEST || results == null || StringUtils.isBlank(String.valueOf(results[0])) || info == null) {
            return;
        }
        final String cardNo = String.valueOf(results[0]).trim();
        showLoading();
        try {
            // The amount still due before any card is sent along with the card number.
            CartApi.getInstance().checkGiftCard(appContext, "", cardNo, amountBeforeGiftCard(), new ParsedResponseCallback<String>() {
                @Override
                public void onParsedSuccess(String url, String request, int statusCode, String response) {
                    hideLoading();
                    try {
                        JSONObject json = new JSONObject(response);
                        // Status 1 accepts the card: its number and amount are kept and the totals
                        // are recomputed locally without reloading checkout_info.
                        if (json.optInt("status") == 1) {
                            giftCardNo = cardNo;
                            giftCardAmount = json.optDouble("amount", 0d);
                            giftCardText.setText("Gift card " + cardNo);
                            showTotals();
                        } else {
                            toaster.show(StringUtils.isBlank(json.optString("msg")) ? getString(R.string.tips_failed) : json.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onParsedError(String url, String request, int statusCode, String errorMessage, String response) {
                    hideLoading();
                    toaster.show(R.string.tips_failed);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    private boolean payByCard() {
        // Any other choice, including none checked, counts as PayPal.
        return paymentGroup.getCheckedRadioButtonId() == R.id.order_detail_card_radio_button;
    }

    private String payName() {
        return payByCard() ? "Credit Card" : "PayPal";
    }

    private void placeOrder() {
        ShippingList shipping = selectedShipping();
        if (info == null || address == null) {
            toaster.show("Please add a shipping address");
            return;
        }
        if (shipping == null) {
            toaster.show("Please choose a shipping method");
            return;
        }
        showLoading();
        try {
            // pay_id 1 is PayPal and 2 the card form.
            String payId = payByCard() ? "2" : "1";
            // The timestamp is in seconds, the total is the client-side orderAmount, and points
            // are sent only while the box is checked, with their money from pointMoney.
            CartApi.getInstance().createOrder(appContext, payName(), payId,
                    String.valueOf(DateUtils.currentTimeMillis() / 1000), "", "0", "0", "0", "0",
                    SharedPreferencesUtil.getString("userId", ""), address.getRegionId(), address.getProvince(),
                    address.getCity(), address.getPhone(), address.getZipCode(), address.getAddressId(),
                    new UserPresenter().getUserEmail(), address.getFirstName() + " " + address.getLastName(),
                    address.getAddressLine(), String.valueOf(orderAmount()), info.optString("goods_amount"),
                    info.optString("yuan_goods_amount"), String.valueOf(shipping.getShipPrice()),
                    info.optString("Need_Traking_number", "0"), info.optString("insure_fee", "0"), couponCode,
                    String.valueOf(pointsCheck.isChecked() ? usablePoints : 0), String.valueOf(pointMoney()),
                    String.valueOf(shipping.getId()), shipping.getShipName(), giftCardNo,
                    new ParsedResponseCallback<String>() {
                        @Override
                        public void onParsedSuccess(String url, String request, int statusCode, String response) {
                            hideLoading();
                            try {
                                JSONObject json = new JSONObject(response);
                                String newOrderId = json.optString("order_id");
                                // A blank or "0" order_id means no order was made.
                                if (StringUtils.isBlank(newOrderId) || "0".equals(newOrderId)) {
                                    toaster.show(StringUtils.isBlank(json.optString("msg")) ? getString(R.string.tips_submit_failed) : json.optString("msg"));
                                    return;
                                }
                                // After a successful create_order the cart is told to reload and
                                // this screen turns into the new order's detail; payAfterLoad then
                                // makes showInfo call pay once that detail arrives.
                                BroadcastSender.getInstance().sendReloadCartInfo(appContext);
                                isNewOrder = false;
                                orderId = newOrderId;
                                payAfterLoad = true;
                                showMode();
                                load();
                            } catch (Exception e) {
                                e.printStackTrace();
                                toaster.show(R.string.tips_submit_failed);
                            }
                        }

                        @Override
                        public void onParsedError(String url, String request, int statusCode, String errorMessage, String response) {
                            hideLoading();
                            toaster.show(R.string.tips_submit_failed);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    private void pay() {
        // Nothing happens before the order detail has loaded.
        if (order == null) {
            return;
        }
        // A total of 0 or less, such as one fully covered by a gift card, skips both gateways.
        if (order.getTotalFee() <= 0) {
            openOrderSucceed("Gift Card");
            return;
        }
        // Locale.US keeps a dot as the decimal mark on any device, e.g. 46.5 becomes "46.50".
        String amount = String.format(Locale.US, "%.2f", order.getTotalFee());
        Intent intent;
        if (payByCard()) {
            intent = new Intent(this, WebCollectActivity.class);
            // These keys are copied from info as text; a missing key is sent as an empty string.
            for (String key : new String[]{"site", "countrycode", "goods_amount", "yuan_goods_amount",
                    "shipping_fee", "insure_fee", "point_money", "Need_Traking_number"}) {
                intent.putExtra(key, info.optString(key));
            }
            intent.putExtra("orderid", order.getOrderId());
            intent.putExtra("item_number", orderSn);
            intent.putExtra("amount", amount);
            intent.putExtra("CURRENCYCODE", "USD");
            intent.putExtra("languagecode", Locale.getDefault().getLanguage());
            intent.putExtra("BackUrl", UrlConfig.payOkUrl + order.getOrderId());
            intent.putExtra("cancel_return", UrlConfig.cartUrl);
            intent.putExtra("data_notify_url", UrlConfig.payOkCodeUrl);
            intent.putExtra("email", new UserPresenter().getUserEmail());
            // Billing fields are added only when the response carried an address.
            if (address != null) {
                intent.putExtra("firstName", address.getFirstName());
                intent.putExtra("lastName", address.getLastName());
                intent.putExtra("address1", address.getAddressLine1());
                intent.putExtra("address2", address.getAddressLine2());
                intent.putExtra("city", address.getCity());
                intent.putExtra("state", address.getProvince());
                intent.putExtra("zip", address.getZipCode());
                intent.putExtra("phone", address.getPhone());
                intent.putExtra("country", address.getRegionId());
            }
        } else {
            intent = new Intent(this, PayPalActivity.class);
            intent.putExtra("m_action", "paypal");
            intent.putExtra("mobile", "1");
            intent.putExtra("order_id", order.getOrderId());
            intent.putExtra("user_id", SharedPreferencesUtil.getString("userId", ""));
            intent.putExtra("order_sn", orderSn);
            intent.putExtra("order_amount", amount);
        }
        // Both gateways report back through PAY_REQUEST in onActivityResult.
        startActivityForResult(intent, PAY_REQUEST);
    }

    private void openOrderSucceed(String payWay) {
        // The coupon sharing fields and the goods list come from the last order detail held in
        // info.
        Intent intent = new Intent(this, OrderSucceedActivity.class);
        intent.putExtra("ORDER_SN", orderSn);
        intent.putExtra("ORDER_TOTAL_PRICE", order.getTotalFee());
        intent.putExtra("COUPON_CODE", info.optString("coupon_code"));
        intent.putExtra("COUPON_DESC", info.optString("coupon_desc"));
        intent.putExtra("COUPON_CODE_SHARE_IS_ACTION", info.optInt("coupon_code_share_is_action"));
        intent.putExtra("ORDER_PAY_WAY", payWay);
        intent.putExtra("PRODUCT_LIST_JSON", info.optString("order_goods"));
        startActivity(intent);
        // This screen finishes, so going back from the success screen does not return to the paid
        // order.
        finish();
    }

    private void track() {
        // Only the first package's shipping_no is sent to getTracking; the whole ship_info is
        // passed on as text together with the answer.
        JSONArray shipInfo = info != null ? info.optJSONArray("ship_info") : null;
        if (shipInfo == null || shipInfo.length() == 0) {
            return;
        }
        // Turned into text before the request, so the callback, which runs later, passes on
        // exactly what was current at the click.
        final String shipInfoText = shipInfo.toString();
        showLoading();
        try {
            CartApi.getInstance().getTracking(appContext, shipInfo.optJSONObject(0).optString("shipping_no"), orderSn,
                    new ParsedResponseCallback<String>() {
                        @Override
                        public void onParsedSuccess(String url, String request, int statusCode, String response) {
                            hideLoading();
                            Intent intent = new Intent(OrderDetailActivity.this, OrderTravelActivity.class);
                            intent.putExtra("ship_info", shipInfoText);
                            intent.putExtra("first_package_info", response);
                            intent.putExtra("order_sn", orderSn);
                            startActivity(intent);
                        }

                        @Override
                        public void onParsedError(String url, String request, int statusCode, String errorMessage, String response) {
                            hideLoading();
                            toaster.show(R.string.get_data_fail);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address id is read again from the user's default rather than from data, then
        // checkout_info reloads.
        if (requestCode == ADDRESS_REQUEST && resultCode == RESULT_OK) {
            addressId = new UserPresenter().getDefaultAddressId();
            load();
        } else if (requestCode == PAY_REQUEST) {
            // RESULT_OK counts as paid under the current payment choice's name; any other result
            // reloads the detail so the screen shows the server's status.
            if (resultCode == RESULT_OK) {
                openOrderSucceed(payName());
            } else {
                load();
            }
        }
    }
}
