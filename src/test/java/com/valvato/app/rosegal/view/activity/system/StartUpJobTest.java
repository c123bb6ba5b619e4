/*
 * Covers app start-up. This includes the splash screen when the shop server is down or the device
 * is offline, recovery through the error dialog's retry, the data stored after a good start, and
 * the main tabs. Because the server is killed and restarted within a test, waitFor here polls
 * against a real-time limit while advancing the main looper. shownAlert feeds it the error dialog
 * only once that dialog is visible.
 */
package com.valvato.app.rosegal.view.activity.system;

import static com.valvato.app.rosegal.view.activity.account.AccountFlow.serverLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.db.CountryUri;
import com.valvato.app.rosegal.presenter.SystemPresenter;
import com.valvato.app.rosegal.view.activity.account.LoginActivity;
import com.valvato.app.rosegal.view.dialog.VersionUpdateDialogFragment;

import host.AppHost;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartUpJobTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    /**
     * Forcibly kills child processes of the test JVM whose command line names the shop server
     * class, then sleeps half a second. A child with no readable command line is matched against
     * "" and left running.
     */
    public static void stopServer() throws InterruptedException {
        ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains("shopserver.ShopServer"))
                .forEach(ProcessHandle::destroyForcibly);
        Thread.sleep(500);
    }

    /**
     * Returns the first non-null value from the supplier, or null once ms of wall-clock time have
     * passed. Each round advances the main looper's clock by 100 ms and sleeps 20 ms. With ms of
     * 3_000 it gives up after about three real seconds, however far the looper clock has moved.
     */
    public static <T> T waitFor(Supplier<T> what, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        T found = null;
        while ((found = what.get()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return found;
    }

    /**
     * Returns null unless the latest dialog is an AlertDialog that is showing, so waitFor keeps
     * polling until the error appears.
     */
    private static AlertDialog shownAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    @Test
    public void serverDownShowsTheErrorDialogAndRetryLoadsAndOpensMain() throws Exception {
        // With the server down, the splash must show init_app_error and start no screen.
        stopServer();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        AlertDialog dialog = waitFor(StartUpJobTest::shownAlert, 30_000);
        assertEquals(app.getString(R.string.init_app_error), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The server is restarted before retry is pressed. The retry must reach MainActivity, send
        // the request logged as m_action=get_huilv, and leave exactly one country-table row
        // holding rates and the country list.
        AppHost.startServer();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent main = waitFor(() -> shadowOf(app).getNextStartedActivity(), 30_000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(serverLog().contains("m_action=get_huilv"));
        try (Cursor c = app.getContentResolver().query(CountryUri.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertTrue(c.getString(c.getColumnIndex("rate_jsonobject")).contains("\"EUR\":0.92"));
            assertTrue(c.getString(c.getColumnIndex("country_list_jsonobject")).contains("United States"));
        }
        assertTrue(new SystemPresenter().getExchangeResult().contains("hot_search"));
    }

    @Test
    public void offlineShowsTheErrorDialogWithoutARequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline. The alert must show within three seconds, and
        // no screen may start.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertNotNull(waitFor(StartUpJobTest::shownAlert, 3_000));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theTabsShowTheirScreensAndTheAccountTabAsksForLoginWhenLoggedOut() throws Exception {
        MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
        // A normal start must not show the version-update dialog.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(VersionUpdateDialogFragment.TAG));
        main.findViewById(R.id.main_tab_category_layout).performClick();
        // The supplier returns "" or null, so the generic waitFor can wait on a true-or-false
        // condition.
        assertNotNull(waitFor(() -> AppHost.texts(main.getWindow().getDecorView()).contains("Dresses") ? "" : null, 10_000));
        // While logged out, the account tab starts LoginActivity and the selection stays on the
        // category tab.
        main.findViewById(R.id.main_tab_account_layout).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.findViewById(R.id.main_tab_category_layout).isSelected());
    }
}
