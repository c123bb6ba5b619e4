/*
 * Drives the My Coupons screen, opened from the activity `startSignedIn` returns, against the
 * server `AppHost` starts once for the class, and checks what each tab lists. The test waits for
 * the rows to arrive, copies one code through the popup that a row opens, then switches to the
 * used and expired tabs and checks the column header each tab sets. `codes` reads rows through the
 * adapter rather than the laid-out list, so it sees every row whether or not it is on screen.
 */
package com.valvato.app.rosegal.view.activity.account;

import static com.valvato.app.rosegal.view.activity.account.AccountFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.activity.system.MainActivity;

import host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    /** The codes shown in the list (its first row is the column header). */
    private static String codes(ListView list) {
        StringBuilder b = new StringBuilder();
        // The adapter's count includes header and footer views, so the loop runs from the header
        // count up to the count less the footers. With one header, two coupons and no footer, it
        // visits indexes 1 and 2 only. Each row is inflated fresh, because `getView` gets no view
        // to reuse.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            b.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.coupon_code)).getText()).append(' ');
        }
        // `trim` drops the trailing space. A list with no coupon rows gives the empty string,
        // which the waits below treat as not yet loaded.
        return b.toString().trim();
    }

    @Test
    public void couponTabsAndCopyACode() throws Exception {
        MainActivity main = startSignedIn();
        click(main, R.id.my_coupon_text_view);
        MyCouponActivity coupons = open(MyCouponActivity.class);
        ListView list = (ListView) coupons.findViewById(R.id.my_coupon_listview);
        // The list fills asynchronously, so nothing is asserted until at least one code is shown.
        waitFor(() -> !codes(list).isEmpty());
        assertEquals("WELCOME10 SAVE5", codes(list));
        TextView header = (TextView) coupons.findViewById(R.id.coupon_title_date_time);
        assertEquals("Expiry Date", header.getText().toString());

        // Header count plus one is the second coupon row, SAVE5 in the order asserted above. The
        // popup it opens is looked up as the application's latest popup window.
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).performClick();
        PopupWindow copy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(copy.isShowing());
        // Clicking the popup copies the code, shows it in a toast and closes the popup. The three
        // checks that follow confirm each of these effects.
        copy.getContentView().performClick();
        ClipboardManager clipboard = (ClipboardManager) coupons.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SAVE5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("code:SAVE5", ShadowToast.getTextOfLatestToast());
        assertFalse(copy.isShowing());

        // The used tab has no coupons, so the wait is on the empty message rather than on the
        // list. This tab's header names the order instead of the expiry date.
        click(coupons, R.id.my_coupon_used);
        TextView empty = (TextView) coupons.findViewById(R.id.my_coupon_empty_msg);
        waitFor(() -> "You have no used coupons".contentEquals(empty.getText()));
        assertEquals("", codes(list));
        assertEquals("Order No.", header.getText().toString());

        // On the expired tab, the expiry date header returns and the status column reads Expired.
        click(coupons, R.id.my_coupon_expired);
        TextView status = (TextView) coupons.findViewById(R.id.my_coupon_title_status);
        waitFor(() -> !codes(list).isEmpty());
        assertEquals("SPRING15", codes(list));
        assertEquals("Expired", status.getText().toString());
        assertEquals("Expiry Date", header.getText().toString());
    }
}
