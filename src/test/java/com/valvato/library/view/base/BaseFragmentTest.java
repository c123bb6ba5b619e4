/*
 * Checks BaseFragment's loading spinner. showLoading puts one dialog fragment, tagged
 * "loading_dialog", in the child fragment manager; a second show adds nothing, and one hide
 * removes it. A show that comes while the host is stopped, after its state has been saved, still
 * ends with the spinner present once the host resumes. Page is the smallest concrete BaseFragment,
 * borrowing an existing layout.
 */
package com.valvato.library.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.valvato.app.rosegal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    public static class Page extends BaseFragment {
        @Override
        protected String getLogTag() {
            // Tag the base class asks for in its logging.
            return "Page";
        }

        @Override
        public int getLayoutId() {
            // Any existing layout serves here, since the tests only need the fragment to inflate.
            return R.layout.fragment_about;
        }
    }

    /** Two requests start before the first answer: one spinner, gone at the next hide, back at the next request. */
    @Test
    public void loadingShownTwiceIsOneDialogThatOneHideCloses() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Page page = new Page();
        // commitNow attaches the fragment synchronously, so its child fragment manager is ready
        // before showLoading.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        page.showLoading();
        page.showLoading();
        // Idling runs the posted fragment transactions before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // The child manager holds a single fragment, so both shows produced the same spinner.
        assertEquals(1, page.getChildFragmentManager().getFragments().size());

        page.hideLoading();
        shadowOf(Looper.getMainLooper()).idle();
        // After one hide, no fragment remains under the spinner's tag.
        assertNull(page.getChildFragmentManager().findFragmentByTag("loading_dialog"));

        page.showLoading();
        shadowOf(Looper.getMainLooper()).idle();
        // A show after the hide brings exactly one spinner back.
        assertEquals(1, page.getChildFragmentManager().getFragments().size());
    }

    /** A request that starts while the screen is stopped shows its spinner once the screen is back. */
    @Test
    public void loadingAskedForWhileStoppedShowsOnReturn() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        Page page = new Page();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The state is saved after stop, which is the point at which fragment transactions would
        // lose state.
        host.pause().stop().saveInstanceState(new Bundle());

        // The spinner is asked for while the host is in that saved state.
        page.showLoading();
        shadowOf(Looper.getMainLooper()).idle();
        host.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After start and resume, the spinner is in the child manager.
        assertNotNull(page.getChildFragmentManager().findFragmentByTag("loading_dialog"));
    }
}
