/*
 * Exercises the category goods screen end to end on the CatalogueFlow server. It covers opening a
 * category from the main screen's category tab, sorting through a dialog, filtering on a separate
 * screen, loading further pages and switching currency. openCategory is the entry point of every
 * test and stores the main activity in main, which the currency test uses again to switch tabs.
 * Sort and filter results come back to the same GoodsByCategoryActivity, so each step waits for
 * goodsIds to change before asserting. Idling, opening started screens and reading the server log
 * come from AccountFlow.
 */
package com.valvato.app.rosegal.view.activity.product;

import static com.valvato.app.rosegal.view.activity.product.CatalogueFlow.*;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.idle;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.open;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.serverLog;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.settledLogLength;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.waitFor;
import static org.junit.Assert.*;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.app.rosegal.presenter.SystemPresenter;
import com.valvato.app.rosegal.util.ClickThrottle;
import com.valvato.app.rosegal.view.activity.system.MainActivity;
import com.valvato.library.recyclerview.adapter.BaseRecyclerAdapter;

import host.AppHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoodsByCategoryJobTest {

    /**
     * Women's own seed goods in the server's default order. The list shows them before the goods
     * of deeper categories.
     */
    private static final List<String> WOMEN = Arrays.asList("1001", "1002", "1003", "1004", "1005", "1006", "1007");

    /**
     * Only set by openCategory. JUnit creates a new instance for each test, so each test gets its
     * own value.
     */
    private MainActivity main;

    @BeforeClass
    public static void server() throws Exception {
        CatalogueFlow.startServer();
    }

    /** Starts the app, opens the categories tab and taps the given row of the second level (row 0 "All" is Women). */
    private GoodsByCategoryActivity openCategory(int row) throws Exception {
        main = (MainActivity) AppHost.launch(null, 8_000);
        main.findViewById(R.id.main_tab_category_layout).performClick();
        ListView second = (ListView) main.findViewById(R.id.second_level_categories_listview);
        // Rows exist only after the category data arrives, so the test waits for more children
        // than the row index before tapping.
        waitFor(() -> second.getChildCount() > row);
        second.getChildAt(row).performClick();
        // Row 1 leads to a further level, whose list is created only after the tap. The test waits
        // for that list to exist, then for its rows, then taps child 1.
        if (row == 1) {
            waitFor(() -> main.findViewById(R.id.next_level_categories_listview) != null);
            ListView next = (ListView) main.findViewById(R.id.next_level_categories_listview);
            waitFor(() -> next.getChildCount() > 1);
            next.getChildAt(1).performClick();
        }
        GoodsByCategoryActivity goods = open(GoodsByCategoryActivity.class);
        // Returns only once goods are shown, so every test starts from a filled list.
        waitFor(() -> goodsIds(goods).size() > 0);
        return goods;
    }

    /**
     * option is the id of a row in the sort dialog, and button is one of AlertDialog's button
     * constants. The idle after the tap lets the dialog appear; the idle after the button lets the
     * reload start.
     */
    private void sortBy(GoodsByCategoryActivity goods, int option, int button) {
        goods.findViewById(R.id.iv_top_bar_sort).performClick();
        idle();
        // Takes the most recent dialog Robolectric has seen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
        dialog.getButton(button).performClick();
        idle();
    }

    /** Each row on screen shows the price of the goods at its own adapter position; returns the positions shown. */
    private static List<Integer> rowsShowTheirGoods(RecyclerView list) {
        idle();
        // Rows are matched to adapter positions with getChildAdapterPosition instead of their
        // child index, because after scrolling the first child on screen is no longer position 0.
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) list.getAdapter();
        // The expected price text comes from the app's own formatPrice, so the check follows
        // whatever format the screen uses. A recycled row still showing an older goods would fail
        // it.
        SystemPresenter prices = new SystemPresenter();
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            shown.add(list.getChildAdapterPosition(row));
            GoodsBean bean = (GoodsBean) adapter.getItem(shown.get(i));
            List<String> texts = AppHost.texts(row);
            assertTrue(bean.getGoodsId() + " shows " + texts, texts.contains(prices.formatPrice(bean.getShopPrice())));
        }
        // An empty list would pass the loop without checking anything, so it is rejected here.
        assertFalse(shown.isEmpty());
        return shown;
    }

    private GoodsbyCatIdFilterActivity filter(GoodsByCategoryActivity goods) {
        goods.findViewById(R.id.iv_top_bar_filter).performClick();
        return open(GoodsbyCatIdFilterActivity.class);
    }

    /**
     * group and child index the filter's expandable list. For example, group 1, child 1 is Blue
     * under Color.
     */
    private static void pick(GoodsbyCatIdFilterActivity filter, int group, int child) {
        ExpandableListView list = (ExpandableListView) filter.findViewById(R.id.expandable_view);
        list.expandGroup(group);
        idle();
        // Converts the child to a flat list position, then to an index among the views on screen,
        // because getChildAt counts only the views laid out.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        idle();
    }

    @Test
    public void aCategorysGoodsOpenAProduct() throws Exception {
        GoodsByCategoryActivity goods = openCategory(0);
        assertEquals("Women", ((TextView) goods.findViewById(R.id.tv_top_bar_title)).getText().toString());
        // The first seven are Women's own goods. The eighth, 2100, is the first Maxi Dress two
        // levels down.
        assertEquals(WOMEN, goodsIds(goods).subList(0, 7));
        assertEquals("All lists the deeper goods too (Dresses > Maxi Dresses)", "2100", goodsIds(goods).get(7));
        assertTrue(AppHost.texts(goods.getWindow().getDecorView()).contains("$24.99"));

        // findViewHolderForAdapterPosition returns a holder only for a laid-out row. Position 2
        // holds goods 1003, which the detail screen must receive.
        goodsList(goods.getWindow().getDecorView()).findViewHolderForAdapterPosition(2).itemView.performClick();
        GoodsDetailActivity detail = open(GoodsDetailActivity.class);
        assertEquals("1003", ((GoodsBean) detail.getIntent().getParcelableExtra("goods_bean")).getGoodsId());
    }

    @Test
    public void sortThroughTheDialog() throws Exception {
        GoodsByCategoryActivity goods = openCategory(0);
        sortBy(goods, R.id.tv_low_to_high, AlertDialog.BUTTON_POSITIVE);
        // The wait covers the reload after the dialog closes. With low to high chosen, 1004 comes
        // first.
        waitFor(() -> goodsIds(goods).get(0).equals("1004"));
        assertEquals(Arrays.asList("1004", "1005", "1001", "1002", "1003", "1006", "1007", "2100"), goodsIds(goods).subList(0, 8));
        rowsShowTheirGoods(goodsList(goods.getWindow().getDecorView()));

        // cancel delivers nothing; the dialog opens again on the chosen order
        sortBy(goods, R.id.tv_high_to_low, AlertDialog.BUTTON_NEGATIVE);
        // Cancel leaves the low-to-high order in place.
        assertEquals("1004", goodsIds(goods).get(0));
        goods.findViewById(R.id.iv_top_bar_sort).performClick();
        idle();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // Index 2 of the compound drawables is the right-hand one, which marks the chosen order.
        assertNotNull(((TextView) again.findViewById(R.id.tv_low_to_high)).getCompoundDrawables()[2]);
        assertNull(((TextView) again.findViewById(R.id.tv_hot)).getCompoundDrawables()[2]);
    }

    @Test
    public void filterByAttributePriceAndFlags() throws Exception {
        GoodsByCategoryActivity goods = openCategory(0);
        GoodsbyCatIdFilterActivity filter = filter(goods);
        assertTrue(AppHost.texts(filter.getWindow().getDecorView()).containsAll(Arrays.asList("On sale", "Price", "Color", "Size")));
        pick(filter, 1, 1); // Color: Blue
        // Picking a child closes the filter screen at once and sends the choice back to the goods
        // screen, which reloads.
        assertTrue(filter.isFinishing());
        waitFor(() -> goodsIds(goods).size() == 3);
        assertEquals(Arrays.asList("1003", "1006", "1007"), goodsIds(goods));

        // a flag keeps the attribute chosen before: blue goods on sale
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
        filter(goods).findViewById(R.id.filter_on_sale).performClick();
        waitFor(() -> goodsIds(goods).size() == 2);
        assertEquals(Arrays.asList("1006", "1007"), goodsIds(goods));

        // "Clear" drops every filter; a price range ("Under $20.00", key 1) keeps the cheaper goods
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
        filter(goods).findViewById(R.id.searched_bar_filter_clear).performClick();
        // With every filter gone, the list is back to one full page of 20.
        waitFor(() -> goodsIds(goods).size() == 20);
        // Group 0, child 0 is the first price range.
        pick(filter(goods), 0, 0);
        waitFor(() -> goodsIds(goods).size() == 2);
        assertEquals(Arrays.asList("1004", "1005"), goodsIds(goods));

        // none of those is on sale: the list empties and says so
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
        filter(goods).findViewById(R.id.filter_on_sale).performClick();
        // No goods are both under $20.00 and on sale, so the list must empty and show its empty
        // text.
        waitFor(() -> goodsIds(goods).isEmpty());
        assertTrue(AppHost.texts(goods.getWindow().getDecorView()).contains("No data found"));
    }

    @Test
    public void morePagesLoadWhenTheListEnds() throws Exception {
        GoodsByCategoryActivity goods = openCategory(1); // Dresses, then Maxi Dresses: 22 goods
        // A page holds 20 goods, so 2 of the 22 are left for a second request.
        assertEquals(20, goodsIds(goods).size());
        // Marks the log length, so only requests made after the first page are counted.
        int logged = serverLog().length();
        RecyclerView list = goodsList(goods.getWindow().getDecorView());
        // the page's last rows come into view, short of the list's end, and their images load: nothing else redraws the list
        while (Collections.max(rowsShowTheirGoods(list)) < 19) {
            list.scrollBy(0, 50);
        }
        settledLogLength();
        // A scroll far past the end reaches the last row, which asks for the next page.
        list.scrollBy(0, 100_000);
        waitFor(() -> goodsIds(goods).size() == 22);
        list.scrollBy(0, 100_000); // the last page is shown, and asks no further
        // Real time in which an extra page request, if any were made, would reach the log before
        // it is counted.
        Thread.sleep(300);
        assertTrue(rowsShowTheirGoods(list).contains(21));
        // Split with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
        // matches. Exactly one means the second page was asked for once and the end asked for
        // nothing more.
        assertEquals(1, serverLog().substring(logged).split("get_goods_by_category", -1).length - 1);
    }

    @Test
    public void pricesFollowTheCurrencyChosenOnTheAccountTab() throws Exception {
        // Opening the category first sets main. The currency then changes on the main screen while
        // the goods screen stays alive behind it.
        GoodsByCategoryActivity goods = openCategory(0);
        main.findViewById(R.id.main_tab_account_layout).performClick();
        idle();
        main.findViewById(R.id.currency_layout).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // EUR
        idle();
        // The goods screen is not reopened, yet $24.99 must now read €22.99: 24.99 × 0.92 =
        // 22.9908, rounded to 22.99.
        assertTrue(AppHost.texts(goods.getWindow().getDecorView()).contains("€22.99"));
    }
}
