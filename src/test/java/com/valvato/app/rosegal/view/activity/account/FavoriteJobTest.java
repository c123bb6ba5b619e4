/*
 * Exercises a signed-in user's favourites: the count on the main screen, adding the favourite to
 * the cart, opening its product page, and deleting it in edit mode. Cart effects are read straight
 * from the app's cart content provider through `cartQty`, and UI effects from the views. Both are
 * polled with `waitFor`, because the app applies them after the click returns. The favourites
 * count on the main activity is checked at the start and again after the delete, so the two
 * screens must stay in step.
 */
package com.valvato.app.rosegal.view.activity.account;

import static com.valvato.app.rosegal.view.activity.account.AccountFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.db.CartUri;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.activity.system.MainActivity;

import host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoriteJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    /** The local cart's quantity; null also when the app's own worker closed the database under this read. */
    private static String cartQty(MainActivity main, String goodsId) {
        // Selects the quantity of the row for user 1 and the given goods id. Try-with-resources
        // closes the cursor on every path. When no row matches it returns null, so a poll simply
        // tries again.
        try (Cursor c = main.getContentResolver().query(CartUri.CONTENT_URI, new String[]{"qty"},
                "user_id=? and goods_id=?", new String[]{"1", goodsId}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (IllegalStateException closedByTheApp) {
            return null;
        }
    }

    @Test
    public void favouritesAddToCartOpenAndDelete() throws Exception {
        MainActivity main = startSignedIn();
        TextView count = (TextView) main.findViewById(R.id.favorite_count_text_view);
        // The count loads after launch; "1" matches the single favourite listed below.
        waitFor(() -> "1".contentEquals(count.getText()));
        click(main, R.id.favorite_linear_layout);
        MyFavoriteActivity favorites = open(MyFavoriteActivity.class);
        ListView list = (ListView) favorites.findViewById(R.id.my_favorite_listview);
        TextView title = (TextView) favorites.findViewById(R.id.top_bar_module_name_text_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("My Favorites(1)", title.getText().toString());
        // This one row view is kept and reused for both add-to-cart clicks and the click that
        // opens the product. Its listeners are the ones the adapter attached.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Loose Linen Button Down Blouse", ((TextView) row.findViewById(R.id.goods_name_text_view)).getText().toString());

        row.findViewById(R.id.add_to_cart_button).performClick();
        // The first add creates the cart row with quantity 1. The second add must raise that row
        // to 2, not add another row.
        waitFor(() -> "1".equals(cartQty(main, "1004")));
        TextView badge = (TextView) favorites.findViewById(R.id.cart_count_textview);
        // The cart badge on the favourites screen follows the same insert.
        waitFor(() -> "1".contentEquals(badge.getText()));
        row.findViewById(R.id.add_to_cart_button).performClick();
        waitFor(() -> "2".equals(cartQty(main, "1004")));

        row.performClick();
        // `getNextStartedActivity` takes the intent off the application's queue of started
        // activities. This checks the launch target and its goods_id extra without running the
        // product page.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1004", detail.getStringExtra("goods_id"));

        // The right top-bar button switches the list to edit mode. Pressing delete with nothing
        // chosen only shows a toast.
        click(favorites, R.id.top_bar_right_button);
        click(favorites, R.id.delete_my_favorite_button);
        assertEquals("Please choose items first", ShadowToast.getTextOfLatestToast());
        // In edit mode, a row click selects the row instead of opening it, and the delete button's
        // label counts the selection.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("Delete(1)", ((TextView) favorites.findViewById(R.id.delete_my_favorite_button)).getText().toString());
        click(favorites, R.id.delete_my_favorite_button);
        // After the delete, the list is empty, the title loses its count, and the main screen's
        // count falls back to 0.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("My Favorites", title.getText().toString());
        assertEquals("Succeeded", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "0".contentEquals(count.getText()));
    }
}
