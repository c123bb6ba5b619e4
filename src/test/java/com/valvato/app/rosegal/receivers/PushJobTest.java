/*
 * End-to-end Robolectric tests of push notifications and push-user registration that drive the app
 * as a user would. A push JSON is broadcast to CustomAVBroadcastReceiver, and the notification it
 * posts is read back from the shadow NotificationManager. A tap is simulated by sending the
 * notification's PendingIntent and checking which activity starts. The login test fills in the
 * login screen, counts the user's rows in the push table, then logs out through the account tab.
 * AppHost's server is started once for the class, and idle advances the main looper while giving
 * background threads real time.
 */
package com.valvato.app.rosegal.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.db.PushBeanUri;
import com.valvato.app.rosegal.view.activity.account.LoginActivity;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.activity.system.MainActivity;
import com.valvato.app.rosegal.view.activity.system.SplashActivity;
import com.valvato.library.util.SharedPreferencesUtil;

import host.AppHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /**
     * Every push carries this link, and its goods_id value reappears as the detail page's goods_id
     * extra.
     */
    private static final String LINK = "rosewholesale://product?goods_id=1001";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        // One server serves every test in the class.
        AppHost.startServer();
    }

    @Test
    public void pushIsShownAndItsTapOpensTheLinkedProductInTheRunningApp() throws Exception {
        // The app is in front here, so the tap below is expected to reach MainActivity.
        MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
        push("{\"title\":\"Sale\",\"alert\":\"Dresses 50% off\",\"url\":\"" + LINK + "\"}");
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        // The title and alert fill the notification's title and text views.
        assertEquals("Sale|Dresses 50% off", texts(shown.get(0)));

        Intent opened = tap(shown.get(0));
        // With the app running, the tap targets MainActivity and carries the link as its data.
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(LINK, opened.getDataString());
        // onNewIntent is protected, so it is called by reflection, in place of the system
        // delivering the intent to the running activity.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, opened));
        // The link is handled asynchronously, so next polls until GoodsDetailActivity starts.
        Intent detail = next(GoodsDetailActivity.class);
        assertEquals("1001", detail.getStringExtra("goods_id"));
    }

    @Test
    public void titleFallbackMissingAlertOfflineTapAndAppNotInFront() throws Exception {
        // With no title, the notification falls back to the title checked below.
        push("{\"alert\":\"New arrivals\",\"url\":\"" + LINK + "\"}");
        // With no alert, this push is expected to post nothing, so only one notification exists.
        push("{\"title\":\"No text\",\"url\":\"" + LINK + "\"}");
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("Shop|New arrivals", texts(shown.get(0)));

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the same tap starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(tap(shown.get(0)));

        shadowOf(cm).setActiveNetworkInfo(network);
        // An empty process list makes the app look not running, so the tap goes to SplashActivity,
        // still carrying the link.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<>());
        // The same notification gives different results depending on the state at tap time, so the
        // routing is decided when its PendingIntent is sent, not when it is posted.
        Intent opened = tap(shown.get(0));
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(LINK, opened.getDataString());
    }

    @Test
    public void loginRegistersThePushUserOnceAndLogoutMakesItAGuest() throws Exception {
        logIn();
        // Login stores the user id in preferences under userId, and the push user's name must
        // equal it.
        String userId = SharedPreferencesUtil.getString("userId", "");
        assertEquals(userId, AVUser.getCurrentUser().getUsername());
        // One push row after one login and still one after the second login, so logging in again
        // adds no duplicate.
        assertEquals(1, pushRows(userId));
        logIn();
        assertEquals(1, pushRows(userId));

        // Logout goes through the UI: the account tab, the logout button, then the positive button
        // of the confirmation dialog.
        MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
        main.findViewById(R.id.main_tab_account_layout).performClick();
        idle(10);
        main.findViewById(R.id.logout_button).performClick();
        // getLatestDialog returns the last dialog shown, which is the confirmation opened by the
        // logout click.
        idle(10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // Logging out clears the current push user.
        assertNull(AVUser.getCurrentUser());
    }

    /**
     * Sends an explicit broadcast straight to the receiver, with the JSON under the extra key the
     * receiver reads; one idle round lets it post.
     */
    private void push(String json) throws Exception {
        app.sendBroadcast(new Intent().setClass(app, CustomAVBroadcastReceiver.class)
                .putExtra("com.avos.avoscloud.Data", json));
        idle(1);
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private String texts(Notification notification) {
        // Inflates the notification's RemoteViews into a throwaway parent so the texts are read as
        // they would be shown.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.title)).getText() + "|" + ((TextView) view.findViewById(R.id.text)).getText();
    }

    private Intent tap(Notification notification) throws Exception {
        // Clears earlier recorded starts so the result belongs to this tap; null means the tap
        // started nothing.
        shadowOf(app).clearNextStartedActivities();
        notification.contentIntent.send();
        idle(1);
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent next(Class<?> cls) throws Exception {
        // Each round idles once and takes one recorded start, skipping others. After 100 rounds,
        // about 10 s of looper time and 5 s of real time, it fails.
        for (int i = 0; i < 100; i++) {
            idle(1);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                return next;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private void logIn() throws Exception {
        // setup creates, starts and resumes the activity so its views exist.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_edittext)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.password_edittext)).setText("demo1234");
        login.findViewById(R.id.sign_in_button).performClick();
        // A successful login finishes the screen, so this polls for that for up to 100 rounds.
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            idle(1);
        }
        assertTrue("logged in", login.isFinishing());
    }

    private int pushRows(String userId) {
        // Counts rows by user_id; try-with-resources closes the cursor even when the assertion
        // fails.
        try (Cursor c = app.getContentResolver().query(PushBeanUri.CONTENT_URI, null, "user_id=?", new String[]{userId}, null)) {
            assertNotNull(c);
            return c.getCount();
        }
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // Advances the main looper's clock by 100 ms and runs whatever falls due, then sleeps
            // 50 ms of real time so background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
