/*
 * A spinner dialog fragment that guards against a double show with its own flag and, unless told
 * otherwise, announces its own dismissal on EventBus's default bus. show sets the flag before the
 * fragment transaction runs, and onDismiss clears it, so the calls must go show, dismiss, show.
 */
package com.valvato.library.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.widget.ProgressBar;

import org.greenrobot.eventbus.EventBus;

/**
 * A spinner in an untitled dialog.
 */
public class LoadingDialogFragment extends DialogFragment {

    /** When true, the dialog posts itself on the EventBus once it is dismissed. */
    private boolean eventBusDispatch = true;

    /** From show until dismissed. BaseFragment adds it by a transaction of its own, not by show. */
    private boolean showing;

    public void setEventBusDispatch(boolean eventBusDispatch) {
        this.eventBusDispatch = eventBusDispatch;
    }

    /** Asked to show again while showing, or before the first show has added it, it stays the one dialog. */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (!showing) {
            showing = true;
            super.show(manager, tag);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a fresh dialog on each creation and leaves DialogFragment's default cancelable
        // setting, so a back press dismisses it and reaches onDismiss.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(getActivity()));
        return dialog;
    }

    /** Hiding the dialog when it isn't showing does nothing. */
    @Override
    public void dismissAllowingStateLoss() {
        // A fragment that isn't added has no manager, so the call is dropped.
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cleared before posting, so a subscriber that calls show again on this instance isn't
        // ignored.
        showing = false;
        if (eventBusDispatch) {
            // Subscribers receive the fragment itself as the event.
            EventBus.getDefault().post(this);
        }
    }
}
