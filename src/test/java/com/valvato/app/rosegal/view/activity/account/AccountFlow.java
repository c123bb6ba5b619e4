/*
 * Holds static helpers shared by the account job tests. They follow one rule: the app's
 * main-thread work runs only when the Robolectric main looper is advanced, while its requests run
 * on other threads. So each action is followed by idle, or by waitFor, which alternates looper
 * runs with short sleeps until a condition holds or 20 seconds pass. open takes started intents in
 * order, alert finds the alert in front, and the serverLog helpers read the server's log file so
 * tests can see which requests were sent after a settled mark.
 */
package com.valvato.app.rosegal.view.activity.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.activity.system.MainActivity;
import com.valvato.library.presenter.UserPresenter;

import host.AppHost;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the account-page job tests share: start the app, sign in as a user would, follow started screens. */
public final class AccountFlow {

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private AccountFlow() {
    }

    /** Starts the app, taps the account tab, signs in on the login screen and returns to the account tab. */
    public static MainActivity startSignedIn() throws Exception {
        MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
        main.findViewById(R.id.main_tab_account_layout).performClick();
        signIn(open(LoginActivity.class));
        main.findViewById(R.id.main_tab_account_layout).performClick();
        idle();
        return main;
    }

    /** Signs in as the server's demo user on the login screen shown. */
    public static void signIn(LoginActivity login) throws InterruptedException {
        ((EditText) login.findViewById(R.id.email_edittext)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.password_edittext)).setText("demo1234");
        login.findViewById(R.id.sign_in_button).performClick();
        // Sign-in counts as done once the login screen finishes, and UserPresenter must then
        // report a logged-in user.
        waitFor(login::isFinishing);
        assertTrue("signed in", new UserPresenter().isLoggedIn());
    }

    /** Creates the next screen the app started, which must be of the given class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Class<T> cls) {
        // Idles first so that a start posted by the last click is recorded before the intent is
        // taken.
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The message includes the intent, or null, so a failure shows which screen started
        // instead of the expected one.
        assertTrue("started " + cls.getSimpleName() + ": " + next, next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(cls.getName()));
        return (T) Robolectric.buildActivity(cls, next).setup().get();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    public static void returnTo(Activity parent, Activity child) {
        // Robolectric does not hand results back by itself. The child's own starting intent is
        // passed as the request being answered, which lets the parent's result handling run. The
        // child must already have set its result.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The alert shown in front (not the loading dialog), once the app's work shows one. */
    public static AlertDialog alert() throws InterruptedException {
        // Waits up to 20 seconds for an alert and fails otherwise. The second call returns the
        // alert found.
        waitFor(() -> shownAlert() != null);
        return shownAlert();
    }

    public static AlertDialog shownAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is looked at. If a non-alert dialog shows after an alert, the
        // result is null until that dialog is gone.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    public static void ok(AlertDialog alert) {
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void pick(AlertDialog alert, int item) {
        // The item is clicked with no row view, using the position as the id as well.
        alert.getListView().performItemClick(null, item, item);
        idle();
    }

    public static void idle() {
        // Advances the main looper's clock by 50 ms and runs everything due by then. Work posted
        // with a longer delay needs more calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper while the app's requests work on their threads, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time because the app's requests finish on real threads, not
        // on the looper's clock.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(25);
        }
        // Checks the condition once more, so a timeout fails here with a message instead of
        // returning quietly.
        assertTrue("condition reached", condition.getAsBoolean());
    }

    /**
     * The length of the server's log once it has stopped growing while the app runs (its answers handled, the
     * requests they lead to sent): where the next requests begin.
     */
    public static int settledLogLength() throws InterruptedException {
        // Starting at -1 forces at least one round. Each round runs the looper eight times with 25
        // ms sleeps, which is at least 200 ms, and then compares lengths. For example, lengths of
        // 120, then 150, then 150 return 150.
        int seen = -1;
        while (seen != serverLog().length()) {
            seen = serverLog().length();
            for (int i = 0; i < 8; i++) {
                idle();
                Thread.sleep(25);
            }
        }
        return seen;
    }

    /** The server's log from the given length on; all of it when it is shorter (a restarted server). */
    public static String serverLogSince(int mark) {
        String log = serverLog();
        // For example, a mark of 300 against a 200-character log returns the whole log.
        return log.length() < mark ? log : log.substring(mark);
    }

    /** The m_actions the server received, in order. */
    public static String serverLog() {
        try {
            // The whole file is read on every call, from a path relative to the working directory.
            return new String(Files.readAllBytes(Paths.get("target/shop-server.log")));
        } catch (java.io.IOException e) {
            // Wrapping the IOException means callers need not declare it.
            throw new java.io.UncheckedIOException(e);
        }
    }
}
