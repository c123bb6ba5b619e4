/*
 * Drives the search screens end to end under Robolectric against a local shop server that is
 * started once for the class. The tests cover opening search from the categories tab, suggestions
 * typed in either case, the search history list, empty queries, a bar code returned by a scanner
 * app, and sorting of results. The helpers find the search box, read row texts from a list's
 * adapter, and run one submitted search. Waiting goes through idle and waitFor, because
 * suggestions, results and dialogs arrive after the calls that ask for them.
 */
package com.valvato.app.rosegal.view.activity.product;

import static com.valvato.app.rosegal.view.activity.product.CatalogueFlow.*;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.idle;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.open;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.db.SearchHistoryUri;
import com.valvato.app.rosegal.view.activity.system.MainActivity;
import com.valvato.app.rosegal.view.widget.MSearchView;

import host.AppHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    /**
     * The tests expect fixed hot words, suggestions and goods ids, so the server is started once
     * before any activity is built.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    /**
     * Looks up R.id.searchview in whatever activity it is given. The cast fails if that id holds
     * another view type.
     */
    private static MSearchView box(Activity screen) {
        return (MSearchView) screen.findViewById(R.id.searchview);
    }

    /**
     * Builds each row from the adapter with no recycled view and reads its popup_key_word text, so
     * rows count even when the list has not been laid out. An empty adapter gives an empty list,
     * but a list with no adapter set makes getAdapter() return null and this throws.
     */
    private static List<String> items(int listId, Activity screen) {
        ListView list = (ListView) screen.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.popup_key_word)).getText().toString());
        }
        return out;
    }

    /**
     * Builds a fresh search screen, submits the query (second argument true) and then drains
     * pending work with idle(). The returned activity therefore already shows the effect of the
     * submit, for example isFinishing() after a normal search.
     */
    private static SearchActivity search(String query) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        box(search).setQuery(query, true);
        idle();
        return search;
    }

    @Test
    public void searchFromTheCategoriesScreen() throws Exception {
        MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
        main.findViewById(R.id.main_tab_category_layout).performClick();
        idle();
        long now = SystemClock.uptimeMillis();
        // A touch-down at (5, 5) on the box in the main screen asks for the search screen, but
        // Robolectric only records that request. The screen is then built from the recorded intent
        // so it sees what main passed.
        box(main).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        // When search is opened this way, the scan entry must stay hidden.
        assertFalse("no scanning behind the icon", search.findViewById(R.id.input_scan_enter).isShown());
        assertEquals(Arrays.asList("dress", "jeans", "coat", "sneakers", "bag"), items(R.id.popup_hot_list_view, search));

        // Typing without submitting (false) asks for suggestions. Because they come back
        // asynchronously, waitFor polls until exactly one row is there.
        box(search).setQuery("dre", false);
        waitFor(() -> items(R.id.category_search_list_view, search).size() == 1);
        assertEquals("floral wrap dress", items(R.id.category_search_list_view, search).get(0));
        ((ListView) search.findViewById(R.id.category_search_list_view)).getChildAt(0)
                .findViewById(R.id.popup_key_word).performClick();
        waitFor(search::isFinishing);

        // Robolectric does not pass results between activities by itself, so the search screen's
        // result code and intent are handed to main by hand. Main must then open the results
        // screen carrying the chosen keyword.
        shadowOf(main).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        SearchResultActivity results = open(SearchResultActivity.class);
        assertEquals("floral wrap dress", results.getIntent().getStringExtra("SEARCH_KEYWORD"));
        // Waits for three goods in the recycler, then checks their ids in order and the screen
        // title.
        waitFor(() -> goodsList(results.getWindow().getDecorView()).getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("1001", "1002", "1003"), goodsIds(results));
        assertEquals("Search results", ((TextView) results.findViewById(R.id.tv_top_bar_title)).getText().toString());
    }

    /** Typed with a capital, as keyboards start it, the suggestion still shows and searches. */
    @Test
    public void aSuggestionInAnotherCaseShowsAndSearches() throws Exception {
        // "Dre" with a capital must still match the lower-case suggestion. The wait needs the list
        // to equal exactly that one row, so an extra row does not satisfy it.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        box(search).setQuery("Dre", false);
        waitFor(() -> items(R.id.category_search_list_view, search).equals(Arrays.asList("floral wrap dress")));
        ((ListView) search.findViewById(R.id.category_search_list_view)).getChildAt(0)
                .findViewById(R.id.popup_key_word).performClick();
        waitFor(search::isFinishing);
    }

    @Test
    public void historyKeepsTheNewestFiveAndClears() throws Exception {
        // Traces seven searches with "bag" twice: coat, bag, jeans, scarf, shoes, dress, bag.
        // Newest first without repeats this gives bag, dress, shoes, scarf, jeans, coat, and
        // keeping five drops coat. Each submitted search must also finish its screen.
        for (String q : new String[]{"coat", "bag", "jeans", "scarf", "shoes", "dress", "bag"}) {
            assertTrue(search(q).isFinishing());
            Thread.sleep(5);
        }
        // A new search screen reads the stored history when it is created.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(Arrays.asList("bag", "dress", "shoes", "scarf", "jeans"), items(R.id.popup_history_list_view, search));

        // Clearing must empty the list and hide its title with INVISIBLE, so the title's space is
        // kept. The history provider itself must hold no rows, not just the view.
        search.findViewById(R.id.popup_clear_history).performClick();
        assertEquals(0, items(R.id.popup_history_list_view, search).size());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.popup_history_title).getVisibility());
        Cursor rows = search.getContentResolver().query(SearchHistoryUri.CONTENT_URI, null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void anEmptyQueryOrBoxChangesNothing() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The listener is read by reflection from the mOnQueryChangeListener field, so an empty
        // submit reaches the app's handler directly. An empty query must neither finish the screen
        // nor add a history row.
        SearchView.OnQueryTextListener listener = ReflectionHelpers.getField(box(search), "mOnQueryChangeListener");
        listener.onQueryTextSubmit("");
        assertFalse(search.isFinishing());
        assertEquals(0, items(R.id.popup_history_list_view, search).size());

        // clearing the box brings the hints back over the suggestions
        box(search).setQuery("jea", false);
        // Waits until typing has shown the tips container, so that clearing afterwards is a real
        // switch from suggestions back to hints.
        waitFor(() -> search.findViewById(R.id.popup_tips_container).getVisibility() == View.VISIBLE);
        box(search).setQuery("", false);
        assertEquals(View.VISIBLE, search.findViewById(R.id.popup_hint_container).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.popup_tips_container).getVisibility());
        assertEquals(0, items(R.id.category_search_list_view, search).size());
    }

    @Test
    public void aBarCodeFromTheScannerAppComesBack() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Registers one activity as the answer to the scan intent with the default category. This
        // lets initiateScan start it directly instead of offering to install a scanner app.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(search.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        new IntentIntegrator(search).initiateScan();
        ShadowActivity.IntentForResult scan = shadowOf(search).getNextStartedActivityForResult();
        // The request code must be the integrator's own, so that the result is routed to its
        // parser.
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);

        // The result carries the scanned contents and format extras. The app must log them under
        // tag "TAG" joined by "==" and must keep the search screen open.
        shadowOf(search).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        assertTrue(ShadowLog.getLogsForTag("TAG").stream()
                .anyMatch(l -> l.msg.equals("Parsing bar code reader result: 4006381333931==EAN_13")));
        assertFalse(search.isFinishing());
    }

    @Test
    public void searchResultsSortWhereEnabledAndNoMatch() throws Exception {
        // The SORT_ENABLED extra allows sorting, and this keyword yields three goods.
        Intent dress = new Intent().putExtra("SEARCH_KEYWORD", "dress").putExtra("SORT_ENABLED", true);
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, dress).setup().get();
        waitFor(() -> goodsIds(results).size() == 3);
        // Tapping the sort icon opens a dialog. Choosing high to low and confirming changes the
        // order from 1001, 1002, 1003 to 1003, 1001, 1002.
        results.findViewById(R.id.iv_top_bar_sort).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_high_to_low).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> goodsIds(results).get(0).equals("1003"));
        assertEquals(Arrays.asList("1003", "1001", "1002"), goodsIds(results));
        results.findViewById(R.id.iv_top_bar_sort).performClick(); // opens again on the chosen order
        idle();
        // In the reopened dialog the chosen order carries a right-hand compound drawable, which is
        // index 2 of getCompoundDrawables.
        assertNotNull(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_high_to_low)).getCompoundDrawables()[2]);

        // A keyword with no matches shows the empty-result text and hides the sort icon, even
        // though sorting was enabled.
        SearchResultActivity none = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("SEARCH_KEYWORD", "zzz").putExtra("SORT_ENABLED", true)).setup().get();
        waitFor(() -> AppHost.texts(none.getWindow().getDecorView()).contains("No products match your search. Try other words."));
        assertEquals(View.GONE, none.findViewById(R.id.iv_top_bar_sort).getVisibility());
    }
}
