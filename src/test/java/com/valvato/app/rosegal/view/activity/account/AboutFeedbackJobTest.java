/*
 * Walks the About screen as a signed-in user. Each info link opens BrowserActivity with its title
 * and article address, rate opens an outside view intent, clear cache confirms through an alert
 * and a toast, check update compares against the server's version, and feedback validates and then
 * submits. Every step goes through AccountFlow's click, alert, ok, pick and waitFor, which run the
 * main looper between taps. The second test restarts the server on a copied data file with a
 * raised version, and its finally block restarts it on the default data so later tests see the
 * seeded state.
 */
package com.valvato.app.rosegal.view.activity.account;

import static com.valvato.app.rosegal.view.activity.account.AccountFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.activity.system.BrowserActivity;
import com.valvato.app.rosegal.view.activity.system.MainActivity;

import host.AppHost;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutFeedbackJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    /**
     * started idles first so that a start posted by the click has run before the next started
     * intent is taken. It returns null when nothing was started.
     */
    private static Intent started() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void infoPagesRateClearCacheUpdateAndFeedback() throws Exception {
        MainActivity main = startSignedIn();
        click(main, R.id.more_information_about_account_button);
        AboutActivity about = open(AboutActivity.class);
        // The app shows V1.7, the same as the version in the server's default data. That is why
        // the update check below expects the latest-version toast.
        assertEquals("V1.7", ((TextView) about.findViewById(R.id.tv_current_version)).getText().toString());

        // Each row holds the view id, the expected page title and the article file name expected
        // in the address.
        Object[][] pages = {{R.id.tv_about_us, "About Us", "about"}, {R.id.tv_contact_us, "Contact Us", "contact"},
                {R.id.tv_terms_of_use, "Terms of Use", "term"}, {R.id.tv_privacy_policy, "Privacy Policy", "privacy"},
                {R.id.tv_warranty_and_return, "Warranty and Returns", "return"},
                {R.id.tv_payment_methods, "Secure Payment Methods", "payment"},
                {R.id.tv_shipping_handling, "Shipping and Handling", "shipping"}};
        for (Object[] page : pages) {
            click(about, (Integer) page[0]);
            Intent web = started();
            assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(page[1], web.getStringExtra("WEB_VIEW_TITLE"));
            String url = web.getStringExtra("WEB_VIEW_URL");
            // The address must end with a question mark followed by digits, so a bare article
            // address fails the match.
            assertTrue(url, url.matches("https://app\\.shop\\.example/temp/default/articles/" + page[2] + "\\.html\\?\\d+"));
        }

        click(about, R.id.tv_rate_us);
        Intent rate = started();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.valvato.app.rosewholesale", rate.getDataString());

        click(about, R.id.tv_clear_cache);
        // The cache is cleared only after the confirming alert's positive button is pressed, so
        // the toast is checked after ok.
        ok(alert());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());

        click(about, R.id.ll_check_update);
        // The update check depends on the app's request, so its toast is awaited rather than read
        // at once.
        waitFor(() -> "You have the latest version".equals(ShadowToast.getTextOfLatestToast()));

        click(about, R.id.tv_feed_back);
        FeedbacksActivity feedback = open(FeedbacksActivity.class);
        EditText email = (EditText) feedback.findViewById(R.id.feedbacks_email_edittext);
        // The email field is filled in advance with the signed-in user's email.
        assertEquals("demo@shop.example", email.getText().toString());
        ((EditText) feedback.findViewById(R.id.feedbacks_content_edittext)).setText("   ");
        click(feedback, R.id.feedbacks_submit_button);
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());

        click(feedback, R.id.feedback_arrow_button);
        // The item at index 2 of the type list becomes the arrow button's text, Payment problem.
        pick(alert(), 2);
        assertEquals("Payment problem", ((TextView) feedback.findViewById(R.id.feedback_arrow_button)).getText().toString());
        ((EditText) feedback.findViewById(R.id.feedbacks_content_edittext)).setText("My card was charged twice.");
        click(feedback, R.id.feedbacks_submit_button);
        waitFor(() -> "Submitted, thank you".equals(ShadowToast.getTextOfLatestToast()));

        // With the email cleared, submitting ends in the failure toast, which is awaited in the
        // same way as the success toast.
        email.setText("");
        click(feedback, R.id.feedbacks_submit_button);
        waitFor(() -> "Submit failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewerVersionOffersTheUpdate() throws Exception {
        // The path is relative to the working directory. The replace needs the exact spacing of
        // the version entry in the data file; if it differs, the copy keeps version 1.7 and no
        // update dialog appears.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/shopserver/data.json")));
        Files.write(Paths.get("target/data-version-1.8.json"), data.replace("\"version\": \"1.7\"", "\"version\": \"1.8\"").getBytes());
        AppHost.startServer("target/data-version-1.8.json");
        try {
            // The About screen is built directly with no sign-in, since only the update check is
            // under test here.
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).setup().get();
            click(about, R.id.ll_check_update);
            AlertDialog update = alert();
            // The description text is trimmed, so whitespace around it does not affect the
            // comparison.
            assertEquals("Faster checkout and bug fixes.",
                    ((TextView) update.findViewById(R.id.update_decription_textview)).getText().toString().trim());
        } finally {
            // Runs even when an assertion fails, so the raised version never reaches other tests.
            AppHost.startServer();
        }
    }
}
