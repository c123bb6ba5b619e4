/*
 * Drives the points screens end to end under Robolectric against the stub server that AppHost
 * starts once for the class. In the first test, the signed-in account page shows the point total,
 * tapping it opens the record list, and the help button there opens the browser screen. The second
 * test removes the network and checks that the record screen reports the failure by toast and
 * shows neither an adapter nor the empty view. The row helper renders list items straight from the
 * adapter, so the assertions compare plain strings.
 */
package com.valvato.app.rosegal.view.activity.account;

import static com.valvato.app.rosegal.view.activity.account.AccountFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.activity.system.BrowserActivity;
import com.valvato.app.rosegal.view.activity.system.MainActivity;

import host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointsJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    /**
     * Builds item i's view through the adapter rather than reading the ListView's laid-out
     * children, so it works before any layout pass. It joins income, outgo, balance and note, each
     * followed by '|', giving for example "5|0|305|Daily sign-in|".
     */
    private static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        int[] ids = {R.id.income_textview, R.id.outgo_textview, R.id.balance_textview, R.id.note_textview};
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(((TextView) v.findViewById(id)).getText()).append('|');
        }
        return b.toString();
    }

    @Test
    public void pointRecordsAndTheHelpPage() throws Exception {
        MainActivity main = startSignedIn();
        TextView points = (TextView) main.findViewById(R.id.my_s_points_text_view);
        // The total arrives asynchronously, so the test polls for it. 305 matches the newest
        // record's balance below: 300 welcome points plus 5 for the daily sign-in.
        waitFor(() -> "305".contentEquals(points.getText()));
        click(main, R.id.my_s_points_layout);
        MySPointsActivity records = open(MySPointsActivity.class);
        ListView list = (ListView) records.findViewById(R.id.my_s_points_listview);
        // Two records are expected, newest first, so the sign-in row (balance 305) sits above the
        // welcome row (balance 300).
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("5|0|305|Daily sign-in|", row(list, 0));
        assertEquals("300|0|300|Welcome points|", row(list, 1));

        click(records, R.id.my_s_points_help);
        BrowserActivity help = open(BrowserActivity.class);
        assertEquals("About Points", ((TextView) help.findViewById(R.id.top_bar_module_name_text_view)).getText().toString());
        WebView web = (WebView) help.findViewById(R.id.progress_WebView);
        // The loaded URL must end in a query of digits only; the regex accepts any such value, and
        // the actual URL is the failure message.
        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().matches("https://app\\.shop\\.example/temp/default/articles/point\\.html\\?\\d+"));
    }

    @Test
    public void offlineTheRecordsFailWithAMessage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the screen's load fails before anything reaches the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        MySPointsActivity records = Robolectric.buildActivity(MySPointsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MySPointsActivity.class)).setup().get();
        idle();
        assertTrue(ShadowToast.showedToast("Failed to get your points"));
        assertNull(((ListView) records.findViewById(R.id.my_s_points_listview)).getAdapter());
        // A failed load is reported by toast only, so the empty-list view stays GONE.
        assertEquals(View.GONE, records.findViewById(R.id.empty_view).getVisibility());
    }
}
