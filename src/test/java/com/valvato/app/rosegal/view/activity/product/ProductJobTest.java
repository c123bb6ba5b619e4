/*
 * Drives the product page and the screens it opens against the local shop server: opening by home
 * list or by id, the cart, favourites, sharing and reviews. Before each test, markTheLog stores
 * the server log length. count reads only the log after that mark, so each test can assert exact
 * request totals. Robolectric only records activity starts, so started screens are picked up
 * through open or nextStarted. The helpers at the end find views by tag, exact text or list row,
 * and read the cart through its content provider.
 */
package com.valvato.app.rosegal.view.activity.product;

import static org.junit.Assert.*;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.idle;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.open;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.serverLog;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.signIn;
import static com.valvato.app.rosegal.view.activity.account.AccountFlow.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.bean.community.BeanBuyershow;
import com.valvato.app.rosegal.bean.system.ExchangeBean;
import com.valvato.app.rosegal.db.CartUri;
import com.valvato.app.rosegal.presenter.SystemPresenter;
import com.valvato.app.rosegal.view.activity.account.LoginActivity;
import com.valvato.app.rosegal.view.activity.community.ReviewDetailsActivity;
import com.valvato.app.rosegal.view.activity.system.MainActivity;
import com.valvato.app.rosegal.view.dialog.ShareDialogFragment;
import com.valvato.app.rosegal.view.fragments.product.BuyerShowFragment;
import com.valvato.app.rosegal.view.fragments.product.ProductReviewsFragment;
import com.valvato.app.rosegal.view.widget.listview.XListView;

import host.AppHost;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The product page and what starts from it: add to cart, favourites, share, reviews. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobTest {

    /**
     * Offset into the server log where the current test began. It is static because count is
     * static. reviewsComeInPagesOfTwenty sets it to 0 when it starts a server with a fresh log.
     */
    private static int mark;

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void markTheLog() {
        // Runs before every test, so counts exclude requests from earlier tests that share the
        // same server.
        mark = serverLog().length();
    }

    // ---- 1. product page

    @Test
    public void productPageFromTheHomeListWithItsPicturesAndZoom() throws Exception {
        MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
        // Opened from the home list, the page gets the list's goods bean, so no
        // get_multiple_goods_info request is needed, as asserted at the end.
        GoodsDetailActivity page = openFirstHomeItem(main);

        List<String> texts = AppHost.texts(page.getWindow().getDecorView());
        for (String shown : new String[]{"Floral Wrap Dress", "$24.99", "$39.99", "Ships within 24 hours",
                "Save an EXTRA $2.00 just for using the App", "Color: Red", "Blue", "Size: S", "M", "Polyester"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        ViewPager pager = page.findViewById(R.id.goods_detail_picture_view_pager);
        assertEquals("the list's picture and the 3 of get_goods_info_to_app", 4, pager.getAdapter().getCount());
        WebView chart = page.findViewById(R.id.goods_info_web_view);
        assertEquals("file:///android_asset/sizeChart.html", shadowOf(chart).getLastLoadedUrl());
        // Reads the asset to confirm it contains the callback URL that the WebViewClient
        // intercepts and the function that the app calls into.
        try (InputStream in = page.getAssets().open("sizeChart.html")) {
            String html = new String(in.readAllBytes(), "UTF-8");
            assertTrue(html.contains("act://note?info=loadingfinished") && html.contains("function applyContent(json)"));
        }
        // Simulates the page's load-finished callback. The client answers by loading a javascript:
        // URL that passes the size data to applyContent.
        shadowOf(chart).getWebViewClient().shouldOverrideUrlLoading(chart, "act://note?info=loadingfinished");
        String applied = shadowOf(chart).getLastLoadedUrl();
        // The JSON sits single-quoted inside the call, so only its start and one sizeConvert entry
        // are checked instead of the full text.
        assertTrue(applied, applied.startsWith("javascript:applyContent('{\"newChart\":[{\"size\":\"S\"")
                && applied.contains("\"sizeConvert\":[{\"size\":\"S\",\"US\":\"4\""));
        pager.findViewById(R.id.goods_picture_iv).performClick();
        DetailedImageActivity zoom = open(DetailedImageActivity.class);
        ViewPager zoomPager = zoom.findViewById(R.id.detail_picture_pager);
        assertEquals(4, zoomPager.getAdapter().getCount());
        // Both counts start from the mark, so they cover this test's requests only.
        assertEquals(1, count("get_goods_info_to_app"));
        assertEquals("the list's bean is shown at once", 0, count("get_multiple_goods_info"));
    }

    @Test
    public void productPageByIdInTheChosenCurrencyItsSizesAndSizeTable() throws Exception {
        // The exchange is saved before the page is built, so prices render in euros from the first
        // draw.
        new SystemPresenter().saveExchange(new ExchangeBean("€", 0.92, "EUR"));
        GoodsDetailActivity page = openById("1006");
        assertTrue(texts(page).contains("€27.51"));
        assertEquals(1, count("get_multiple_goods_info"));
        ViewPager pager = page.findViewById(R.id.goods_detail_picture_view_pager);
        waitFor(() -> pager.getAdapter().getCount() == 4);
        assertEquals("no pictures in get_goods_info_to_app: the description's images", 1, count("get_goods_info"));

        page.findViewById(R.id.goods_info_size_radio_button).performClick();
        View table = page.findViewById(R.id.goods_info_web_view);
        assertEquals(View.VISIBLE, table.getVisibility());
        // A synthetic ACTION_UP at (10, 10) is dispatched to the table instead of performClick. It
        // must open TypicalSizeDetailActivity with the table's HTML.
        long now = SystemClock.uptimeMillis();
        table.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        TypicalSizeDetailActivity sizes = open(TypicalSizeDetailActivity.class);
        String html = sizes.getIntent().getStringExtra("typical_html");
        assertTrue(html, html.startsWith("<table>") && html.contains("<td>28</td>") && html.contains("<td>30</td>"));

        click(textView(page, "30"));
        // The wait needs both a second get_goods_info_to_app and the new size label, so the page
        // has fully switched before the counts are read.
        waitFor(() -> count("get_goods_info_to_app") == 2 && texts(page).contains("Size: 30"));
        assertEquals("a size is another goods id, fetched again", 2, count("get_multiple_goods_info"));
    }

    @Test
    public void outOfStockGoodsCantBeAddedAndAnUnknownIdFails() throws Exception {
        GoodsDetailActivity soldOut = openById("1003");
        Button add = soldOut.findViewById(R.id.add_to_cart_button);
        assertFalse(add.isEnabled());
        assertEquals("Out of Stock", add.getText().toString());
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.goods_out_of_stock).getVisibility());

        // An id the server does not know. The page must report the failure with a toast and stay
        // open.
        Activity unknown = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("goods_id", "9999")).setup().get();
        waitFor(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
        // One by-id fetch each for 1003 and 9999, while only 1003 went on to fetch its info.
        assertEquals(2, count("get_multiple_goods_info"));
        assertEquals(1, count("get_goods_info_to_app"));
        assertFalse(unknown.isFinishing());
    }

    // ---- 2. add to cart

    @Test
    public void addToCartAsGuestUpdatesTheBadgesAndGoToCartOpensTheCartTab() throws Exception {
        MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
        GoodsDetailActivity page = openFirstHomeItem(main);
        page.findViewById(R.id.add_to_cart_button).performClick();
        // The cart is read through its content provider. The second add raises qty to 2 on the
        // same row instead of adding a row.
        waitFor(() -> Arrays.asList("1").equals(cartRows("qty")));
        page.findViewById(R.id.add_to_cart_button).performClick();
        waitFor(() -> Arrays.asList("2").equals(cartRows("qty")));
        // badge returns null while the view is hidden, so these waits also cover the badge
        // becoming visible on both screens.
        waitFor(() -> "1".equals(badge(page)));
        waitFor(() -> "1".equals(badge(main)));
        // Read from the single row, with column values in the order asked for.
        assertEquals(Arrays.asList("1001", "0", "Red", "S", "1", "24.99"),
                cartRows("goods_id", "user_id", "color", "size", "status", "shop_price"));

        page.findViewById(R.id.show_buttom_image_view).performClick();
        idle();
        // Going to the cart starts MainActivity, and the main screen that already exists must now
        // have its cart tab selected.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.findViewById(R.id.main_tab_cart_layout).isSelected());
    }

    // ---- 3. favourites

    @Test
    public void favouriteAsksForLoginFirstThenAddsAndRemoves() throws Exception {
        GoodsDetailActivity page = openById("1001");
        View heart = page.findViewById(R.id.favorite_image_view);
        heart.performClick();
        // Tapping the heart while logged out opens login first.
        LoginActivity login = open(LoginActivity.class);
        Thread.sleep(1_100);
        signIn(login);
        // The two activities were built separately, so login's result code and intent are handed
        // to the page through receiveResult. The page then sends the favourite.
        shadowOf(page).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The heart's tag holds 1 once the goods is a favourite and 0 after removal.
        waitFor(() -> Integer.valueOf(1).equals(heart.getTag()));
        assertEquals(1, count("add_myFavorites_app"));

        // More than a second of real time passes before the next tap, while the two taps that
        // follow come back to back. Only one removal may reach the server.
        Thread.sleep(1_100);
        heart.performClick();
        heart.performClick();
        waitFor(() -> Integer.valueOf(0).equals(heart.getTag()));
        assertEquals("the second, rapid tap is ignored", 1, count("delete_myFavorites_app"));
    }

    // ---- 4. share

    @Test
    public void shareCopiesTheLinkHandsTheImageToTwitterAndFallsBackForTheOthers() throws Exception {
        GoodsDetailActivity page = openById("1001");
        // Each share call opens the dialog fresh and taps one target in it.
        share(page, R.id.tv_clipboard);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://m.shop.example/cheapest/floral-print-short-sleeve-wrap-1001.html",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());

        share(page, R.id.tv_printerest);
        // No such app is registered, so the tap starts the store page for it instead.
        assertEquals("https://play.google.com/store/apps/details?id=com.pinterest", nextStarted().getDataString());
        share(page, R.id.tv_facebook);
        assertNull("the Facebook stand-in can't show its dialog", nextStarted());

        // Registers an activity that accepts ACTION_SEND of images, so the share can resolve to
        // that composer.
        ComponentName composer = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity");
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(composer);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(composer, send);
        share(page, R.id.tv_twitter);
        // peek waits without consuming the intent, so nextStarted still returns it below.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent tweet = nextStarted();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals(composer, tweet.getComponent());
        Uri image = tweet.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream extra points to a file on disk that holds the downloaded picture.
        assertTrue("the downloaded picture", new File(image.getPath()).length() > 0);
    }

    @Test
    public void shareDialogFragmentCopiesItsContentAndFallsBackWhenPinterestCantPin() throws Exception {
        GoodsDetailActivity page = openById("1001");
        // This time an activity is registered for that package, so the dialog tries to pin instead
        // of opening the store page.
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.pinterest", "com.pinterest.Main"));
        ShareDialogFragment.ShareDialogBuilder builder = ShareDialogFragment.createBuilder(page, page.getSupportFragmentManager());
        // An empty copy content makes the clipboard fall back to the URL.
        builder.setUrl("https://app.shop.example/promo.html").setCopyContent("").setTitle("Promo").show();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clears earlier toasts, so the null check below reflects only these two taps.
        ShadowToast.reset();
        dialog.findViewById(R.id.tv_printerest).performClick();
        dialog.findViewById(R.id.tv_facebook).performClick();
        idle();
        assertNull("the pin didn't complete: no toast", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // The dialog stays open after both targets fail and closes only once something is copied.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_clipboard).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("blank copy content: the URL", "https://app.shop.example/promo.html",
                clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
        assertFalse(dialog.isShowing());
    }

    // ---- 5. reviews

    @Test
    public void reviewsLikeAndPhotosLikedAgainInTheViewer() throws Exception {
        GoodsDetailActivity page = openById("1001");
        page.findViewById(R.id.goods_review_image_view).performClick();
        waitFor(() -> texts(page).contains("Light and comfortable for summer."));
        assertTrue("seeded two days back", texts(page).contains("Wrote 2 days ago"));
        // The tap goes to the whole list row, which opens the buyer-show fragment over the review
        // list.
        click(row(textView(page, "Fits true to size and the colour is bright.")));
        BuyerShowFragment show = (BuyerShowFragment) page.getSupportFragmentManager().findFragmentByTag("buyer_show_fragment");
        assertTrue(AppHost.texts(show.getView()).contains("Wrote 2 days ago"));
        TextView likes = show.getView().findViewById(R.id.posts_liked_num_textview);
        assertEquals("3", likes.getText().toString());
        assertEquals("drawn over the review list: opaque", PixelFormat.OPAQUE, show.getView().getBackground().getOpacity());

        // The first like while logged out opens login and sends nothing. The second like, after
        // sign-in, raises 3 to 4.
        click(show.getView().findViewById(R.id.liked_linearlayout));
        signIn(open(LoginActivity.class));
        assertEquals("logged out, nothing was sent", 0, count("do_like"));
        click(show.getView().findViewById(R.id.liked_linearlayout));
        waitFor(() -> "4".equals(likes.getText().toString()));

        AdapterView<?> gallery = show.getView().findViewById(R.id.posts_gallery);
        // Position 1 is the second picture. The viewer receives both image URLs, not just the
        // tapped one.
        gallery.performItemClick(null, 1, 1);
        PictureBrowseActivity viewer = open(PictureBrowseActivity.class);
        assertEquals(2, viewer.getIntent().getStringArrayExtra("images").length);
        // A like in the viewer toggles the one already given, so both the viewer and the fragment
        // go back to 3.
        viewer.findViewById(R.id.goods_like).performClick();
        waitFor(() -> "3".equals(((TextView) viewer.findViewById(R.id.goods_like_num)).getText().toString()));
        waitFor(() -> "3".equals(likes.getText().toString()));

        // Review id "0" matches nothing on the server, so the like is refused with a toast.
        PictureBrowseActivity gone = Robolectric.buildActivity(PictureBrowseActivity.class, new Intent()
                .putExtra("images", new String[]{"x"}).putExtra("is_like", "0").putExtra("review_id", "0")).setup().get();
        gone.findViewById(R.id.goods_like).performClick();
        waitFor(() -> "This review does not exist.".equals(ShadowToast.getTextOfLatestToast()));
        // Three do_like requests in all: the like, the unlike in the viewer and the refused one.
        assertEquals(3, count("do_like"));
    }

    @Test
    public void reviewsComeInPagesOfTwenty() throws Exception {
        // 22 reviews of goods 1008, spliced ahead of the seed's own. Review i is i days old and
        // has its own nickname and content.
        StringBuilder many = new StringBuilder("\"reviews\": [");
        for (int i = 1; i <= 22; i++) {
            many.append("{\"goods_id\": \"1008\", \"nickname\": \"R").append(i).append("\", \"subject\": \"s\", \"content\": \"Review ")
                    .append(i).append("\", \"days\": ").append(i).append("},");
        }
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/shopserver/data.json")));
        Files.write(Paths.get("target/many-reviews.json"), data.replace("\"reviews\": [", many).getBytes());
        AppHost.startServer("target/many-reviews.json");
        mark = 0; // a new server, a new log
        try {
            GoodsDetailActivity page = openById("1008");
            click(page.findViewById(R.id.goods_review_image_view));
            ProductReviewsFragment reviews = (ProductReviewsFragment) page.getSupportFragmentManager().findFragmentByTag("GoodsReviewsFragment");
            ListView list = reviews.getView().findViewById(R.id.review_listviedw);
            // The adapter counts one entry more than the reviews loaded, which is why every
            // expected count is written as reviews + 1.
            waitFor(() -> list.getAdapter().getCount() == 20 + 1);
            ((XListView) list).getmFooterView().performClick();
            waitFor(() -> list.getAdapter().getCount() == 22 + 1);
            ((XListView) list).getmFooterView().performClick();
            // The third request returns nothing, and the 22 rows already loaded must stay.
            waitFor(() -> count("get_goods_review") == 3);
            idle();
            assertEquals("the empty third page keeps the rows", 22 + 1, list.getAdapter().getCount());
        } finally {
            // In finally, so the default data comes back for later tests even when this test
            // fails.
            AppHost.startServer();
        }
    }

    @Test
    public void aLikeInThePhotoViewerReachesTheReviewDetailsOfThatShow() throws Exception {
        // Signs in first so the details' likes reach the server.
        signIn(Robolectric.buildActivity(LoginActivity.class).setup().get());
        BeanBuyershow bean = new BeanBuyershow();
        // The id is read from the app, because the server assigns it.
        bean.setReviewId(newestReviewOfTheDress());
        bean.setReviewLikeNum("3");
        ReviewDetailsActivity details = Robolectric.buildActivity(ReviewDetailsActivity.class,
                new Intent().putExtra("BUYER_SHOW_BEAN", bean)).setup().get();
        TextView likes = details.findViewById(R.id.posts_liked_num_textview);
        // The like count starts from the bean. The wait also covers the details fetch, after which
        // the count must still be 3.
        waitFor(() -> count("get_show_detail") == 1 && "3".equals(likes.getText().toString()));
        assertTrue(AppHost.texts(details.getWindow().getDecorView()).contains("Wrote 2 days ago"));
        AdapterView<?> gallery = details.findViewById(R.id.posts_gallery);
        waitFor(() -> gallery.getAdapter() != null);
        gallery.performItemClick(null, 0, 0);
        PictureBrowseActivity viewer = open(PictureBrowseActivity.class);
        viewer.findViewById(R.id.goods_like).performClick();
        waitFor(() -> count("set_show_like") == 1 && "4".equals(likes.getText().toString()));
        details.findViewById(R.id.liked_linearlayout).performClick(); // the heart on the details unlikes it again
        waitFor(() -> count("set_show_like") == 2 && "3".equals(likes.getText().toString()));
    }

    // ---- steps

    private static GoodsDetailActivity openFirstHomeItem(MainActivity main) throws Exception {
        // The first view in depth-first order that carries the grid item's click tag, which is the
        // first home list item.
        withTag(main.getWindow().getDecorView(), R.id.grid_view_item_click_tag_key).performClick();
        GoodsDetailActivity page = open(GoodsDetailActivity.class);
        // The page counts as loaded once the text "Material" is shown.
        waitFor(() -> texts(page).contains("Material"));
        return page;
    }

    private static GoodsDetailActivity openById(String goodsId) throws Exception {
        GoodsDetailActivity page = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("goods_id", goodsId)).setup().get();
        waitFor(() -> texts(page).contains("Material"));
        return page;
    }

    /**
     * Idles after each tap so the dialog appears and the target's work gets posted.
     */
    private static void share(GoodsDetailActivity page, int target) {
        page.findViewById(R.id.goods_share_image_view).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
        idle();
    }

    /** The id the server gave the dress's newest review, read as the review list reads it. */
    private static String newestReviewOfTheDress() throws Exception {
        GoodsDetailActivity page = openById("1001");
        page.findViewById(R.id.goods_review_image_view).performClick();
        waitFor(() -> texts(page).contains("Light and comfortable for summer."));
        click(row(textView(page, "Fits true to size and the colour is bright.")));
        BuyerShowFragment show = (BuyerShowFragment) page.getSupportFragmentManager().findFragmentByTag("buyer_show_fragment");
        // The review id that the list handed to the fragment as an argument.
        return show.getArguments().getString("review_id");
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The values of every cart row, row after row. */
    private static List<String> cartRows(String... columns) {
        // Values come row after row in the provider's order. For columns (goods_id, qty) and two
        // rows, the result is [g1, q1, g2, q2].
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CartUri.CONTENT_URI,
                columns, null, null, null)) {
            List<String> values = new ArrayList<>();
            while (c.moveToNext()) {
                for (int i = 0; i < columns.length; i++) {
                    values.add(c.getString(i));
                }
            }
            return values;
        }
    }

    private static String badge(Activity activity) {
        TextView badge = activity.findViewById(R.id.unread_cart_count_text_view);
        // Returns null while the badge is hidden, so waiting for a count also waits for it to be
        // shown.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private static List<String> texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    private static View withTag(View view, int key) {
        // Depth-first, so the first tagged view in child order is returned, or null when none is
        // found.
        if (view.getTag(key) != null) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withTag(((ViewGroup) view).getChildAt(i), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View textView(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText also returns views whose text only contains the string, so only a
        // shown view with exactly that text is taken.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && ((TextView) v).getText().toString().equals(text)) {
                return v;
            }
        }
        throw new AssertionError("no shown text " + text);
    }

    private static View row(View view) {
        // Climbs parents until the view whose parent is a ListView, which is the row that list
        // taps go to.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void click(View view) {
        // Idles after the tap so work the click posted has run before the caller asserts.
        view.performClick();
        idle();
    }

    /** How often the server got these m_actions since the test began. */
    private static int count(String... actions) {
        int n = 0;
        for (String line : serverLog().substring(mark).split("\n")) {
            for (String action : actions) {
                // An action counts only as a whole parameter value, followed by & or at the line's
                // end. For example, "m_action=do_like&id=3" counts for do_like, but
                // "m_action=do_liked" does not.
                if (line.contains("m_action=" + action + "&") || line.endsWith("m_action=" + action)) {
                    n++;
                }
            }
        }
        return n;
    }
}
