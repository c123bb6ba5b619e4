/*
 * Checks the order in which the base activity's onCreate calls its hooks. It uses the real
 * TypicalSizeDetailActivity, whose overrides record each step before passing it on. The expected
 * order is the layout first, then handleBundle, init and initView, each exactly once. The page's
 * WebView must then hold the HTML extra wrapped in a body.
 */
package com.valvato.library.view.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.activity.product.TypicalSizeDetailActivity;
import com.valvato.library.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseActivityTest.TestApp.class)
public class BaseActivityTest {

    public static class TestApp extends BaseApplication {
        public TestApp() {
            super("BaseActivityTest");
        }
    }

    /** The real page, with each step recorded as it is reached. */
    public static class RecordingPage extends TypicalSizeDetailActivity {
        /**
         * Step names in the order the hooks are reached.
         */
        final List<String> steps = new ArrayList<>();

        @Override
        public void setContentView(int layoutResID) {
            steps.add("layout");
            // super is called after recording, so the real layout is still inflated and the page's
            // later view lookups work.
            super.setContentView(layoutResID);
        }

        @Override
        public void handleBundle(Bundle bundle) {
            steps.add("handleBundle");
            super.handleBundle(bundle);
        }

        @Override
        public void init(Bundle bundle) {
            steps.add("init");
            super.init(bundle);
        }

        @Override
        public void initView(Bundle bundle) {
            steps.add("initView");
            super.initView(bundle);
        }
    }

    @Test
    public void onCreateSetsTheLayoutThenRunsEachHookOnceInOrder() {
        // The typical_html extra is the content the page is expected to show.
        Intent intent = new Intent().putExtra("typical_html", "<table></table>");
        // setup runs the activity through create, start and resume, so onCreate has finished by
        // the time steps are read.
        RecordingPage page = Robolectric.buildActivity(RecordingPage.class, intent).setup().get();

        // The exact list proves both the order and that no hook runs twice.
        assertEquals(Arrays.asList("layout", "handleBundle", "init", "initView"), page.steps);
        // The page's own init found its view in the layout and filled it.
        WebView webView = (WebView) page.findViewById(R.id.type_size_detail_webview);
        // The loaded data wraps the extra's HTML in body tags inside more markup, so only
        // containment is checked.
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("<body><table></table></body>"));
    }
}
