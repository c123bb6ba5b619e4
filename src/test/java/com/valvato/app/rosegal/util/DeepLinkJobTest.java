/*
 * Follows the app's deep links from the link to the screen it opens. It covers home banner taps, a
 * link passed from the splash screen to the main screen, a second link delivered through
 * onNewIntent, and a table of link forms handed straight to DeepLinkHandler.handleDeepLink. Each
 * step checks only the activity intent Robolectric recorded, that is its component class and the
 * extra the target screen reads, and never builds the target. Some starts happen only after the
 * app's own work runs, so next polls for the intent through StartUpJobTest.waitFor with a 10_000
 * limit instead of reading it at once.
 */
package com.valvato.app.rosegal.util;

import static com.valvato.app.rosegal.view.activity.system.StartUpJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.activity.product.GoodsByCategoryActivity;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.activity.product.SearchResultActivity;
import com.valvato.app.rosegal.view.activity.system.BrowserActivity;
import com.valvato.app.rosegal.view.activity.system.MainActivity;
import com.valvato.app.rosegal.view.activity.system.SplashActivity;

import host.AppHost;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call to next takes one start.
     * Calls must therefore come in the same order as the app's starts.
     */
    private Intent next(Class<?> expected) throws InterruptedException {
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity(), 10_000);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void homeBannersOpenTheirCategoryProductAndSearch() throws Exception {
        Activity main = AppHost.launch(null, 8_000);
        // The banner views are read from the pager adapter's private views field by reflection.
        // The test relies on pages 0, 1 and 2 being the category, product and search banners, in
        // that order.
        List<View> pages = ReflectionHelpers.getField(((ViewPager) main.findViewById(R.id.viewPaper)).getAdapter(), "views");
        pages.get(0).findViewById(R.id.iv).performClick();
        Intent category = next(GoodsByCategoryActivity.class);
        assertEquals("11", category.getStringExtra("CATEGORY_ID"));
        assertEquals("Dresses", category.getStringExtra("CATEGORY_NAME"));
        // A category banner does more than start GoodsByCategoryActivity: it also selects the
        // category tab on the main screen.
        assertEquals(true, main.findViewById(R.id.main_tab_category_layout).isSelected());

        pages.get(1).findViewById(R.id.iv).performClick();
        assertEquals("1001", next(GoodsDetailActivity.class).getStringExtra("goods_id"));
        pages.get(2).findViewById(R.id.iv).performClick();
        assertEquals("jeans", next(SearchResultActivity.class).getStringExtra("SEARCH_KEYWORD"));
    }

    @Test
    public void theSplashPassesItsLinkToMainWhichOpensItAndANewIntentIsOpenedToo() throws Exception {
        Uri link = Uri.parse("rosewholesale://search?keyword=coat");
        // setup takes the splash screen through create to resume with the VIEW intent carrying the
        // link.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        Intent toMain = next(MainActivity.class);
        // The splash screen forwards the link unchanged as the data of the intent that starts
        // MainActivity.
        assertEquals(link, toMain.getData());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        // MainActivity opens the forwarded link while it is being set up, taking the search
        // keyword from the link's query.
        assertEquals("coat", next(SearchResultActivity.class).getStringExtra("SEARCH_KEYWORD"));

        // newIntent delivers a web link to the main screen that is already running, and that
        // screen opens the link in BrowserActivity.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.shop.example/sale.html")));
        assertEquals("https://m.shop.example/sale.html", next(BrowserActivity.class).getStringExtra("WEB_VIEW_URL"));
    }

    @Test
    public void eachLinkHostOpensItsScreenAndALinkWithoutItsTargetOpensNothing() throws Exception {
        // A bare Activity is used as the host, so any start recorded below comes from
        // handleDeepLink alone.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each row holds the link, the expected screen class, the extra key and that extra's
        // expected value. The rows show which parameter each host reads: goods_id, active when
        // actionType is 1, url as the keyword when actionType is 3, article_url, title, and url
        // when actiontype is 4. A plain http link goes to the browser screen.
        String[][] links = {
                {"rosewholesale://product?goods_id=1006", GoodsDetailActivity.class.getName(), "goods_id", "1006"},
                {"rosewholesale://special?actionType=1&active=1004&title=Blouse", GoodsDetailActivity.class.getName(), "goods_id", "1004"},
                {"rosewholesale://banner?actionType=3&url=dress&title=Dresses", SearchResultActivity.class.getName(), "SEARCH_KEYWORD", "dress"},
                {"rosewholesale://article?article_url=https://app.shop.example/a.html&article_title=News",
                        BrowserActivity.class.getName(), "WEB_VIEW_URL", "https://app.shop.example/a.html"},
                {"rosewholesale://embedPageWithUserInfo?pageUrl=https://app.shop.example/e.html&title=E",
                        BrowserActivity.class.getName(), "WEB_VIEW_TITLE", "E"},
                {"rosewholesale://action?name=Sale&actiontype=4&url=https://app.shop.example/s.html",
                        BrowserActivity.class.getName(), "WEB_VIEW_URL", "https://app.shop.example/s.html"},
                {"http://m.shop.example/p.html", BrowserActivity.class.getName(), "WEB_VIEW_URL", "http://m.shop.example/p.html"},
        };
        for (String[] link : links) {
            DeepLinkHandler.handleDeepLink(host, Uri.parse(link[0]), null);
            Intent opened = shadowOf(app).getNextStartedActivity();
            // The link text is used as the assertion message, so a failure names the row that
            // failed.
            assertEquals(link[0], link[1], opened.getComponent().getClassName());
            assertEquals(link[0], link[3], opened.getStringExtra(link[2]));
        }
        DeepLinkHandler.handleDeepLink(host, Uri.parse("rosewholesale://link?url=www.shop.example/x.html&title=X"), null);
        Intent external = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://www.shop.example/x.html", external.getDataString());

        // An empty goods_id and an unknown host must both start nothing. Since neither queues an
        // intent, one null check after both calls covers the two cases.
        DeepLinkHandler.handleDeepLink(host, Uri.parse("rosewholesale://product?goods_id="), null);
        DeepLinkHandler.handleDeepLink(host, Uri.parse("rosewholesale://wishlist?id=1"), null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
