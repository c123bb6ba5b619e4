package com.valvato.library.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.ProgressBar;

import org.greenrobot.eventbus.EventBus;

/**
 * A spinner in an untitled dialog.
 */
public class LoadingDialogFragment extends DialogFragment {

    /** When true, the dialog posts itself on the EventBus once it is dismissed. */
    private boolean eventBusDispatch = true;

    public void setEventBusDispatch(boolean eventBusDispatch) {
        this.eventBusDispatch = eventBusDispatch;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(getActivity()));
        return dialog;
    }

    /** Hiding the dialog when it isn't showing does nothing. */
    @Override
    public void dismissAllowingStateLoss() {
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (eventBusDispatch) {
            EventBus.getDefault().post(this);
        }
    }
}
