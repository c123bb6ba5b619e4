/*
 * Checks that a signed-in user's unread-message markers on the main activity, both the dot and the
 * tab dot, appear with a count of 2. Both must disappear once the messages entry is clicked. The
 * test then reads the first message in the list, opens it, and compares the detail screen's title,
 * content and time with the row. Finally it has the `AccountFragment` reload the message status
 * from the server and confirms the dot stays hidden.
 */
package com.valvato.app.rosegal.view.activity.account;

import static com.valvato.app.rosegal.view.activity.account.AccountFlow.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.activity.system.MainActivity;
import com.valvato.app.rosegal.view.fragments.account.AccountFragment;

import host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void readTheMessagesAndTheUnreadDotGoes() throws Exception {
        MainActivity main = startSignedIn();
        View dot = main.findViewById(R.id.message_dot);
        View tabDot = main.findViewById(R.id.unread_message_tips);
        TextView count = (TextView) main.findViewById(R.id.message_count_text_view);
        // The dot and the count load after launch, so one wait covers both before the tab dot is
        // checked.
        waitFor(() -> dot.getVisibility() == View.VISIBLE && "2".contentEquals(count.getText()));
        assertEquals(View.VISIBLE, tabDot.getVisibility());

        click(main, R.id.message_linear_layout);
        // Checked right after the click and before the messages activity is opened, so the click
        // itself must hide both dots.
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(View.GONE, tabDot.getVisibility());
        AccountMessagesActivity messages = open(AccountMessagesActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.messages_listviedw);
        // The wait is for the adapter to hold more than two items, headers included.
        waitFor(() -> list.getAdapter().getCount() > 2);
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Flash sale", ((TextView) first.findViewById(R.id.message_title)).getText().toString());
        String time = ((TextView) first.findViewById(R.id.message_issum_time)).getText().toString();
        // Only the time's shape is checked: two digits, two digits and a four-digit year, then
        // hours and minutes. The detail screen must show the same string.
        assertTrue(time, time.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));

        first.performClick();
        AccountMessagesDetailActivity detail = open(AccountMessagesDetailActivity.class);
        assertEquals("Flash sale", ((TextView) detail.findViewById(R.id.message_detail_title)).getText().toString());
        assertEquals("Wrap dresses are on sale this week.", ((TextView) detail.findViewById(R.id.message_detail_content)).getText().toString());
        assertEquals(time, ((TextView) detail.findViewById(R.id.message_detail_issue_time)).getText().toString());

        AccountFragment account = null;
        // Takes the `AccountFragment` from the main activity's fragments. If none is there,
        // `account` stays null and the call below throws `NullPointerException`.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountFragment) {
                account = (AccountFragment) f;
            }
        }
        account.loadMessageStatus();
        // More than two split parts means user_msg_tip appears at least twice in the server log,
        // so the reload's request has been sent.
        waitFor(() -> serverLog().split("user_msg_tip").length > 2);
        // The pause and idle let the reload's answer be applied before checking that the dot stays
        // hidden.
        Thread.sleep(300);
        idle();
        assertEquals(View.GONE, dot.getVisibility());
    }
}
