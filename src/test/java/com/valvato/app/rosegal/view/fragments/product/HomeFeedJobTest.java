/*
 * Robolectric tests of the home feed's paging, against a stub server whose data file has 15 extra
 * goods added. They check banners, a first page of 20 goods, growth to 26 after scrolling to the
 * end, and a later request past the last page that adds nothing. They also cover a failed
 * load-more, an update broadcast that starts again from the first page, a reload while the server
 * is down, and the retry view shown when the first load fails. The stopServer and waitFor helpers
 * come from StartUpJobTest, serverLog comes from AccountFlow, and goods reads the home fragment's
 * adapter by reflection. Tests that stop the server restart it from the same file in a finally
 * block, so later tests still have it.
 */
package com.valvato.app.rosegal.view.fragments.product;

import static com.valvato.app.rosegal.view.activity.system.StartUpJobTest.stopServer;
import static com.valvato.app.rosegal.view.activity.system.StartUpJobTest.waitFor;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.serverLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.adapters.home.GoodsGridAdapter;
import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.activity.system.MainActivity;
import com.valvato.app.rosegal.view.widget.staggeredGridView.StaggeredGridView;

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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedJobTest {

    /**
     * The generated data file is written under target so that the stub data file itself is left as
     * it is.
     */
    private static final String MORE = "target/home-26-goods.json";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void moreGoodsThanAPage() throws Exception {
        StringBuilder extra = new StringBuilder();
        // Builds 15 goods with IDs 2001 to 2015 and sort values 101 to 115, each followed by a
        // comma because it goes ahead of the entries already in the array.
        for (int i = 1; i <= 15; i++) {
            extra.append(String.format("{\"goods_id\": \"%d\", \"group\": \"X%d\", \"name\": \"Extra %d\", \"title\": \"Extra %d\","
                    + " \"cat_id\": 12, \"color\": \"Red\", \"size\": \"M\", \"price\": 9.5, \"market\": 12, \"stock\": 5,"
                    + " \"sort\": %d, \"rgb\": \"888888\", \"attrs\": {}},", 2000 + i, i, i, i, 100 + i));
        }
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/shopserver/data.json")));
        // Inserts the extra goods right after the opening of the goods array; if that exact text
        // isn't in the file, replace changes nothing.
        Files.write(Paths.get(MORE), data.replace("\"goods\": [", "\"goods\": [" + extra).getBytes());
        AppHost.startServer(MORE);
    }

    private static HomeFragment home(Activity main) {
        // Finds the home fragment by the tag "HomeFragment" in the main activity's fragment
        // manager.
        return (HomeFragment) ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("HomeFragment");
    }

    private static GoodsGridAdapter goods(Activity main) {
        // The grid's adapter is the fragment's private productAdapter field.
        return ReflectionHelpers.getField(home(main), "productAdapter");
    }

    @Test
    public void theHomeShowsBannersAndAPageOfGoodsScrollingLoadsTheNextPageAndAGoodOpensItsProduct() throws Exception {
        Activity main = AppHost.launch(null, 8_000);
        // The banner pager is expected to hold 3 pages.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPaper)).getAdapter().getCount());
        GoodsGridAdapter goods = goods(main);
        assertEquals(20, goods.getCount());

        StaggeredGridView grid = main.findViewById(R.id.list);
        // Selecting the last item scrolls the grid to its end, which should trigger loading the
        // next page.
        grid.setSelection(grid.getCount() - 1);
        // The lambda gives a non-null value only once the condition holds, and waitFor's result
        // must be non-null for the wait to count as successful.
        assertNotNull(waitFor(() -> goods.getCount() == 26 ? "" : null, 10_000));
        // The 26th good is expected to be extra good 2015.
        assertEquals("2015", goods.getGoods(25).getGoodsId());
        // Splitting on the request name counts its occurrences plus one, so a log with two home
        // requests gives 3; the checks below only compare this count.
        int pages = serverLog().split("app_home_page").length;
        grid.setSelection(0); // back up, then past the last page
        // Scrolling back until the last item is hidden makes the next jump to the end a fresh
        // scroll to the bottom.
        assertNotNull(waitFor(() -> grid.getLastVisiblePosition() < grid.getCount() - 1 ? "" : null, 5_000));
        grid.setSelection(grid.getCount() - 1);
        // Waits for a new home request and for the requesting flag to clear, so the count below is
        // read after that request has finished.
        assertNotNull(waitFor(() -> serverLog().split("app_home_page").length > pages
                && !(boolean) ReflectionHelpers.getField(home(main), "requesting") ? "" : null, 10_000));
        assertEquals(26, goods.getCount());
        assertEquals(View.VISIBLE, grid.getVisibility());

        // getView builds a cell without a convertView, and clicking the cell opens the product
        // screen with the good passed as a parcelable.
        goods.getView(0, null, grid).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", ((GoodsBean) detail.getParcelableExtra("goods_bean")).getGoodsId());
    }

    @Test
    public void aFailedLoadMoreAddsNothingAndAnUpdateStartsAgainFromTheFirstPage() throws Exception {
        Activity main = AppHost.launch(null, 8_000);
        GoodsGridAdapter goods = goods(main);
        StaggeredGridView grid = main.findViewById(R.id.list);
        // Clears earlier toasts so that only a toast caused by this failure ends the wait.
        ShadowToast.reset();
        stopServer();
        try {
            grid.setSelection(grid.getCount() - 1);
            // The wait ends either when goods are added or when a toast appears.
            assertNotNull(waitFor(() -> goods.getCount() > 20 || ShadowToast.getTextOfLatestToast() != null ? "" : null, 10_000));
            assertEquals("the cached first page isn't added again", 20, goods.getCount());
        } finally {
            // The server is restarted from the same data file even if an assertion fails.
            AppHost.startServer(MORE);
        }
        grid.setSelection(0);
        assertNotNull(waitFor(() -> grid.getLastVisiblePosition() < grid.getCount() - 1 ? "" : null, 5_000));
        grid.setSelection(grid.getCount() - 1);
        assertNotNull(waitFor(() -> goods.getCount() == 26 ? "" : null, 10_000));
        assertEquals("2015", goods.getGoods(25).getGoodsId());

        int pages = serverLog().split("app_home_page").length;
        // The update broadcast should make the home fragment request the first page again, after
        // which the grid holds only 20 goods starting with 1001.
        BroadcastSender.getInstance().sendUpdateHome(main);
        assertNotNull(waitFor(() -> serverLog().split("app_home_page").length > pages
                && !(boolean) ReflectionHelpers.getField(home(main), "requesting") ? "" : null, 10_000));
        assertEquals(20, goods.getCount());
        assertEquals("1001", goods.getGoods(0).getGoodsId());
    }

    @Test
    public void whenTheServerIsOutTheCachedFirstPageIsShownAgain() throws Exception {
        Activity main = AppHost.launch(null, 8_000);
        stopServer();
        try {
            // reload empties the adapter at once, and the cached first page then fills it back to
            // 20.
            home(main).reload();
            assertEquals(0, goods(main).getCount());
            assertNotNull(waitFor(() -> goods(main).getCount() == 20 ? "" : null, 10_000));
            assertEquals(View.VISIBLE, main.findViewById(R.id.list).getVisibility());
        } finally {
            AppHost.startServer(MORE);
        }
    }

    @Test
    public void withNothingCachedAFailedLoadOffersARetryThatLoadsThePage() throws Exception {
        // The server is stopped before the main activity is built, so its first load fails and
        // shows the retry view.
        stopServer();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View retry = main.findViewById(R.id.click_to_refresh_layout);
        assertNotNull(waitFor(() -> retry.isShown() ? "" : null, 10_000));
        assertEquals(0, goods(main).getCount());
        AppHost.startServer(MORE);
        // The retry button is clicked only after the server is back, so the load it starts can
        // succeed and hide the retry view.
        main.findViewById(R.id.click_to_refresh_button).performClick();
        assertNotNull(waitFor(() -> goods(main).getCount() == 20 ? "" : null, 10_000));
        assertEquals(View.GONE, retry.getVisibility());
    }
}
