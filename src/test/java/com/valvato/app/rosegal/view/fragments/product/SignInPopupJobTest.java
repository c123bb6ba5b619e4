/*
 * Checks the popup the home screen shows on the first window focus. A logged-out user gets an
 * invitation whose tap starts the login. A login that earns points gets a points popup that opens
 * the points page. Nothing is shown when the server's popup switch is 0. Before the class, a copy
 * of the stub data with the switch set to 1 is written and served. The popup is the home
 * fragment's private signInPopup field, read reflectively and polled until it shows.
 */
package com.valvato.app.rosegal.view.fragments.product;

import static com.valvato.app.rosegal.view.activity.system.StartUpJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.view.activity.account.AccountFlow;
import com.valvato.app.rosegal.view.activity.account.LoginActivity;
import com.valvato.app.rosegal.view.activity.account.MyFreePointsActivity;
import com.valvato.app.rosegal.view.activity.system.MainActivity;

import host.AppHost;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SignInPopupJobTest {

    private static final String POPUP_ON = "target/sign-in-popup.json";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void popupSwitchedOn() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/shopserver/data.json")));
        // The replace depends on the exact text "\"popup\": 0" in the data file; without it the
        // copy keeps the server's own value.
        Files.write(Paths.get(POPUP_ON), data.replace("\"popup\": 0", "\"popup\": 1").getBytes());
        AppHost.startServer(POPUP_ON);
    }

    /**
     * Returns the popup once it is showing, or null when none shows within 5 s, which is what the
     * switched-off test expects.
     */
    private static PopupWindow shownPopup(MainActivity main) throws InterruptedException {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        return waitFor(() -> {
            PopupWindow p = ReflectionHelpers.getField(home, "signInPopup");
            return p != null && p.isShowing() ? p : null;
        }, 5_000);
    }

    /** The first focus of a logged-out user shows the invitation, whose tap asks for the login. */
    private MainActivity invitedToSignIn() throws Exception {
        MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
        // The focus change is delivered by calling the handler directly, which triggers the popup
        // check.
        main.onWindowFocusChanged(true);
        PopupWindow invite = shownPopup(main);
        // The logged-out variant of the content is the one shown.
        assertTrue(invite.getContentView().findViewById(R.id.popup_window_content_no_login_layout).isShown());
        // Tapping the image closes the popup and starts the login screen, which the callers check.
        invite.getContentView().findViewById(R.id.popup_window_content_no_login_image_view).performClick();
        assertFalse(invite.isShowing());
        return main;
    }

    @Test
    public void theFirstFocusInvitesALoggedOutUserToSignIn() throws Exception {
        invitedToSignIn();
        // The started intent is taken from the application's queue of started activities.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoginThatEarnsPointsShowsThePointsPopupWhichOpensThePointsPage() throws Exception {
        MainActivity main = invitedToSignIn();
        // Opens the login screen and signs in through it using the shared account helpers.
        AccountFlow.signIn(AccountFlow.open(LoginActivity.class));
        // After the login the same field holds a popup that is showing again, this time with the
        // points content.
        PopupWindow points = shownPopup(main);
        // The popup's texts serve as the failure message, and "5" must be among them.
        assertTrue(AppHost.texts(points.getContentView()).toString(), AppHost.texts(points.getContentView()).contains("5"));
        points.getContentView().findViewById(R.id.popup_window_content_layout).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(MyFreePointsActivity.class.getName(), page.getComponent().getClassName());
        // The extra must equal what a fresh UserPresenter gives for the encrypted email of the
        // signed-in user.
        assertEquals(new UserPresenter().getEncryptEmail(), page.getStringExtra("WEB_VIEW_URL"));
    }

    @Test
    public void withThePopupSwitchedOffTheFirstFocusShowsNothing() throws Exception {
        // The unmodified stub data keeps the popup switch at 0.
        AppHost.startServer();
        try {
            MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
            main.onWindowFocusChanged(true);
            assertNull(shownPopup(main));
        } finally {
            // Restores the switched-on data for the tests that run after this one.
            AppHost.startServer(POPUP_ON);
        }
    }
}
