/*
 * Drives the my-photos screen end to end against the local shop server, which is started once for
 * the class. Each test first logs in through the real login screen. It then builds MyPhotoActivity
 * with Robolectric and polls the main looper until the server's reply has been drawn. The first
 * test follows a tapped photo into the review details by reading the intent the application
 * recorded as started. The second checks the loved tab's empty message, and the retry layout of a
 * details screen built with no review data.
 */
package com.valvato.app.rosegal.view.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.activity.account.LoginActivity;
import com.valvato.app.rosegal.view.widget.staggeredGridView.StaggeredGridView;

import host.AppHost;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPhotoJobTest {

    /**
     * The application Robolectric creates for each test. Its shadow records every activity start,
     * and the tests read those records to follow navigation.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        // Started once before any test, so both tests share the same server and its data.
        AppHost.startServer();
    }

    @Test
    public void myPhotosListsTheUsersReviewPhotosAndOneOpensItsReview() throws Exception {
        logIn();
        MyPhotoActivity photos = Robolectric.buildActivity(MyPhotoActivity.class, new Intent(app, MyPhotoActivity.class)).setup().get();
        StaggeredGridView grid = photos.findViewById(R.id.gridView);
        // The grid fills only after the server replies, so the assertion has to wait for the text
        // to appear.
        waitFor(() -> AppHost.texts(grid).contains("3"));
        assertEquals("[3]", AppHost.texts(grid).toString());

        ((View) grid.findViewById(R.id.image_list_image).getParent()).performClick();
        // Robolectric only records the start and creates no activity, so the test builds
        // ReviewDetailsActivity from the recorded intent itself.
        Intent review = shadowOf(app).getNextStartedActivity();
        assertEquals(ReviewDetailsActivity.class.getName(), review.getComponent().getClassName());
        Activity details = Robolectric.buildActivity(ReviewDetailsActivity.class, review).setup().get();
        waitFor(() -> AppHost.texts(details.getWindow().getDecorView()).contains("Fits true to size and the colour is bright."));
        List<String> texts = AppHost.texts(details.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Floral Print Short Sleeve Wrap Midi Dress"));
        assertEquals("the market price, struck through", "39.99", ((TextView) details.findViewById(R.id.tv_goods_oriprice)).getText().toString());
    }

    @Test
    public void theLovedTabTellsWhenNothingIsLovedAndADetailWithoutAReviewOffersARetry() throws Exception {
        logIn();
        // Same screen as the first test, but with the extra "type" set to 1, which this test
        // expects to show the loved list instead of the user's own photos.
        Activity loved = Robolectric.buildActivity(MyPhotoActivity.class, new Intent(app, MyPhotoActivity.class).putExtra("type", 1)).setup().get();
        waitFor(() -> AppHost.texts(loved.getWindow().getDecorView()).contains("Looks like you haven't loved any photos yet"));

        // No extras at all, so the details screen has no review to load; the retry layout must be
        // shown right after setup, with no waiting.
        Activity empty = Robolectric.buildActivity(ReviewDetailsActivity.class, new Intent(app, ReviewDetailsActivity.class)).setup().get();
        assertTrue(empty.findViewById(R.id.click_to_refresh_layout).isShown());
    }

    private void logIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_edittext)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.password_edittext)).setText("demo1234");
        login.findViewById(R.id.sign_in_button).performClick();
        // The login activity finishes once the sign-in round trip completes, so isFinishing marks
        // the point where the session exists.
        waitFor(login::isFinishing);
        // Drops whatever login started, so a later getNextStartedActivity returns only activities
        // that the test's own taps started.
        shadowOf(app).clearNextStartedActivities();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds. Each round advances the main looper's clock by 100 ms, then sleeps 50
        // ms of real time so replies from background threads can be posted.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a condition that never came true fails the test
        // here instead of the loop passing silently.
        assertTrue(done.getAsBoolean());
    }
}
