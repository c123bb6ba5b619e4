/*
 * Base for the app's dialog fragments: it keeps the attached Context, logs under the concrete
 * class's name and carries a request code. It also finds callback hosts by type.
 */
package com.valvato.library.view.dialog.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.valvato.library.view.base.LogDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话框基类. Listeners are looked up on the target fragment, the parent fragment and the
 * activity, in that order.
 */
public abstract class BaseDialogFragment extends LogDialogFragment {

    // Null until onAttach(Context) runs.
    protected Context context;
    /**
     * Stays 0 until setRequestCode is called.
     */
    protected int requestCode;
    protected boolean canceledOnTouchOutside;
    protected boolean disableBack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    protected String getLogTag() {
        // Uses getClass rather than this class, so each subclass logs under its own name.
        return getClass().getSimpleName();
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /** The first listener of the type, or null. */
    protected <T> T findListener(Class<T> type) {
        List<T> callbacks = getCallbacks(type);
        // Returns null when no host implements the type, so callers must check.
        return callbacks.isEmpty() ? null : callbacks.get(0);
    }

    protected <T> List<T> getCallbacks(Class<T> type) {
        List<T> callbacks = new ArrayList<>(3);
        // A missing host (no target, no parent, or detached) fails isInstance and is skipped; one
        // object that is both target and parent is added twice.
        for (Object host : new Object[]{getTargetFragment(), getParentFragment(), getActivity()}) {
            if (type.isInstance(host)) {
                callbacks.add(type.cast(host));
            }
        }
        return callbacks;
    }
}
