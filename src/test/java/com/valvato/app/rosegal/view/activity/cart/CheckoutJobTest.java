/*
 * Checks checkout end to end against the stub server. The tests cover a guest signing in at
 * checkout, totals built from coupon, points, shipping and gift card, PayPal and card payment
 * pages, an unpaid exit, offline payment pages, and checkout without an address. Payment pages
 * never load remote content: the tests feed URLs into each WebView's client as if the payment site
 * had redirected there. Outcomes are read from dialogs, toasts, the server log, started intents
 * and services, and the app's local cart table, which tests query through its content provider.
 */
package com.valvato.app.rosegal.view.activity.cart;

import static com.valvato.app.rosegal.view.activity.cart.CartFlow.*;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.idle;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.returnTo;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.serverLog;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.app.rosegal.constants.AddressSelectStatus;
import com.valvato.app.rosegal.db.CartUri;
import com.valvato.app.rosegal.services.ChangeOrderStatusIntentService;
import com.valvato.app.rosegal.view.activity.account.AddressSelectionActivity;
import com.valvato.app.rosegal.view.activity.system.MainActivity;

import host.AppHost;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckoutJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    /** The server keeps the cart, orders, points and gift card balance: a fresh one per test. */
    @Before
    public void freshServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void aGuestChecksOutSignsInPlacesTheOrderAndPaysWithPayPal() throws Exception {
        // A guest's checkout tap starts the login screen. signIn hands its result back to main,
        // which then opens the checkout screen.
        MainActivity main = startWithGoods("1001", "1004");
        tap(main.findViewById(R.id.checkout_button));
        signIn(main);
        OrderDetailActivity detail = checkout();
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).contains("Standard Shipping  $4.49"));
        assertEquals("Total: $46.85", text(detail.findViewById(R.id.order_detail_total_text_view)));

        tap(detail.findViewById(R.id.order_detail_submit_button));
        PayPalActivity pay = open(PayPalActivity.class);
        String orderId = pay.getIntent().getStringExtra("order_id");
        String orderSn = pay.getIntent().getStringExtra("order_sn");
        // The PayPal page loads a generated HTML form with a base URL. The form must post to
        // userUrl with this order's id and user 1, and submit itself by script.
        String form = shadowOf((WebView) pay.findViewById(R.id.progress_WebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(form, form.contains("ACTION=\"" + UrlConfig.userUrl + "\"") && form.contains("name=\"order_id\" id=\"order_id\" value=\"" + orderId + "\"")
                && form.contains("name=\"user_id\" id=\"user_id\" value=\"1\"") && form.contains("f.submit()"));
        // Once the order is placed, the local cart table is emptied.
        waitFor(() -> cartRows() == 0);

        // Feeding payOkUrl plus the order id to the client plays the site's success redirect. The
        // app then reports the paid status to the server, as the log check shows, and shows a
        // dialog.
        load(pay, UrlConfig.payOkUrl + orderId);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(serverLog().contains("change_order_status"));
        // Confirming the dialog finishes the payment page. returnTo hands its result to the detail
        // screen, which then starts the success screen.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        returnTo(detail, pay);
        OrderSucceedActivity succeed = open(OrderSucceedActivity.class);
        assertTrue(AppHost.texts(succeed.getWindow().getDecorView()).containsAll(Arrays.asList(" " + orderSn, " USD 46.85", "PayPal")));
        assertEquals("Share to get a coupon: $5.00 off orders over $40.00. Your code: SAVE5", shownMessage());
        // The negative button dismisses the share-for-coupon dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        tap(succeed.findViewById(R.id.top_bar_right_button));
        assertEquals(MainActivity.class.getName(), shadowOf(succeed).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.findViewById(R.id.logout_button).isShown());

        // Services are recorded, not run. timeStamps must be exactly ten digits, and running the
        // service by hand sends the order to the server with a 36-character advertising id.
        Intent service = startedService(ChangeOrderStatusIntentService.class);
        assertEquals(orderSn, service.getStringExtra("orderSn"));
        assertEquals("46.85", service.getStringExtra("orderAmount"));
        assertTrue(service.getStringExtra("timeStamps").matches("\\d{10}"));
        Robolectric.buildIntentService(ChangeOrderStatusIntentService.class, service).create().handleIntent();
        waitFor(() -> serverLog().matches("(?s).*recorded app_remarketing_order \\{\"advertisingid\":\"[0-9a-f-]{36}\",\"order_sn\":\"" + orderSn + "\".*"));
    }

    @Test
    public void couponPointsShippingAndAGiftCardMakeTheTotal() throws Exception {
        OrderDetailActivity detail = signedInCheckout("1001", "1004");
        // The cart table is queried for rows whose if_sent_remarketing_info is "1"; both goods
        // must carry it.
        waitFor(() -> cartRows("if_sent_remarketing_info = ?", "1") == 2); // goods added signed in are reported once each
        assertTrue(serverLog().contains("recorded app_remarketing {\"url\":\"&rdid=") && serverLog().contains("&data.action_name=cart"));
        EditText coupon = detail.findViewById(R.id.order_detail_coupon_edit_text);
        coupon.setText("NOPE");
        tap(detail.findViewById(R.id.order_detail_coupon_apply_button));
        // An unknown code is answered with a toast naming it as non-existent.
        waitFor(() -> "This coupon does not exist.".equals(ShadowToast.getTextOfLatestToast()));
        coupon.setText("WELCOME10");
        tap(detail.findViewById(R.id.order_detail_coupon_apply_button));
        // Each total is re-read after a tap. WELCOME10 gives $42.60, points take off $3.05 to
        // $39.55, and the second shipping option adds $9.50 to $49.05.
        waitFor(() -> text(detail.findViewById(R.id.order_detail_total_text_view)).equals("Total: $42.60"));
        tap(detail.findViewById(R.id.order_detail_points_check_box));
        assertEquals("Total: $39.55", text(detail.findViewById(R.id.order_detail_total_text_view)));
        tap(((RadioGroup) detail.findViewById(R.id.order_detail_shipping_radio_group)).getChildAt(1));
        assertEquals("Total: $49.05", text(detail.findViewById(R.id.order_detail_total_text_view)));

        tap(detail.findViewById(R.id.order_detail_gift_card_text_view));
        Dialog giftCard = ShadowDialog.getLatestDialog();
        ((EditText) giftCard.findViewById(R.id.email_edittext)).setText("GC10002000");
        giftCard.findViewById(android.R.id.button1).performClick();
        // The gift card covers the whole remaining $49.05. Placing the order then goes straight to
        // the success screen with no payment page, listing Gift Card as the method.
        waitFor(() -> text(detail.findViewById(R.id.order_detail_total_text_view)).equals("Total: $0.00"));

        tap(detail.findViewById(R.id.order_detail_submit_button));
        OrderSucceedActivity succeed = open(OrderSucceedActivity.class);
        assertTrue(AppHost.texts(succeed.getWindow().getDecorView()).containsAll(Arrays.asList(" USD 0.00", "Gift Card")));
    }

    @Test
    public void aCardPaymentPostsTheOrderFormAndReadsTheResultPages() throws Exception {
        OrderDetailActivity detail = signedInCheckout("1004");
        tap(detail.findViewById(R.id.order_detail_card_radio_button));
        tap(detail.findViewById(R.id.order_detail_submit_button));
        WebCollectActivity pay = open(WebCollectActivity.class);
        String orderId = pay.getIntent().getStringExtra("orderid");
        // Stripping the id attributes lets each field be matched as name="x" value="y" whatever
        // its id.
        String form = shadowOf((WebView) pay.findViewById(R.id.progress_WebView)).getLastLoadDataWithBaseURL().data.replaceAll(" id=\"\\w+\"", "");
        assertTrue(form, form.contains("ACTION=\"" + UrlConfig.paymentUrl + "?o=" + orderId + "\""));
        // For goods 1004 alone, the amount must be 22.60. The form must also carry the signed-in
        // user's details and the return and notify URLs for this order id.
        for (String field : new String[]{"amount\" value=\"22.60", "item_number\" value=\"" + pay.getIntent().getStringExtra("item_number"),
                "email\" value=\"demo@shop.example", "firstName\" value=\"Demo", "address1\" value=\"1 Main Street",
                "BackUrl\" value=\"" + UrlConfig.payOkUrl + orderId, "data_notify_url\" value=\"" + UrlConfig.payOkCodeUrl}) {
            assertTrue(field + " in " + form, form.contains("name=\"" + field + "\""));
        }

        // A msg URL carries a JSON result in its content parameter. State 0 shows the message as a
        // dialog and reports no status change to the server.
        load(pay, "https://msg/?content=" + Uri.encode("{\"state\":0,\"msg\":\"Card declined\"}"));
        assertEquals("Card declined", shownMessage());
        assertFalse(serverLog().contains("change_order_status"));
        load(pay, UrlConfig.payOkUrl + orderId);
        waitFor(() -> "Payment completed.".equals(shownMessage()));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        returnTo(detail, pay);
        assertTrue(AppHost.texts(open(OrderSucceedActivity.class).getWindow().getDecorView()).contains("Credit Card"));
    }

    @Test
    public void aPayPalPageThatGoesBackToTheCartLeavesTheOrderUnpaid() throws Exception {
        OrderDetailActivity detail = signedInCheckout("1004");
        tap(detail.findViewById(R.id.order_detail_submit_button));
        PayPalActivity pay = open(PayPalActivity.class);
        // Loading the cart URL makes the payment page finish without paying.
        load(pay, UrlConfig.cartUrl);
        assertTrue(pay.isFinishing());
        returnTo(detail, pay);
        // The split gives 3 parts once get_order_detail_1 appears twice in the log, meaning the
        // detail screen reloaded the order after the payment page returned.
        waitFor(() -> serverLog().split("get_order_detail_1").length == 3);
        idle();
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("Unpaid", "Pay Now")));
        assertFalse(serverLog().contains("change_order_status"));
    }

    /** Opened without a network, neither payment page loads, and the back key still asks whether to leave. */
    @Test
    public void aPaymentPageOpenedOfflineAsksBeforeGoingBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no default network active, neither payment page gets a network.
        shadowOf(cm).setDefaultNetworkActive(false);
        for (Class<? extends Activity> page : Arrays.asList(PayPalActivity.class, WebCollectActivity.class)) {
            Activity pay = Robolectric.buildActivity(page, new Intent(RuntimeEnvironment.getApplication(), page)).setup().get();
            // The back key goes straight to onKeyDown. The dialog it raises must carry the
            // not-finished text, and its positive button must finish the page.
            pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Dialog asked = ShadowDialog.getLatestDialog();
            assertEquals(pay.getString(R.string.tips_payment_not_finshed), text(asked.findViewById(android.R.id.message)));
            asked.findViewById(android.R.id.button1).performClick();
            idle();
            assertTrue(pay.isFinishing());
        }
    }

    @Test
    public void checkingOutWithoutAnAddressAsksForOneFirst() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/shopserver/data.json")));
        // The regex drops the whole addresses array content up to the first ']'. assertNotEquals
        // fails the test if the pattern stops matching the data file.
        String noAddress = data.replaceAll("\"addresses\": \\[\\{[^]]*\\}\\]", "\"addresses\": []");
        assertNotEquals(data, noAddress);
        Files.write(Paths.get("target/no-address.json"), noAddress.getBytes());
        AppHost.startServer("target/no-address.json");
        MainActivity main = startWithGoods("1004");
        tap(main.findViewById(R.id.checkout_button));
        signIn(main);
        AddressSelectionActivity address = open(AddressSelectionActivity.class);
        assertEquals(AddressSelectStatus.SELECT, address.getIntent().getSerializableExtra("SELECT_STATUS"));
        // Finishing with OK acts as the user's address choice. main receives it and must then open
        // the checkout screen.
        address.setResult(Activity.RESULT_OK);
        address.finish();
        returnTo(main, address);
        open(OrderDetailActivity.class);
    }

    /** Signs in, adds the goods and checks out from the cart. */
    private static OrderDetailActivity signedInCheckout(String... goodsIds) throws Exception {
        // Unlike startWithGoods, this signs in from the account tab before adding goods, so the
        // goods are added signed in. signIn gets null because no screen awaits the login result.
        MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
        main.findViewById(R.id.main_tab_account_layout).performClick();
        signIn(null);
        addGoods(goodsIds);
        main.findViewById(R.id.main_tab_cart_layout).performClick();
        // The checkout tap waits until cartUpload appears in the server log, so the cart has
        // reached the server first.
        waitFor(() -> serverLog().contains("cartUpload"));
        tap(main.findViewById(R.id.checkout_button));
        return checkout();
    }

    /** The checkout screen the cart opened, once its checkout_info is shown. */
    private static OrderDetailActivity checkout() throws Exception {
        OrderDetailActivity detail = open(OrderDetailActivity.class);
        waitFor(() -> text(detail.findViewById(R.id.order_detail_total_text_view)).startsWith("Total"));
        return detail;
    }

    /** The page the payment site sends the WebView to (a WebView here loads no page itself). */
    private static void load(Activity pay, String url) {
        WebView web = pay.findViewById(R.id.progress_WebView);
        // The client's override hook is called directly, since that is where the payment pages
        // react to redirects. Its return value is ignored.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
    }

    private static String shownMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog is showing or it has no message view, so waitFor conditions
        // can compare it without throwing.
        return d != null && d.isShowing() && d.findViewById(android.R.id.message) != null ? text(d.findViewById(android.R.id.message)) : null;
    }

    private static Intent startedService(Class<?> cls) {
        Intent i;
        // Each getNextStartedService call removes one entry, so services skipped here are gone for
        // later calls. The loop ends when the record is empty.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private static int cartRows() {
        return cartRows(null);
    }

    private static int cartRows(String where, String... args) {
        // A null where clause counts all rows. The cursor is closed by try-with-resources.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CartUri.CONTENT_URI, null, where, args, null)) {
            return c.getCount();
        }
    }
}
