/*
 * Checks that the network watch running inside RosegalService reacts to connectivity broadcasts.
 * The first test reaches the service the way the app does: it taps the account tab of a launched
 * app and signs in, then drops the network and expects the loading dialog to close. The second
 * test counts the local ACTION_NETWORK_ERROR broadcasts sent for each kind of connectivity change,
 * both while the service exists and after it is destroyed. Both tests change the network only
 * through connectivityChanges, so every assertion runs after the receivers have handled the
 * broadcast on the main looper.
 */
package com.valvato.app.rosegal.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.view.activity.account.LoginActivity;

import host.AppHost;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkWatchJobTest {

    /**
     * JUnit builds a new instance for each test, so these fields are read again from the
     * application Robolectric sets up for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);

    /**
     * Runs once for the class, before any test, so both tests share the same server.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void losingTheNetworkWhileSigningInTakesTheLoadingAway() throws Exception {
        AppHost.launch(null, 8_000).findViewById(R.id.main_tab_account_layout).performClick();
        // Tapping the account tab must have started RosegalService. The recorded intent is reused
        // so that the built service gets exactly the intent the app sent.
        Intent watch = shadowOf(app).getNextStartedService();
        assertEquals(RosegalService.class.getName(), watch.getComponent().getClassName());
        // Robolectric records started services but does not run them, so the service is created
        // and given a start command here. The short idle lets the work it posts to the main thread
        // run.
        Robolectric.buildService(RosegalService.class, watch).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.email_edittext)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.password_edittext)).setText("demo1234");
        login.findViewById(R.id.sign_in_button).performClick();
        // The latest dialog is the loading dialog that the sign-in tap just showed.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // A null active network stands for no network at all, and this must be enough to close the
        // loading dialog.
        connectivityChanges(null);
        assertFalse(loading.isShowing());
    }

    @Test
    public void onlyALostOrUnavailableNetworkIsReportedWhileTheServiceRuns() {
        AtomicInteger errors = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.incrementAndGet();
            }
        }, new IntentFilter(BroadcastSender.ACTION_NETWORK_ERROR));
        // This is the active network Robolectric starts with. Reporting it unchanged must send no
        // error.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // The service is only created and never given a start command, so the counts below show
        // that creating it is enough to start the watch.
        ServiceController<RosegalService> service = Robolectric.buildService(RosegalService.class).create();

        connectivityChanges(wifi);
        assertEquals(0, errors.get());
        // A Wi-Fi network in the DISCONNECTED state counts as lost, so the count goes from 0 to 1.
        connectivityChanges(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        assertEquals(1, errors.get());
        // No active network at all counts as unavailable, so the count goes from 1 to 2.
        connectivityChanges(null);
        assertEquals(2, errors.get());

        // After destroy, a further loss sends nothing and the count stays at 2, so the watch lives
        // only as long as the service.
        service.destroy();
        connectivityChanges(null);
        assertEquals(2, errors.get());
    }

    /**
     * The active network info is set before the broadcast because receivers read the active
     * network when they run. The idle then runs the broadcast delivery and the work it posts on
     * the main looper.
     */
    private void connectivityChanges(NetworkInfo active) {
        shadowOf(cm).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
