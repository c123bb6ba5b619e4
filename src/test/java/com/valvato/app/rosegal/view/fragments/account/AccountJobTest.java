/*
 * Drives the account tab end to end under Robolectric against a stub shop server: the profile
 * summary, currency switching, email verification, log-out, profile editing and password changes.
 * Each test starts from signedIn, which launches the app, signs in as the demo user through the
 * login screen and opens the account tab. The static mark holds the server request-log length at
 * which the current test began. It is set before every test and reset to zero whenever a test
 * restarts the server, so log() returns only that test's requests. Tests that change server data
 * restart the server with the default data afterwards, so later tests see the default account.
 */
package com.valvato.app.rosegal.view.fragments.account;

import static org.junit.Assert.*;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.alert;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.idle;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.open;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.serverLogSince;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.settledLogLength;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.db.CartUri;
import com.valvato.app.rosegal.presenter.UserPresenter;
import com.valvato.app.rosegal.view.activity.account.ChangePwdActivity;
import com.valvato.app.rosegal.view.activity.account.LoginActivity;
import com.valvato.app.rosegal.view.activity.account.PersonalDataActivity;
import com.valvato.app.rosegal.view.activity.system.MainActivity;
import com.valvato.library.util.SharedPreferencesUtil;

import host.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    /**
     * Offset into the server log shared by all tests through log(); it must be set before the test
     * makes any request.
     */
    private static int mark;

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    /** Marks where this test's requests begin, once the server has written those of the test before. */
    @Before
    public void markTheLog() throws InterruptedException {
        mark = settledLogLength();
    }

    @Test
    public void theAccountTabShowsTheSignedInUser() throws Exception {
        // Restarts the server so this test sees fresh data; the new log starts empty, which is why
        // the mark goes back to zero.
        AppHost.startServer();
        mark = 0;
        MainActivity main = signedIn();
        View page = account(main).getView();
        // The points arrive after the tab first shows, so the test waits for them instead of
        // asserting at once. The favourite count is awaited the same way, and the message count is
        // read once that has arrived.
        waitFor(() -> "305".equals(text(page, R.id.my_s_points_text_view)));
        assertEquals("Demo", text(page, R.id.nickname_text_view));
        waitFor(() -> "1".equals(text(page, R.id.favorite_count_text_view)));
        assertEquals("2", text(page, R.id.message_count_text_view));
        waitFor(() -> page.findViewById(R.id.message_dot).getVisibility() == View.VISIBLE);
        // With the default data the email is already verified, so the extra-points row stays
        // hidden and the verify icon has no click listener; the verification test flips validated
        // to 0 to get the other case.
        assertEquals(View.GONE, page.findViewById(R.id.get_more_points_layout).getVisibility());
        assertFalse(page.findViewById(R.id.verify_email_image_view).hasOnClickListeners());
        // With the mark at zero, this finds the request among everything since the restart,
        // including the launch and sign-in.
        assertTrue(log().contains("get_no_review_goods"));
    }

    @Test
    public void switchingTheCurrencyRepricesTheOtherTabs() throws Exception {
        MainActivity main = signedIn();
        View page = account(main).getView();
        // Prices start in US dollars.
        assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains("USD $"));
        page.findViewById(R.id.currency_layout).performClick();
        AlertDialog picker = alert();
        // The picker's second entry is the euro; the click by position 1 relies on this order.
        assertEquals("EUR", picker.getListView().getAdapter().getItem(1));
        picker.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("EUR €", text(page, R.id.currency_text_view));
        main.findViewById(R.id.main_tab_home_layout).performClick();
        idle();
        // The joined texts serve as the failure message, so a failed run shows what the home tab
        // displayed.
        assertTrue(String.join("|", AppHost.texts(main.getWindow().getDecorView())),
                AppHost.texts(main.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("€")));
    }

    @Test
    public void verifyTheEmailAndSeeGoodsAwaitingReview() throws Exception {
        // Builds a data file where the user is unverified and has an order for goods 1004 with
        // status 3, inserted just before the users array.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/shopserver/data.json")));
        Files.write(Paths.get("target/account-unverified.json"), data.replace("\"validated\": 1", "\"validated\": 0")
                .replace("\"users\": [", "\"orders\": [{\"order_id\": \"900\", \"user_id\": \"1\", \"order_status\": 3,"
                        + " \"order_goods\": [{\"goods_id\": \"1004\"}]}],\n  \"users\": [").getBytes());
        AppHost.startServer("target/account-unverified.json");
        // A restart empties the server log, so this test's log starts at zero.
        mark = 0;
        try {
            MainActivity main = signedIn();
            View page = account(main).getView();
            waitFor(() -> page.findViewById(R.id.get_more_points_layout).getVisibility() == View.VISIBLE);
            page.findViewById(R.id.verify_email_image_view).performClick();
            // Confirms the prompt to send the verification mail.
            alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Passes once the latest dialog is a showing alert whose window contains the sent-mail
            // confirmation.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                    "A verification email has been sent to demo@shop.example. Please check your inbox."));
        } finally {
            // Restores the default data even when the test fails, so later tests do not meet the
            // unverified user.
            AppHost.startServer();
        }
    }

    @Test
    public void logOutDeletesTheCartAndClearsAllButWhatTheCodeKeeps() throws Exception {
        MainActivity main = signedIn();
        // A cart row for user 1 that the log-out must remove.
        ContentValues row = new ContentValues();
        row.put("goods_id", "1001");
        row.put("qty", "1");
        row.put("user_id", "1");
        View page = account(main).getView();
        // Waits for both sign-in requests, then runs a second of main-looper work and gives
        // background threads a little longer, so work left over from sign-in has run before the
        // row is inserted.
        waitFor(() -> log().contains("get_users_info") && log().contains("get_cart_info"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        idle();
        main.getContentResolver().insert(CartUri.CONTENT_URI, row);

        page.findViewById(R.id.logout_button).performClick();
        // The negative button cancels, so the user stays signed in.
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(new UserPresenter().isLoggedIn());

        page.findViewById(R.id.logout_button).performClick();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new UserPresenter().isLoggedIn());
        // Log-out empties the local cart, including the row inserted above.
        try (Cursor c = main.getContentResolver().query(CartUri.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        // The email and the exchange result survive log-out, while the nickname is cleared to the
        // empty string.
        assertEquals("demo@shop.example", SharedPreferencesUtil.getTrimmedString("userEmail"));
        assertFalse(SharedPreferencesUtil.getTrimmedString("exchangeResult").isEmpty());
        assertEquals("", SharedPreferencesUtil.getTrimmedString("userNickName"));
        // The first tab fragment is shown again and the account tab is hidden.
        assertFalse(main.getSupportFragmentManager().getFragments().get(0).isHidden());
        assertTrue(account(main).isHidden());

        main.findViewById(R.id.main_tab_account_layout).performClick();
        LoginActivity login = open(LoginActivity.class);
        // The email kept through log-out pre-fills the login form.
        assertEquals("demo@shop.example", ((EditText) login.findViewById(R.id.email_edittext)).getText().toString());
    }

    @Test
    public void editTheProfileWithAGalleryAvatar() throws Exception {
        MainActivity main = signedIn();
        View page = account(main).getView();
        // Tapping the avatar on the account page opens the profile screen.
        page.findViewById(R.id.account_head_image_view).performClick();
        PersonalDataActivity profile = open(PersonalDataActivity.class);
        assertEquals("Demo", ((EditText) profile.findViewById(R.id.nickname_edittext)).getText().toString());
        ((EditText) profile.findViewById(R.id.nickname_edittext)).setText("Dana");
        profile.findViewById(R.id.male_radiobutton).performClick();

        // Granted before the gallery entry, item 0 of the avatar dialog, is chosen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.avatar_imageview).performClick();
        alert().getListView().performItemClick(null, 0, 0);
        idle();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the picker with a file URI to a generated PNG, as a gallery app would.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("gallery.png"))));
        idle();

        profile.findViewById(R.id.top_bar_right_button).performClick();
        // Saving closes the screen once the server answers. The account page then shows the new
        // nickname, the user has sex 1 from the male button, and the avatar path lies under the
        // server's upload folder.
        waitFor(profile::isFinishing);
        assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "Dana".equals(text(page, R.id.nickname_text_view)));
        assertEquals(1, new UserPresenter().getUser().getSex());
        assertTrue(new UserPresenter().getUser().getAvatar().contains("/images/upload/avatar-1-"));
    }

    @Test
    public void profileRulesEmptyNicknameNothingChangedDeniedPermissionAndCamera() throws Exception {
        signedIn();
        // Built directly rather than opened from the account page; the sign-in above gives it a
        // user to show.
        PersonalDataActivity profile = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        ((EditText) profile.findViewById(R.id.nickname_edittext)).setText(" ");
        // A nickname that is only a space counts as empty.
        profile.findViewById(R.id.top_bar_right_button).performClick();
        assertEquals("Please enter a nickname", ShadowToast.getTextOfLatestToast());
        ((EditText) profile.findViewById(R.id.nickname_edittext)).setText("Demo");
        // The nickname is unchanged and nothing else was edited, so the screen closes without
        // sending save_settings.
        profile.findViewById(R.id.top_bar_right_button).performClick();
        assertTrue(profile.isFinishing());
        assertFalse(log().contains("save_settings"));

        profile = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        // With a rationale to show, choosing item 1 leads to a permission request, which the test
        // then denies.
        shadowOf(profile.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        profile.findViewById(R.id.avatar_imageview).performClick();
        alert().getListView().performItemClick(null, 1, 1);
        idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        // Both results are -1, the value of PackageManager.PERMISSION_DENIED, so the toast reports
        // the storage permission as denied.
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        idle();
        assertEquals("Permission android.permission.WRITE_EXTERNAL_STORAGE was denied.", ShadowToast.getTextOfLatestToast());

        // Registers an activity for the image-capture intent so the camera choice finds an app to
        // start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        profile.findViewById(R.id.avatar_imageview).performClick();
        alert().getListView().performItemClick(null, 1, 1);
        idle();
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The app passes a URI from its file provider as the capture output.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.valvato.app.rosewholesale.fileprovider", output.getAuthority());
        // Writes the photo where that URI points, in the external Pictures folder under the URI's
        // last segment, because a camera app writes there and returns no data.
        File photo = new File(profile.getExternalFilesDir("Pictures"), output.getLastPathSegment());
        Files.copy(picture("camera.png").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        profile.findViewById(R.id.top_bar_right_button).performClick();
        waitFor(profile::isFinishing);
        // The new avatar counts as a change, so this time save_settings is sent.
        assertTrue(log().contains("save_settings"));
    }

    @Test
    public void changeThePasswordThenSignInWithTheNewOne() throws Exception {
        // Restarts so the password is the default one; the server is restarted again at the end so
        // later tests sign in with the default password.
        AppHost.startServer();
        mark = 0;
        MainActivity main = signedIn();
        account(main).getView().findViewById(R.id.change_password_text_view).performClick();
        ChangePwdActivity change = open(ChangePwdActivity.class);
        passwords(change, "demo1234", "newpass1", "newpass1");
        waitFor(change::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        idle();
        // A successful change signs the user out and leaves the account tab.
        assertFalse(new UserPresenter().isLoggedIn());
        assertFalse(account(main).isVisible());
        // Only the new password is typed here; the email field is used as the login screen fills
        // it.
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.password_edittext)).setText("newpass1");
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor(login::isFinishing);
        assertTrue(new UserPresenter().isLoggedIn());
        AppHost.startServer();
    }

    @Test
    public void passwordRulesAndAWrongCurrentPassword() throws Exception {
        signedIn();
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        // Each call submits the form, and the latest toast then names the rule that was broken.
        passwords(change, "", "newpass1", "newpass1");
        assertEquals("Please enter your current password", ShadowToast.getTextOfLatestToast());
        passwords(change, "demo1234", "demo1234", "demo1234");
        assertEquals("The new password must differ from the current one", ShadowToast.getTextOfLatestToast());
        passwords(change, "demo1234", "newpass1", "newpass2");
        assertEquals("The new passwords do not match", ShadowToast.getTextOfLatestToast());
        // None of the three invalid forms reached the server's password request.
        assertFalse(log().contains("eidt_password_m"));
        // A wrong current password does reach the server; the refusal leaves the screen open and
        // the user signed in.
        passwords(change, "wrong-one", "newpass1", "newpass1");
        waitFor(() -> "Failed to change the password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        assertTrue(new UserPresenter().isLoggedIn());
    }

    /** Starts the app, signs in from the account tab as a user would, and opens the account tab. */
    private static MainActivity signedIn() throws Exception {
        MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
        main.findViewById(R.id.main_tab_account_layout).performClick();
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email_edittext)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.password_edittext)).setText("demo1234");
        login.findViewById(R.id.sign_in_button).performClick();
        // The first tap on the account tab opened the login screen, so the tab is tapped again
        // once the login screen has finished.
        waitFor(login::isFinishing);
        main.findViewById(R.id.main_tab_account_layout).performClick();
        idle();
        return main;
    }

    /**
     * Fills the current, new and repeat fields in that order, submits, and runs 300 ms of
     * main-looper work; server answers may need a further wait.
     */
    private static void passwords(Activity change, String current, String fresh, String again) throws InterruptedException {
        ((EditText) change.findViewById(R.id.existing_password_edittext)).setText(current);
        ((EditText) change.findViewById(R.id.new_password_edittext)).setText(fresh);
        ((EditText) change.findViewById(R.id.reenter_password_edittext)).setText(again);
        change.findViewById(R.id.top_bar_right_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static File picture(String name) throws Exception {
        // A 40 by 40 single-colour PNG, written to the app's cache folder under the given name and
        // overwritten on each call.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffe91e63);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Finds the account fragment among all the activity's fragments, hidden or not, and fails the
     * test if none is attached.
     */
    private static Fragment account(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountFragment) {
                return f;
            }
        }
        throw new AssertionError("no account page");
    }

    private static String text(View page, int id) {
        // Assumes the id names a TextView on the page.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The server's request log since the test began (all of it after a restart). */
    private static String log() {
        return serverLogSince(mark);
    }
}
