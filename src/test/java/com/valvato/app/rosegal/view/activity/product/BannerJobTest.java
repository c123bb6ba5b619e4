/*
 * Robolectric tests that open the banner screen from deep links and check what it shows, using a
 * stub shop server that AppHost starts once for the class. One test sends a promotion link to the
 * running main screen through its onNewIntent, checks the titles, prices and goods in the banner
 * grid, then changes the currency from the account tab and expects the open banner screen to
 * reprice. The other sends links straight to DeepLinkHandler and covers an activity banner, an
 * unknown special and an action type that starts nothing. open checks that the started intent
 * targets BannerActivity and builds that activity, and waitForText keeps calling idle until a text
 * shows.
 */
package com.valvato.app.rosegal.view.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.util.DeepLinkHandler;

import host.AppHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
public class BannerJobTest {

    /**
     * The shadow of this application records each started intent, and the tests read those intents
     * one at a time with getNextStartedActivity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        // Starts the stub server once, before any test runs; both launch and the deep links load
        // their data from it.
        AppHost.startServer();
    }

    @Test
    public void aPromotionLinkOpensTheBannerScreenWithTheSpecialsGoods() throws Exception {
        Activity main = AppHost.launch(null, 8_000);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rosewholesale://special?actionType=promoPage&active=1&title=Women"));
        // Calls onNewIntent by reflection to hand the link to the main activity that is already
        // running, as if it had arrived while the app was open.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, link));
        Activity banner = open(shadowOf(app).getNextStartedActivity());
        List<String> texts = waitForText(banner, "$24.99");
        assertEquals("Women", texts.get(0));
        // The list of texts is the failure message, so a failed check prints everything on screen.
        assertTrue(texts.toString(), texts.contains("$17.50") && !texts.contains("$34.00"));
        // each of Women's goods once, over the blocks of its own category and its children
        ListAdapter grid = ReflectionHelpers.getField(banner.findViewById(R.id.list), "adapter");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            ids.add(((GoodsBean) grid.getItem(i)).getGoodsId());
        }
        // Sorting makes the check ignore grid order, while a good shown twice would still appear
        // as an extra ID beyond the expected seven.
        Collections.sort(ids);
        assertEquals(Arrays.asList("1001", "1002", "1003", "1004", "1005", "1006", "1007"), ids);

        // The currency is changed on the main activity while the banner activity stays open.
        main.findViewById(R.id.main_tab_account_layout).performClick();
        idle();
        main.findViewById(R.id.currency_layout).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // EUR
        // The banner screen has to redraw itself in the new currency without being reopened, so
        // the old dollar price must be gone.
        assertFalse(waitForText(banner, "€22.99").contains("$24.99"));
    }

    @Test
    public void activityBannersPageNewGoodsUnknownSpecialsOfferARetryOtherTypesOpenNothing() throws Exception {
        // A plain Activity is enough as the context that DeepLinkHandler starts the banner screen
        // from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The title is URL-encoded in the link, and the screen shows it decoded as "New in".
        DeepLinkHandler.handleDeepLink(host, Uri.parse("rosewholesale://banner?actionType=activity&title=New%20in"), null);
        List<String> texts = waitForText(open(shadowOf(app).getNextStartedActivity()), "$89.00");
        assertEquals("New in", texts.get(0));

        DeepLinkHandler.handleDeepLink(host, Uri.parse("rosewholesale://special?actionType=promoPage&active=99&title=Gone"), null);
        Activity gone = open(shadowOf(app).getNextStartedActivity());
        // Polls up to 100 times until the retry layout appears, and the assertion below fails if
        // it never does.
        for (int i = 0; i < 100 && !gone.findViewById(R.id.click_to_refresh_layout).isShown(); i++) {
            idle();
        }
        assertTrue(gone.findViewById(R.id.click_to_refresh_layout).isShown());

        DeepLinkHandler.handleDeepLink(host, Uri.parse("rosewholesale://special?actionType=sale&active=1&title=Sale"), null);
        // A sale action type starts no activity, so the next started intent is null.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static Activity open(Intent intent) {
        // Fails at once if the link started some other screen, before any activity is built from
        // the intent.
        assertEquals(BannerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BannerActivity.class, intent).setup().get();
    }

    private static List<String> waitForText(Activity activity, String text) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Each round runs idle, and with at most 100 rounds the wait sleeps for about 5 s in real
        // time before giving up.
        for (int i = 0; i < 100 && !AppHost.texts(root).contains(text); i++) {
            idle();
        }
        // Uses the full list of texts as the message, so a timeout shows what was on screen.
        assertTrue(AppHost.texts(root).toString(), AppHost.texts(root).contains(text));
        return AppHost.texts(root);
    }

    private static void idle() throws InterruptedException {
        // idleFor moves the main looper's clock 100 ms ahead and runs tasks that fall due, which
        // lets delayed UI work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The real sleep gives work on other threads, such as replies from the stub server, time
        // to post back to the main looper.
        Thread.sleep(50);
    }
}
