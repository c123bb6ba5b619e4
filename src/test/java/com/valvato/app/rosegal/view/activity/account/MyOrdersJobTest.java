/*
 * Tests the My Orders list, order details, package tracking and the hand-off to payment.
 * `myOrders(n)` writes n orders into a copy of the server data, restarts the server on it, signs
 * in from the main activity, and returns the orders screen once its first page has loaded. The
 * `list` and `item` helpers reach the fragment's `RecyclerView` by reflection and its rows through
 * the layout manager. The tests assert on visible texts gathered by `AppHost.texts`.
 */
package com.valvato.app.rosegal.view.activity.account;

import static com.valvato.app.rosegal.view.activity.cart.CartFlow.*;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.idle;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.serverLog;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.waitFor;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.activity.cart.OrderDetailActivity;
import com.valvato.app.rosegal.view.activity.cart.OrderTravelActivity;
import com.valvato.app.rosegal.view.activity.cart.PayPalActivity;
import com.valvato.app.rosegal.view.activity.system.MainActivity;

import host.AppHost;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void anOrderOpensFromTheListAndItsPackageIsTracked() throws Exception {
        MyOrdersActivity orders = myOrders(2);
        List<String> shown = AppHost.texts(orders.getWindow().getDecorView());
        // With two orders, RG000902 has the later add_time and is the unpaid one. It must be
        // listed before the paid RG000901.
        assertTrue(shown.toString(), shown.indexOf("RG000902") < shown.indexOf("RG000901") && shown.containsAll(Arrays.asList("Unpaid", "Paid")));

        // Position 1 is the second row, the paid order RG000901. `findViewByPosition` returns only
        // rows that are laid out, which both rows are here.
        item(orders, 1).performClick();
        OrderDetailActivity detail = open(OrderDetailActivity.class);
        // The details load asynchronously. A paid order shows the track button and hides the pay
        // button.
        waitFor(() -> detail.findViewById(R.id.order_detail_track_button).isShown());
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("Order Details", "Paid", "Linen Button Blouse")));
        assertFalse(detail.findViewById(R.id.order_detail_submit_button).isShown());

        tap(detail.findViewById(R.id.order_detail_track_button));
        OrderTravelActivity travel = open(OrderTravelActivity.class);
        idle();
        // The texts are joined with "|" into one string, so each expected part is matched as a
        // substring, even inside a longer text.
        String tracking = String.join("|", AppHost.texts(travel.getWindow().getDecorView()));
        for (String part : new String[]{"Order Tracking", "TN901", "Linen Button Blouse", "Package handed to the carrier", "Order paid, waiting for shipment"}) {
            assertTrue(tracking, tracking.contains(part));
        }
    }

    @Test
    public void anUnpaidOrderCanBePaidAndHasNothingToTrack() throws Exception {
        MyOrdersActivity orders = myOrders(2);
        // Position 0 is the newest order, RG000902, the unpaid one.
        item(orders, 0).performClick();
        OrderDetailActivity detail = open(OrderDetailActivity.class);
        // "Pay Now" is on screen (under the loading dialog) before the order loads: wait for the order itself
        waitFor(() -> AppHost.texts(detail.getWindow().getDecorView()).contains("Unpaid"));
        assertTrue(detail.findViewById(R.id.order_detail_submit_button).isShown());
        assertFalse(detail.findViewById(R.id.order_detail_track_button).isShown());
        tap(detail.findViewById(R.id.order_detail_submit_button));
        PayPalActivity pay = open(PayPalActivity.class);
        // The payment screen receives the order number and the order_amount "22.60" that
        // `myOrders` wrote into every order.
        assertEquals("RG000902", pay.getIntent().getStringExtra("order_sn"));
        assertEquals("22.60", pay.getIntent().getStringExtra("order_amount"));
    }

    @Test
    public void theListLoadsTwentyOrdersAPage() throws Exception {
        // With 21 orders, only 20 rows load at first. Scrolling far past the end must load the
        // single remaining order.
        MyOrdersActivity orders = myOrders(21);
        RecyclerView list = list(orders);
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollBy(0, 100_000);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        // Three split parts means two get_orders requests, one per page. For example, "a
        // get_orders b get_orders c" splits into 3 parts.
        assertEquals(3, serverLog().split("get_orders").length);
    }

    @Test
    public void withoutOrdersTheListSaysSo() throws Exception {
        MyOrdersActivity none = myOrders(0);
        // With no orders, the list shows its empty text once the load returns.
        waitFor(() -> AppHost.texts(none.getWindow().getDecorView()).contains("No data found"));
    }

    /** Signs in with that many orders on the server (the newest unpaid, the others paid and shipped) and opens My Orders. */
    private static MyOrdersActivity myOrders(int count) throws Exception {
        // Builds the text of an "orders" array; the closing bracket is added where it is spliced
        // into the data.
        StringBuilder json = new StringBuilder("\"orders\": [");
        for (int i = 1; i <= count; i++) {
            // Only the last, newest order is unpaid, except that a single order is paid. For count
            // 2, order 1 is paid and order 2 unpaid; for count 1, order 1 is paid. For count 0 the
            // loop never runs and the array is empty.
            boolean paid = i < count || count == 1;
            // Order i gets id 900+i and number "RG000" followed by that id, e.g. i = 2 gives 902
            // and RG000902. add_time rises by 60 per order, so a higher i is newer. Paid orders
            // also get pay_time and a shipping number such as TN901, and a comma goes before every
            // order but the first.
            json.append(i > 1 ? "," : "").append("{\"order_id\": \"").append(900 + i).append("\", \"order_sn\": \"RG000").append(900 + i)
                    .append("\", \"user_id\": \"1\", \"add_time\": ").append(1797000000 + i * 60).append(", \"order_status\": ").append(paid ? 1 : 0)
                    .append(paid ? ", \"pay_time\": 1797000000, \"shipping_no\": \"TN" + (900 + i) + "\"" : "")
                    .append(", \"order_amount\": \"22.60\", \"goods_amount\": \"17.50\", \"shipping_fee\": \"3.99\", \"insure_fee\": \"1.99\","
                            + " \"discount\": \"0.88\", \"shipping_name\": \"Standard Shipping\", \"pay_id\": \"1\", \"pay_name\": \"PayPal\","
                            + " \"address\": {\"firstname\": \"Demo\", \"lastname\": \"User\"}, \"order_goods\": [{\"goods_id\": \"1004\","
                            + " \"goods_name\": \"Linen Button Blouse\", \"goods_price\": \"17.50\", \"goods_number\": 1,"
                            + " \"goods_img\": \"https://app.shop.example/images/p/300x400/d5d8dc/1004-0.png\"}]}");
        }
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/shopserver/data.json")));
        // The array is inserted just before the "reviews" key, so the data file must contain that
        // exact text.
        Files.write(Paths.get("target/orders.json"), data.replace("\"reviews\": [", json + "],\n  \"reviews\": [").getBytes());
        AppHost.startServer("target/orders.json");

        MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
        main.findViewById(R.id.main_tab_account_layout).performClick();
        signIn(null);
        main.findViewById(R.id.main_tab_account_layout).performClick();
        idle();
        tap(main.findViewById(R.id.my_orders_text_view));
        MyOrdersActivity orders = open(MyOrdersActivity.class);
        // Waits for the `RecyclerView` to exist, for its count to reach min(count, 20) (20 for 21
        // orders, 0 for none), and for a get_orders request in the log. Without the last
        // condition, count 0 would match an empty adapter before any load.
        waitFor(() -> list(orders) != null && list(orders).getAdapter().getItemCount() == Math.min(count, 20) && serverLog().contains("get_orders"));
        idle();
        return orders;
    }

    private static RecyclerView list(MyOrdersActivity orders) {
        // Reads the private `recyclerView` field of the orders fragment. The null check in the
        // wait above allows for it not being set yet.
        return ReflectionHelpers.getField(orders.getOrdersFragment(), "recyclerView");
    }

    private static View item(MyOrdersActivity orders, int position) {
        // Returns null for a position that is not laid out, so callers only ask for rows on
        // screen.
        return list(orders).getLayoutManager().findViewByPosition(position);
    }
}
