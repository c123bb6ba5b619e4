/*
 * Wraps fragment replacement, a circular-reveal animation and shared-element activity starts, so
 * callers need not branch on API level themselves. replaceFragment always commits with
 * commitAllowingStateLoss, so it does not throw after the activity has saved its state, though
 * such a transaction may not be restored. Lollipop (API 21) is the cut-off: below it, transition
 * names are skipped, the reveal returns false, and activities start without a scene animation.
 */
package com.valvato.app.rosegal.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

public class TransitionUtils {

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * This overload always adds the transaction to the back stack.
     */
    public static void replaceFragment(FragmentManager fragmentManager,
                                       int viewId, Fragment fragment, String tag,
                                       String backStackName) {
        replaceFragment(fragmentManager, viewId, fragment, tag, backStackName, true);
    }

    public static void replaceFragment(FragmentManager fragmentManager,
                                       int viewId, Fragment fragment, String tag,
                                       String backStackName, boolean addToBackStack) {

        // A blank tag means the fragment is added untagged. The fade transition is set on every
        // path except the tagged one that uses the back stack.
        if (com.valvato.library.util.StringUtils.isBlank(tag)) {
            if (addToBackStack) {
                if (com.valvato.library.util.StringUtils.isBlank(backStackName)) {
                    // With no back-stack name given, the fragment's simple class name becomes the
                    // entry name.
                    backStackName = fragment.getClass().getSimpleName();
                }
                fragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(viewId, fragment)
                        .addToBackStack(backStackName)
                        .commitAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(viewId, fragment)
                        .commitAllowingStateLoss();
            }
        } else {
            if (addToBackStack) {
                com.valvato.library.util.StringUtils.isBlank(backStackName);
                // The tagged variant pushes an unnamed back-stack entry, so it cannot be popped by
                // name.
                fragmentManager.beginTransaction()
                        .replace(viewId, fragment, tag)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(viewId, fragment, tag)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Returns true only after the animator has started. A null view, an API level below 21, or any
     * Throwable while building the animator gives false, and the listener is never called.
     */
    public static boolean startCircularReveal(View view, final AnimatorListenerAdapter listener) {
        if (view != null && Build.VERSION.SDK_INT >= 21) {
            try {
                // The centre is the midpoint of the view's left/right and top/bottom bounds, and
                // the radius grows from 0 to the view's width.
                int cx = (view.getLeft() + view.getRight()) / 2;
                int cy = (view.getTop() + view.getBottom()) / 2;
                int startRadius = 0;
                int endRadius = view.getWidth();
                Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, startRadius, endRadius);
                // Only onAnimationEnd is forwarded to the caller's listener; its start, cancel and
                // repeat callbacks are not forwarded.
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                    }
                });
                anim.start();
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void setTransitionName(View view, String name) {
        if (isLollipop()) {
            ViewCompat.setTransitionName(view, name);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void startActivityWithTransition(Activity activity, Intent intent, View sharedView, String sharedName) {
        // Below Lollipop the intent is started without a shared-element transition.
        if (isLollipop()) {
            ((ViewGroup) sharedView.getParent()).setTransitionGroup(false);
            // The line above needs sharedView's parent to be a ViewGroup. Turning off the parent's
            // transition-group flag lets the shared view animate on its own rather than with its
            // parent.
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, sharedView, sharedName);
            activity.startActivity(intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }
}
