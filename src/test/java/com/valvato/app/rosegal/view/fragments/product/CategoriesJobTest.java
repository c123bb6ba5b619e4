/*
 * Drives the real category tab against the stub shop server and checks which product-listing
 * screen each tap starts, and with which extras. The first test walks the first-level list, the
 * second-level list and the deeper levels that open in place. The second checks a category deep
 * link: a numeric id opens the listing directly, and any other id only selects the tab. The last
 * test depends on the tree being cached in preferences after one good load. It then stops the
 * server, checks that a fresh main screen still shows the cached tree, and starts the server again
 * in a finally block.
 */
package com.valvato.app.rosegal.view.fragments.product;

import static com.valvato.app.rosegal.view.activity.product.CatalogueFlow.*;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.idle;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.util.PreferenceStorage;
import com.valvato.app.rosegal.view.activity.product.CatalogueFlow;
import com.valvato.app.rosegal.view.activity.product.GoodsByCategoryActivity;
import com.valvato.app.rosegal.view.activity.system.MainActivity;

import host.AppHost;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoriesJobTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test, because every launch in this class needs the shop to answer.
        CatalogueFlow.startServer();
    }

    /**
     * A null deep link makes launch start from the launcher alone, allowing up to 8 s for the main
     * screen to settle. The categories arrive asynchronously, so the wait ends only when the
     * second-level list has drawn at least one row.
     */
    private static MainActivity categoriesTab() throws Exception {
        MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
        main.findViewById(R.id.main_tab_category_layout).performClick();
        waitFor(() -> ((ListView) main.findViewById(R.id.second_level_categories_listview)).getChildCount() > 0);
        return main;
    }

    /**
     * Reads only the rows the list has actually drawn, as shown text in drawing order, so a row
     * scrolled out of view would be missing.
     */
    private static List<String> rows(Activity screen, int list) {
        return AppHost.texts(screen.findViewById(list));
    }

    /**
     * Idling first runs the work the click posted, so the start is recorded before it is read.
     * getNextStartedActivity removes the intent it returns, so each call checks exactly one tap.
     */
    private static Intent opened() {
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsByCategoryActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void browseTheCategoryTree() throws Exception {
        MainActivity main = categoriesTab();
        ListView first = (ListView) main.findViewById(R.id.first_level_categories_listview);
        ListView second = (ListView) main.findViewById(R.id.second_level_categories_listview);
        // The first list has three categories. Each second-level list starts with an "All" row
        // ahead of the children of the selected first-level category.
        assertEquals(3, first.getCount());
        assertEquals(Arrays.asList("All", "Dresses", "Tops", "Bottoms"), rows(main, R.id.second_level_categories_listview));

        shadowOf(first).performItemClick(1); // Men
        // The list is refilled asynchronously, so the test waits for a child of the new category
        // to appear before checking the whole list.
        waitFor(() -> rows(main, R.id.second_level_categories_listview).contains("Coats"));
        assertEquals(Arrays.asList("All", "Coats", "Shoes"), rows(main, R.id.second_level_categories_listview));
        // Row 0 is "All", so row 1 is "Coats".
        second.getChildAt(1).performClick();
        Intent coats = opened();
        // The id travels as a String extra, not an int.
        assertEquals("21", coats.getStringExtra("CATEGORY_ID"));
        assertEquals("Coats", coats.getStringExtra("CATEGORY_NAME"));
        assertTrue(coats.getBooleanExtra("SORT_ENABLED", false) && coats.getBooleanExtra("FILTER_ENABLED", false));
        second.getChildAt(0).performClick(); // "All" opens the first level's own category
        assertEquals("2", opened().getStringExtra("CATEGORY_ID"));

        // a category with children opens the next level in place
        shadowOf(first).performItemClick(0);
        waitFor(() -> rows(main, R.id.second_level_categories_listview).contains("Dresses"));
        // "Dresses" has children of its own, so instead of starting a screen a further list is
        // added to the same activity.
        second.getChildAt(1).performClick();
        // The next-level list is looked up before its rows are read, because findViewById gives
        // null until that level has been added.
        waitFor(() -> main.findViewById(R.id.next_level_categories_listview) != null);
        waitFor(() -> rows(main, R.id.next_level_categories_listview).size() == 3);
        assertEquals(Arrays.asList("All", "Maxi Dresses", "Party Dresses"), rows(main, R.id.next_level_categories_listview));
        // The top bar takes the name of the category whose level is now shown.
        assertEquals("Dresses", ((TextView) main.findViewById(R.id.top_bar_module_name_text_view)).getText().toString());
        ListView next = main.findViewById(R.id.next_level_categories_listview);
        next.getChildAt(1).performClick();
        // Row 1 of the Dresses level is "Maxi Dresses", id 111.
        assertEquals("111", opened().getStringExtra("CATEGORY_ID"));

        next.getChildAt(2).performClick(); // a child with its own children opens in place
        // Idling the looper is enough here; the test expects the in-place level to be refilled
        // without further background waiting.
        idle();
        assertEquals(Arrays.asList("All", "Cocktail", "Gala"), rows(main, R.id.next_level_categories_listview));
        assertEquals("Party Dresses", ((TextView) main.findViewById(R.id.top_bar_module_name_text_view)).getText().toString());
        next.getChildAt(2).performClick();
        assertEquals("1122", opened().getStringExtra("CATEGORY_ID"));
        // At this level "All" opens "Party Dresses" itself, id 112.
        next.getChildAt(0).performClick();
        assertEquals("112", opened().getStringExtra("CATEGORY_ID"));
    }

    @Test
    public void aCategoryDeepLinkSwitchesToTheTabAndOpensIt() throws Exception {
        // With the listing in front, the main screen never stays in front for 5 s, so launch
        // returns only when the 6 s timeout ends.
        Activity front = AppHost.launch("rosewholesale://category?category_id=21&category_name=Coats", 6_000);
        assertTrue(front instanceof GoodsByCategoryActivity);
        assertEquals("21", front.getIntent().getStringExtra("CATEGORY_ID"));
        assertEquals("Coats", front.getIntent().getStringExtra("CATEGORY_NAME"));

        // an id that is not a number only switches to the tab
        front = AppHost.launch("rosewholesale://category?category_id=coats", 6_000);
        assertTrue(front instanceof MainActivity);
        // The selected state of the tab layout is what marks the category tab as active.
        assertTrue(front.findViewById(R.id.main_tab_category_layout).isSelected());
    }

    @Test
    public void theCachedTreeShowsWhenTheServerFails() throws Exception {
        categoriesTab();
        // The cached JSON holds a third-level name, so the whole tree is stored, not only the
        // levels that were shown.
        assertTrue(PreferenceStorage.getCategoriesJson(RuntimeEnvironment.getApplication()).contains("Maxi Dresses"));
        // A data file that does not exist makes the new server process exit, and startServer
        // reports that with IllegalStateException. By then the old server has already been
        // destroyed.
        try {
            AppHost.startServer("target/no-server.json"); // stops the running server; this one cannot start
            fail();
        } catch (IllegalStateException stopped) {
            // the shop is unreachable now
        }
        try {
            // The activity is built directly rather than through launch, so the tab has to load
            // its tree with the server down.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            again.findViewById(R.id.main_tab_category_layout).performClick();
            // Four rows are the "All" row plus the three children of the first category, all read
            // back from the cache.
            waitFor(() -> rows(again, R.id.second_level_categories_listview).size() == 4);
            assertEquals(Arrays.asList("All", "Dresses", "Tops", "Bottoms"), rows(again, R.id.second_level_categories_listview));
        } finally {
            // The server is restarted even on failure, so tests that run later still find it.
            CatalogueFlow.startServer();
        }
    }
}
