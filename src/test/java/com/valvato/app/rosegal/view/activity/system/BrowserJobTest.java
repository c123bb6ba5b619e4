package com.valvato.app.rosegal.view.activity.system;

import static com.valvato.app.rosegal.view.activity.account.AccountFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.activity.account.LoginActivity;
import com.valvato.app.rosegal.view.activity.product.GoodsDetailActivity;
import com.valvato.app.rosegal.view.dialog.ShareDialogFragment;

import host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserJobTest {

    /**
     * The page sits on the stub server's host, and later checks compare it with a page on a
     * different host.
     */
    private static final String PAGE = "https://app.shop.example/temp/default/articles/about.html";

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    /** The page asks the app for something: the URL its link or script navigates to. */
    private static String navigate(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        String before = shadowOf(web).getLastLoadedUrl();
        // True means the app handled the URL itself instead of letting the WebView load it.
        boolean handled = client.shouldOverrideUrlLoading(web, url);
        idle();
        String after = shadowOf(web).getLastLoadedUrl();
        // The isApp call is handled and loads "javascript:onApp('true')", so that URL is returned;
        // a handled call that loads nothing leaves the last URL as it was and gives "".
        return handled ? (after.equals(before) ? "" : after) : "(WebView loads it)";
    }

    @Test
    public void aDeepLinkedPageAndItsScriptBridge() throws Exception {
        // The page URL and the title both travel as query parameters of the app's deep link.
        Activity front = AppHost.launch("rosewholesale://embedPage?pageUrl=" + PAGE + "&title=About%20Us", 8_000);
        assertTrue(front.getClass().getName(), front instanceof BrowserActivity);
        BrowserActivity browser = (BrowserActivity) front;
        assertEquals("About Us", ((TextView) browser.findViewById(R.id.top_bar_module_name_text_view)).getText().toString());
        WebView web = (WebView) browser.findViewById(R.id.progress_WebView);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        // The callback name is given as "onApp()", and the answer calls onApp with the string
        // 'true'.
        assertEquals("javascript:onApp('true')", navigate(web, "webaction://isApp?callback=onApp()"));
        TypedValue bar = new TypedValue();
        browser.getTheme().resolveAttribute(android.R.attr.actionBarSize, bar, true);
        // The expected value is the screen height minus the theme's action bar size in pixels, so
        // a 1920-pixel screen with a 168-pixel bar expects "javascript:fit('1752')".
        int height = browser.getResources().getDisplayMetrics().heightPixels
                - TypedValue.complexToDimensionPixelSize(bar.data, browser.getResources().getDisplayMetrics());
        assertEquals("javascript:fit('" + height + "')", navigate(web, "webaction://getScreenHeight?callback=fit"));
        // An ordinary link on the same site isn't overridden, so navigate returns its marker text.
        assertEquals("(WebView loads it)", navigate(web, "https://app.shop.example/temp/default/articles/term.html"));

        // A javascript: call leaves a real WebView on its page; the shadow takes it as the address.
        web.loadUrl(PAGE);
        // Without isAlert and with no user signed in, login answers nothing and opens no login
        // screen.
        assertEquals("", navigate(web, "webaction://login?callback=who"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // With isAlert=1 the call opens the login screen, which is picked up on the next line.
        assertEquals("", navigate(web, "webaction://login?callback=who&isAlert=1"));
        LoginActivity cancelled = open(LoginActivity.class);
        cancelled.finish();
        // The login screen is finished without signing in before control returns to the browser,
        // so the callback must not get a user ID.
        returnTo(browser, cancelled);
        assertFalse("a login that didn't happen isn't passed on", shadowOf(web).getLastLoadedUrl().startsWith("javascript:who("));
        assertEquals("", navigate(web, "webaction://login?callback=who&isAlert=1"));
        LoginActivity login = open(LoginActivity.class);
        signIn(login);
        returnTo(browser, login);
        // After a real sign-in the pending callback receives the user ID as soon as control
        // returns to the browser.
        assertEquals("javascript:who('1')", shadowOf(web).getLastLoadedUrl());
        web.loadUrl(PAGE);
        // With a user signed in, login answers at once without opening the login screen.
        assertEquals("javascript:again('1')", navigate(web, "webaction://login?callback=again"));
        web.loadUrl("https://elsewhere.example/page.html");
        // Once the WebView shows a page on another host, the same login call gets no answer.
        assertEquals("a page of another site gets no user ID", "", navigate(web, "webaction://login?callback=who"));

        navigate(web, "webaction://sharing?shareUrl=" + PAGE + "&shareTitle=About&shareContent=Read%20this&callback=shared");
        // The share dialog is added to the web fragment's child fragment manager, and the test
        // expects it to be the first fragment there.
        Fragment share = browser.getWebFragment().getChildFragmentManager().getFragments().get(0);
        assertTrue(share.getClass().getName(), share instanceof ShareDialogFragment);

        // An app deep link followed from the page starts the product screen, with the goods ID
        // passed as an extra.
        navigate(web, "rosewholesale://product?goods_id=1001");
        Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1001", product.getStringExtra("goods_id"));
    }

    @Test
    public void aNewIntentLoadsItsUrlAndABlankOneKeepsThePage() throws Exception {
        // WEB_VIEW_URL and WEB_VIEW_TITLE are the extras the activity reads its start page and
        // title from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("WEB_VIEW_URL", PAGE).putExtra("WEB_VIEW_TITLE", "Info");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.progress_WebView);
        String terms = "https://app.shop.example/temp/default/articles/term.html";
        browser.onNewIntent(new Intent().putExtra("WEB_VIEW_URL", terms));
        assertEquals(terms, shadowOf(web).getLastLoadedUrl());
        // A URL made only of a space is treated as blank, so the terms page stays loaded.
        browser.onNewIntent(new Intent().putExtra("WEB_VIEW_URL", " "));
        assertEquals(terms, shadowOf(web).getLastLoadedUrl());
    }
}
