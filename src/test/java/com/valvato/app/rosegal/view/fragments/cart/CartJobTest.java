/*
 * Drives the cart tab under Robolectric against a stub server that keeps each user's cart and is
 * restarted before every test, so carts do not carry over. Tests fill a guest cart or the local
 * cart table, sign in, edit rows and sync. They check the table through rows(), which renders each
 * row as goods id, quantity, user id and status in insertion order. syncCart counts get_cart_info
 * requests in the server log to know when a sync has been answered. Totals are checked as shown
 * texts, so they follow the stub data's prices.
 */
package com.valvato.app.rosegal.view.fragments.cart;

import static com.valvato.app.rosegal.view.activity.cart.CartFlow.*;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.idle;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.serverLog;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.settledLogLength;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.db.CartUri;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.view.activity.cart.OrderDetailActivity;
import com.valvato.app.rosegal.view.activity.system.MainActivity;
import com.valvato.app.rosegal.view.fragments.account.AccountFragment;

import host.AppHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CartJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    /** The server keeps the user's cart: a fresh one per test. */
    @Before
    public void freshServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void guestCartIsSyncedAtSignInThenEditedDeletedAndSaved() throws Exception {
        MainActivity main = startWithGoods("1001", "1004");
        // 1001 at $24.99 plus 1004 at $17.50 gives $42.49; the 5% saving is 42.49 × 0.05 = 2.1245,
        // shown as $2.12.
        assertTrue(AppHost.texts(main.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Floral Wrap Dress", "Linen Button Blouse", "$42.49", "5% Off", "$2.12")));
        assertTrue(row(main, 0).findViewById(R.id.tv_app_only_description).isShown());
        assertFalse(row(main, 1).findViewById(R.id.tv_app_only_description).isShown());
        tap(main.findViewById(R.id.edit_cart_button));
        tap(row(main, 0).findViewById(R.id.qty_add_text_view));
        // One more 1001 gives 2 × 24.99 + 17.50 = 67.48, and 5% of that, 3.374, shows as $3.37.
        assertEquals("$67.48", text(main.findViewById(R.id.total_price_text_view)));
        assertEquals("$3.37", text(main.findViewById(R.id.total_saving_text_view)));

        main.findViewById(R.id.main_tab_account_layout).performClick();
        signIn(null);
        // After sign-in the guest rows are uploaded and rewritten for user 1; the next check shows
        // the server cart is fetched before the upload.
        waitFor(() -> serverLog().contains("cartUpload") && rows(main).equals(Arrays.asList("1001 x2 user 1 status 0", "1004 x1 user 1 status 0")));
        assertTrue(serverLog().indexOf("get_cart_info") < serverLog().indexOf("cartUpload"));

        main.findViewById(R.id.main_tab_cart_layout).performClick();
        tap(main.findViewById(R.id.edit_cart_button));
        tap(row(main, 0).findViewById(R.id.delete_image_view)); // the row the guest changed before it was uploaded
        // button1 is the positive button of the delete confirmation.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> rows(main).equals(Arrays.asList("1004 x1 user 1 status 0")));
        // Only 1004 at $17.50 remains.
        assertEquals("$17.50", text(main.findViewById(R.id.total_price_text_view)));
        syncCart(main);
        assertEquals("the server's cart lost it too", Arrays.asList("1004 x1 user 1 status 0"), rows(main));

        // Signed in, saving to favourites succeeds; a guest is sent to the login screen instead.
        tap(row(main, 0).findViewById(R.id.add_to_favorite_button));
        waitFor(() -> "Saved successfully".equals(ShadowToast.getTextOfLatestToast()));

        ((AccountFragment) tab(main, 3)).switchCurrency("EUR");
        // 17.50 shown in euros is €16.10, that is 17.50 × 0.92.
        idle();
        assertEquals("€16.10", text(main.findViewById(R.id.total_price_text_view)));
    }

    @Test
    public void outOfStockAndNotOnSaleGoodsAreListedToFixOrRemove() throws Exception {
        MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
        main.findViewById(R.id.main_tab_account_layout).performClick();
        signIn(null);
        waitFor(() -> serverLog().contains("get_cart_info"));
        // Written straight into the table for user 1: five of 1002, of which the server has only
        // three, and goods 1012, which the server lists as no longer available.
        addRow(main, "1002", "5");
        addRow(main, "1012", "1");
        // Asks the cart to reload the table, as the product page does after writing a row.
        BroadcastSender.getInstance().sendGetLocalCartInfo(main);
        main.findViewById(R.id.main_tab_cart_layout).performClick();
        waitFor(() -> main.findViewById(R.id.manage_fail_goods_button).isShown());
        List<String> shown = AppHost.texts(main.findViewById(R.id.sync_fail_goods_list_view));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Some items in your cart could not be updated",
                "The quantity of these items is limited:", "3 Available", "These items are no longer available:")));
        // Checkout stays hidden while failed goods are listed.
        assertFalse(main.findViewById(R.id.checkout_button).isShown());

        tap(main.findViewById(R.id.manage_fail_goods_button));
        // Fixing lowers 1002 to the three available and removes 1012, so the total is 3 × 24.99 =
        // 74.97.
        waitFor(() -> main.findViewById(R.id.checkout_button).isShown() && rows(main).equals(Arrays.asList("1002 x3 user 1 status 0")));
        assertEquals("$74.97", text(main.findViewById(R.id.total_price_text_view)));

        // the fixed row got its id from the server, so removing it removes it there too
        addGoods("1004");
        main.findViewById(R.id.main_tab_cart_layout).performClick();
        waitFor(() -> rows(main).equals(Arrays.asList("1002 x3 user 1 status 0", "1004 x1 user 1 status 0")));
        tap(main.findViewById(R.id.edit_cart_button));
        // Row 0 is the fixed 1002 row.
        tap(row(main, 0).findViewById(R.id.delete_image_view));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> rows(main).equals(Arrays.asList("1004 x1 user 1 status 0")));
        tap(main.findViewById(R.id.edit_cart_button));
        syncCart(main);
        assertEquals("the server's cart lost it too", Arrays.asList("1004 x1 user 1 status 0"), rows(main));
    }

    @Test
    public void aGuestRowAddsToTheSameGoodsInTheServerCartAtSignIn() throws Exception {
        MainActivity main = startWithGoods("1004");
        main.findViewById(R.id.main_tab_account_layout).performClick();
        signIn(null);
        waitFor(() -> rows(main).equals(Arrays.asList("1004 x1 user 1 status 0")));
        // Log-out empties the local cart but not the server's, which still holds one 1004.
        tap(main.findViewById(R.id.logout_button));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> rows(main).isEmpty());
        main.findViewById(R.id.main_tab_cart_layout).performClick();
        waitFor(() -> main.findViewById(R.id.nothing_cart_info_linear_layout).isShown());
        assertFalse("an emptied cart offers no checkout", main.findViewById(R.id.checkout_button).isShown());

        addGoods("1004");
        main.findViewById(R.id.main_tab_account_layout).performClick();
        signIn(null);
        // The server's one 1004 plus the guest's one makes two.
        waitFor(() -> rows(main).equals(Arrays.asList("1004 x2 user 1 status 0")));
        main.findViewById(R.id.main_tab_cart_layout).performClick();
        syncCart(main);
        waitFor(() -> rows(main).equals(Arrays.asList("1004 x2 user 1 status 0")));

        addGoods("1004"); // again, signed in: the row already has the server's rec_id
        main.findViewById(R.id.main_tab_cart_layout).performClick();
        waitFor(() -> rows(main).equals(Arrays.asList("1004 x3 user 1 status 0")));
        tap(main.findViewById(R.id.checkout_button));
        OrderDetailActivity checkout = open(OrderDetailActivity.class);
        waitFor(() -> text(checkout.findViewById(R.id.order_detail_total_text_view)).startsWith("Total"));
        List<String> billed = AppHost.texts(checkout.getWindow().getDecorView());
        // The quantity on the order screen is the text right after the label "Qty: ", and it must
        // be 3.
        assertEquals(billed.toString(), "3", billed.get(billed.indexOf("Qty: ") + 1));
    }

    @Test
    public void theQuantityStaysAtLeastOneAndAGuestIsAskedToSignInToSave() throws Exception {
        MainActivity main = startWithGoods("1004");
        tap(main.findViewById(R.id.edit_cart_button));
        // Reducing at one leaves the quantity at one; the row then has status 2.
        tap(row(main, 0).findViewById(R.id.qty_reduce_text_view));
        waitFor(() -> rows(main).equals(Arrays.asList("1004 x1 user 0 status 2")));
        assertEquals("$17.50", text(main.findViewById(R.id.total_price_text_view)));
        tap(row(main, 0).findViewById(R.id.add_to_favorite_button));
        // A guest saving to favourites is sent to the login screen.
        assertEquals("com.valvato.app.rosegal.view.activity.account.LoginActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A row whose quantity field has the focus, shown again for other goods, changes nothing of the goods it showed. */
    @Test
    public void aFocusedRowShownForOtherGoodsLeavesTheFirstGoodsAlone() throws Exception {
        MainActivity main = startWithGoods("1001", "1004");
        tap(main.findViewById(R.id.edit_cart_button));
        tap(row(main, 0).findViewById(R.id.qty_add_text_view));
        ListView list = main.findViewById(R.id.all_goods_list_view);
        View second = row(main, 1);
        // Gives the second row's quantity field the focus, then has the adapter rebind that same
        // view to position 0.
        assertTrue(second.findViewById(R.id.goods_qty_edit_text).requestFocus());
        list.getAdapter().getView(0, second, list);
        idle();
        // Only the earlier tap changed anything: 1001 went to 2, and 1004 keeps quantity 1 and
        // status 1.
        assertEquals(Arrays.asList("1001 x2 user 0 status 2", "1004 x1 user 0 status 1"), rows(main));
    }

    /** Taps the cart's sync button and waits until the server has answered and the app has handled the answers. */
    private static void syncCart(MainActivity main) throws InterruptedException {
        // The number of pieces the log splits into around get_cart_info grows by one with each new
        // request of that name.
        int syncs = serverLog().split("get_cart_info").length;
        tap(main.findViewById(R.id.top_bar_sync_cart_button));
        waitFor(() -> serverLog().split("get_cart_info").length > syncs);
        // Waits for the log to settle before the caller reads the table.
        settledLogLength();
    }

    private static View row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.all_goods_list_view);
        // This is a child index, not an adapter position; the two match only while the list is
        // scrolled to the top.
        return list.getChildAt(position);
    }

    private static Fragment tab(MainActivity main, int index) {
        // Reads the activity's private tabFragments list; the caller casts index 3 to the account
        // fragment.
        List<Fragment> tabs = ReflectionHelpers.getField(main, "tabFragments");
        return tabs.get(index);
    }

    /** A row as the product page writes it for the signed-in user (it then asks the cart to reload). */
    private static void addRow(MainActivity main, String goodsId, String qty) {
        ContentValues row = new ContentValues();
        row.put("goods_id", goodsId);
        row.put("goods_name", goodsId);
        row.put("qty", qty);
        // 1002 gets 24.99, the price the total checks use; every other goods gets 12.
        row.put("shop_price", "1002".equals(goodsId) ? "24.99" : "12");
        row.put("user_id", "1");
        row.put("status", 1);
        // Seconds since the epoch.
        row.put("last_modified_time", String.valueOf(System.currentTimeMillis() / 1000));
        main.getContentResolver().insert(CartUri.CONTENT_URI, row);
    }

    private static List<String> rows(MainActivity main) {
        List<String> out = new ArrayList<>();
        // Ordered by _id, so rows appear in insertion order and tests can compare whole lists.
        try (Cursor c = main.getContentResolver().query(CartUri.CONTENT_URI, new String[]{"goods_id", "qty", "user_id", "status"}, null, null, "_id")) {
            while (c.moveToNext()) {
                out.add(c.getString(0) + " x" + c.getString(1) + " user " + c.getString(2) + " status " + c.getInt(3));
            }
        }
        return out;
    }
}
