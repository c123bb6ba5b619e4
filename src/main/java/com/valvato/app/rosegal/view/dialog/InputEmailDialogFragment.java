/*
 * Shows a dialog with a single email field and hands a valid address back to the hosting activity.
 * showEmailDialog creates the fragment, stores the request code and shows it. onAttach keeps the
 * activity as the result listener and builds the toast used for errors. onCreateDialog builds and
 * shows the AlertDialog, then takes over the OK button so that an invalid address leaves the
 * dialog open with a toast, while a valid one is passed to the listener and the dialog closes.
 */
package com.valvato.app.rosegal.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.listener.OnMultiResultListener;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.view.widget.Toaster;
import com.valvato.library.view.dialog.base.BaseDialogFragment;

public class InputEmailDialogFragment extends BaseDialogFragment {
    static public String TAG = "InputEmailDialogFragment";
    private OnMultiResultListener resultListener;
    private Toaster tipToast;
    private AlertDialog inputDialog;

    /**
     * 弹出邮箱对话框
     *
     * @param fragmentManager
     * @param requestCode     请求码
     */
    public static void showEmailDialog(FragmentManager fragmentManager, int requestCode) {
        InputEmailDialogFragment inputEmailDialogFragment = new InputEmailDialogFragment();
        inputEmailDialogFragment.setRequestCode(requestCode);
        inputEmailDialogFragment.show(fragmentManager, "InputEmailDialogFragment");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The toast needs the activity as its context, so it is built here rather than in
        // onCreateDialog.
        tipToast = new Toaster(activity);
        // The listener is only set when the activity implements OnMultiResultListener; otherwise
        // the field stays null.
        if (activity instanceof OnMultiResultListener) {
            resultListener = (OnMultiResultListener) activity;
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_mail, null);
        final EditText editText = (EditText) view.findViewById(R.id.email_edittext);

        // show() is used instead of create() because getButton only returns the button once the
        // dialog has been shown.
        inputDialog = new AlertDialog.Builder(getActivity())
                .setView(view, AppUtil.dpToPxFromApp(10), AppUtil.dpToPxFromApp(20), AppUtil.dpToPxFromApp(10),
                        AppUtil.dpToPxFromApp(10))
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
        // Setting the button's own click listener bypasses AlertDialog's automatic dismiss, so a
        // rejected address does not close the dialog.
        inputDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String emailString = editText.getText().toString();
                if (!AppUtil.isValidEmail(emailString)) {
                    tipToast.showWithDuration(getResources().getString(R.string.email_invalid), 1);
                } else {
                    // Element 0 of the result is the address string and element 1 is the EditText
                    // itself; requestCode is the value stored by setRequestCode.
                    resultListener.onMultiResult(requestCode, new Object[]{emailString, editText});
                    inputDialog.dismiss();
                }
            }
        });

        return inputDialog;
    }
}
