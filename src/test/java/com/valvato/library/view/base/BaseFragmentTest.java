package com.valvato.library.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.valvato.app.rosegal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    public static class Page extends BaseFragment {
        @Override
        protected String getLogTag() {
            return "Page";
        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_about;
        }
    }

    /** Two requests start before the first answer: one spinner, gone at the next hide, back at the next request. */
    @Test
    public void loadingShownTwiceIsOneDialogThatOneHideCloses() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Page page = new Page();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        page.showLoading();
        page.showLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.getChildFragmentManager().getFragments().size());

        page.hideLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getChildFragmentManager().findFragmentByTag("loading_dialog"));

        page.showLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.getChildFragmentManager().getFragments().size());
    }
}
