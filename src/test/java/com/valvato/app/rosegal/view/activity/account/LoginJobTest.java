/*
 * Covers email sign-in, local and server-side refusals, image-code login, Facebook and Google+
 * sign-in, password reset and registration, all against the server `AppHost` starts. Results are
 * checked in app state (`UserPresenter`, cart rows, toasts, dialogs) and in the server's request
 * log. The static `mark` is the log offset where the current test's requests begin: `markTheLog`
 * sets it before each test, and tests that restart the server reset it to 0. `log()` reads the log
 * from that offset. Social accounts are set through `LoginButton.signInForTest` and
 * `Plus.signInForTest`, which `endProcess` resets after every test. Tests that need different
 * server data write an edited copy of the data file under target/ and restart the default server
 * in `finally`.
 */
package com.valvato.app.rosegal.view.activity.account;

import static org.junit.Assert.*;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.idle;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.open;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.serverLogSince;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.settledLogLength;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.system.SignPointBean;
import com.valvato.app.rosegal.db.CartUri;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.view.activity.system.MainActivity;

import host.AppHost;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    /**
     * Static state shared by the before-hook, the tests that zero it, and `log()`. Its value is an
     * offset passed to `serverLogSince`.
     */
    private static int mark;

    /** Marks where this test's requests begin, once the server has written those of the test before. */
    @Before
    public void markTheLog() throws InterruptedException {
        mark = settledLogLength();
    }

    @After
    public void endProcess() {
        // Runs after every test, even a failed one, so the social profile one test sets does not
        // reach the next.
        LoginButton.signInForTest(null);
        Plus.signInForTest(null, null, 0);
    }

    @Test
    public void signInWithEmailFromTheAccountTab() throws Exception {
        // The server is restarted and `mark` zeroed, so the log read from offset 0 holds only this
        // test's requests, including those sent while the app launches.
        AppHost.startServer();
        mark = 0;
        MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
        // A guest cart row (user_id 0) is inserted before signing in. After sign-in, the first row
        // read back must carry user_id 1.
        ContentValues guestRow = new ContentValues();
        guestRow.put("goods_id", "1001");
        guestRow.put("qty", "1");
        guestRow.put("user_id", "0");
        guestRow.put("status", 1);
        main.getContentResolver().insert(CartUri.CONTENT_URI, guestRow);

        List<SignPointBean> points = new ArrayList<>();
        // Collects every bean sent with the login-points broadcast. `get(0)` below throws if no
        // broadcast arrived before the login screen finished.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                points.add(intent.getParcelableExtra("sign_point_bean"));
            }
        }, new IntentFilter(BroadcastSender.ACTION_USER_LOGIN_GET_POINTS));

        main.findViewById(R.id.main_tab_account_layout).performClick();
        LoginActivity login = open(LoginActivity.class);
        signIn(login, "demo@shop.example", "demo1234");
        // Sign-in finishes on the server's answer, so the login activity finishing is what the
        // test waits for.
        waitFor(login::isFinishing);
        assertEquals(5, points.get(0).getPoints());

        UserPresenter user = new UserPresenter();
        assertTrue(user.isLoggedIn());
        assertEquals("1", user.getToken());
        assertEquals("Demo", user.getUser().getNickName());
        assertEquals("Signed in successfully", ShadowToast.getTextOfLatestToast());
        try (Cursor c = main.getContentResolver().query(CartUri.CONTENT_URI, new String[]{"user_id"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("1", c.getString(0));
        }
        // The cart upload and the user-info request come after sign-in, so they are polled rather
        // than asserted at once.
        waitFor(() -> log().contains("cartUpload") && log().contains("get_users_info"));
        // Compares first occurrences: the image-code request must reach the server before the
        // sign-in request.
        assertTrue(log().indexOf("get_image_code") < log().indexOf("app_sign"));
    }

    @Test
    public void emptyFieldsShortAndWrongPasswordsAreRefused() throws Exception {
        // Built directly, without the main activity, so no launch requests mix into this log. The
        // server keeps running from the earlier tests, and `mark` comes from the before-hook.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The empty email, empty password and short password are refused locally, so each toast
        // can be asserted straight after `signIn`'s idle. "12345" has 5 characters, one short of
        // the required 6.
        signIn(login, "", "demo1234");
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        signIn(login, "demo@shop.example", "");
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        signIn(login, "demo@shop.example", "12345");
        assertEquals("The password must be at least 6 characters", ShadowToast.getTextOfLatestToast());
        // None of the three locally refused attempts may have reached the server.
        assertFalse(log().contains("app_sign"));
        // Wrong passwords and unknown emails are refused by the server, so their toasts arrive
        // later and are polled.
        signIn(login, "demo@shop.example", "wrong-password");
        waitFor(() -> "Your password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        signIn(login, "nobody@shop.example", "demo1234");
        waitFor(() -> "This email address is not registered.".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal may close the screen or leave a stored login.
        assertFalse(login.isFinishing());
        assertFalse(new UserPresenter().isLoggedIn());
    }

    @Test
    public void theImageCodeIsSentBackWhenTheServerAsksForIt() throws Exception {
        // The default data is copied with image_code_login switched from 0 to 1. The match needs
        // that exact spacing; without a match the copy equals the default data and the wait below
        // never succeeds.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/shopserver/data.json")));
        Files.write(Paths.get("target/login-code.json"), data.replace("\"image_code_login\": 0", "\"image_code_login\": 1").getBytes());
        AppHost.startServer("target/login-code.json");
        mark = 0;
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Polls the private field `isOpenLogin` by reflection until it reads 1, so the sign-in
            // below is sent only once the activity holds that state.
            waitFor(() -> (int) ReflectionHelpers.getField(login, "isOpenLogin") == 1);
            signIn(login, "demo@shop.example", "demo1234");
            waitFor(login::isFinishing);
            assertTrue(new UserPresenter().isLoggedIn());
        } finally {
            // Runs even when an assertion fails, so later tests get the default data back.
            AppHost.startServer();
        }
    }

    @Test
    public void facebookAndGooglePlusWithoutAnAccountCancelOrFail() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No Facebook profile has been set in this test, so the click must end without a sign-in.
        login.findViewById(R.id.login_by_facebook_button).performClick();
        idle();
        // `GET_ACCOUNTS` is granted before the Google+ button is checked and clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        assertTrue("Play services are there", login.findViewById(R.id.login_by_googleplus_button).isShown());
        login.findViewById(R.id.login_by_googleplus_button).performClick();
        idle();
        // A second idle after the pause runs whatever work was posted to the main looper in the
        // meantime, before the final checks.
        Thread.sleep(300);
        idle();
        assertFalse(login.isFinishing());
        assertFalse(new UserPresenter().isLoggedIn());
        // The log doubles as the failure message, so a failure shows which requests were made.
        assertFalse(log(), log().contains("app_register") || log().contains("chk_fb_sign"));
    }

    @Test
    public void facebookWithAnEmailRegistersAndSignsIn() throws Exception {
        MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
        main.findViewById(R.id.main_tab_account_layout).performClick();
        LoginActivity login = open(LoginActivity.class);
        // The profile includes an email, so the flow needs no prompt. The app_register request
        // proves the account was created on the server.
        LoginButton.signInForTest(new JSONObject("{\"id\":\"fb-1\",\"email\":\"fan@example.com\",\"name\":\"Fan Club\","
                + "\"first_name\":\"Fan\",\"last_name\":\"Club\",\"gender\":\"male\"}"));
        login.findViewById(R.id.login_by_facebook_button).performClick();
        waitFor(login::isFinishing);
        assertTrue(new UserPresenter().isLoggedIn());
        assertEquals("fan@example.com", new UserPresenter().getUserEmail());
        assertTrue(log().contains("app_register"));
    }

    @Test
    public void facebookWithoutAnEmailAsksForOneThenKnowsTheAccount() throws Exception {
        // This profile has no email, so the app asks for one in a dialog before it can finish.
        LoginButton.signInForTest(new JSONObject("{\"id\":\"fb-2\",\"name\":\"No Mail\",\"first_name\":\"No\",\"last_name\":\"Mail\"}"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_by_facebook_button).performClick();
        // Matching the support `AlertDialog` type keeps any other dialog that is showing from
        // being taken for the email prompt.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email_edittext)).setText("not-an-email");
        // button1 is the dialog's positive button. An invalid address is refused with a toast and
        // the dialog stays open for the second try.
        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals("The email address is not valid", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.email_edittext)).setText("nomail@example.com");
        dialog.findViewById(android.R.id.button1).performClick();
        waitFor(login::isFinishing);
        assertTrue(new UserPresenter().isLoggedIn());
        assertEquals("nomail@example.com", new UserPresenter().getUserEmail());
        // The Facebook account check must reach the server before the email is saved.
        assertTrue(log().indexOf("chk_fb_sign") < log().indexOf("fb_save_email"));

        // `saveLoginState(true)` is called before the second Facebook sign-in, as in the Google+
        // loop below.
        new UserPresenter().saveLoginState(true);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.login_by_facebook_button).performClick();
        waitFor(again::isFinishing);
        assertTrue(new UserPresenter().isLoggedIn());
        // Counts occurrences. A split with limit -1 keeps trailing empty strings, so n occurrences
        // always give n+1 parts. For example, "a fb_save_email b" gives 2 parts, or 1 occurrence.
        // Exactly one save means the second sign-in found the account without asking again.
        assertEquals(1, log().split("fb_save_email", -1).length - 1);
    }

    @Test
    public void googlePlusRegistersThenFindsTheExistingAccount() throws Exception {
        // One Google+ profile is used for both rounds, and each round must end signed in with that
        // email.
        Plus.signInForTest("gina@example.com", "Gina Plus", Person.Gender.FEMALE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        for (int round = 1; round <= 2; round++) {
            new UserPresenter().saveLoginState(true);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.login_by_googleplus_button).performClick();
            waitFor(login::isFinishing);
            assertTrue(new UserPresenter().isLoggedIn());
            assertEquals("gina@example.com", new UserPresenter().getUserEmail());
        }
        // The log must show the by-email account lookup at least once across the two rounds.
        assertTrue(log().contains("check_users_by_email"));
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/shopserver/data.json")));
        Files.write(Paths.get("target/login-reset.json"), data.replace("demo@shop.example", "demo@example.com").getBytes());
        AppHost.startServer("target/login-reset.json");
        mark = 0;
        try {
            MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
            main.findViewById(R.id.main_tab_account_layout).performClick();
            LoginActivity login = open(LoginActivity.class);
            login.findViewById(R.id.forgot_password_textview).performClick();
            Dialog dialog = shownDialog();
            ((EditText) dialog.findViewById(R.id.email_edittext)).setText("demo@shop");
            dialog.findViewById(android.R.id.button1).performClick();
            assertEquals("The email address is not valid", ShadowToast.getTextOfLatestToast());
            ((EditText) dialog.findViewById(R.id.email_edittext)).setText("demo@example.com");
            dialog.findViewById(android.R.id.button1).performClick();
            // The reset confirmation comes as an alert dialog, and its message must name the
            // address.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("We have sent a password reset link to demo@example.com.",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Signing in with demo1234 under the replaced address must still be refused as a wrong
            // password.
            signIn(login, "demo@example.com", "demo1234");
            waitFor(() -> "Your password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));

            login.findViewById(R.id.forgot_password_textview).performClick();
            Dialog unknown = shownDialog();
            ((EditText) unknown.findViewById(R.id.email_edittext)).setText("nobody@example.com");
            // An unregistered address gets the server's not-registered toast instead of the
            // confirmation.
            unknown.findViewById(android.R.id.button1).performClick();
            waitFor(() -> "This email address is not registered.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppHost.startServer();
        }
    }

    @Test
    public void registerFromTheLoginScreen() throws Exception {
        MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
        main.findViewById(R.id.main_tab_account_layout).performClick();
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.sign_up_textview).performClick();
        RegisterActivity register = open(RegisterActivity.class);
        // With limit -1, more than two parts means get_image_code appears at least twice in this
        // test's log. For example, "x get_image_code y get_image_code" splits into 3 parts.
        // Registration is submitted only after that.
        waitFor(() -> log().split("get_image_code", -1).length > 2);
        type(register, R.id.email_edittext, "new@example.com");
        type(register, R.id.password_edittext, "secret1");
        // "secret2" differs from "secret1", so the sign-up is refused locally.
        type(register, R.id.confirm_password_edittext, "secret2");
        type(register, R.id.nickname_edittext, "Newbie");
        register.findViewById(R.id.sign_up_button).performClick();
        assertEquals("The two passwords you entered do not match", ShadowToast.getTextOfLatestToast());
        type(register, R.id.confirm_password_edittext, "secret1");
        register.findViewById(R.id.male_radiobutton).performClick();
        CheckBox terms = register.findViewById(R.id.register_privacy_check_box);
        // The terms box starts checked. Unchecking it blocks sign-up with a toast, and checking it
        // again lets the next attempt through.
        assertTrue(terms.isChecked());
        terms.performClick();
        register.findViewById(R.id.sign_up_button).performClick();
        assertEquals("Please agree to the Terms of Use and Privacy Policy first", ShadowToast.getTextOfLatestToast());
        terms.performClick();
        register.findViewById(R.id.sign_up_button).performClick();
        waitFor(register::isFinishing);
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());

        // The register screen's result is handed back to the login screen by hand, using the
        // intent login started it with. The idle that follows runs login's handling, which must
        // finish it signed in as Newbie.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        idle();
        assertTrue(login.isFinishing());
        assertTrue(new UserPresenter().isLoggedIn());
        assertEquals("Newbie", new UserPresenter().getUser().getNickName());

        // A second registration with the same email is refused by the server, and this screen
        // stays open.
        RegisterActivity twice = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(twice, R.id.email_edittext, "new@example.com");
        type(twice, R.id.password_edittext, "secret1");
        type(twice, R.id.confirm_password_edittext, "secret1");
        type(twice, R.id.nickname_edittext, "Again");
        twice.findViewById(R.id.sign_up_button).performClick();
        waitFor(() -> "This email address has already been registered.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(twice.isFinishing());
    }

    /**
     * Fills both fields, clicks sign-in, then idles the main looper, so locally raised toasts are
     * readable on return. Server answers can come later, so callers poll for them.
     */
    private static void signIn(LoginActivity login, String email, String password) {
        type(login, R.id.email_edittext, email);
        type(login, R.id.password_edittext, password);
        login.findViewById(R.id.sign_in_button).performClick();
        idle();
    }

    /**
     * Waits for the latest dialog that is both showing and holds the email field, so a dialog
     * without that field is never returned.
     */
    private static Dialog shownDialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.email_edittext) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The view with this id must be an `EditText`, or the cast throws `ClassCastException`.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The server's request log since the test began (all of it after a restart). */
    private static String log() {
        return serverLogSince(mark);
    }
}
