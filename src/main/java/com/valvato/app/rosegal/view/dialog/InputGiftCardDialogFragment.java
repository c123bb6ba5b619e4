/*
 * Asks the user to type a gift-card code and reports the answer through listeners that the base
 * class's getCallbacks looks up by interface type. The positive button sends the code to each
 * OnMultiResultListener as a one-element array. The negative button sends a one-element array
 * holding null to each OnArrayResultListener. Both buttons hide the keyboard first and then
 * dismiss. The requestCode passed to every callback lets a host tell this dialog's answers apart,
 * and the cancel, outside-touch and back-key settings come from fields of the base class.
 */
package com.valvato.app.rosegal.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.listener.OnArrayResultListener;
import com.valvato.app.rosegal.listener.OnMultiResultListener;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.library.view.dialog.base.BaseDialogFragment;

import java.util.List;

public class InputGiftCardDialogFragment extends BaseDialogFragment {

    /**
     * Stays 0 unless setRequestCode is called before a button is pressed.
     */
    private int requestCode;
    public static String TAG = "InputGiftCardFragment";

    @Override
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.verbose("InputGiftCardFragment>>>build>>>验证礼品卡");
        LayoutInflater factory = LayoutInflater.from(getActivity());
        View layout = factory.inflate(R.layout.dialog_input_mail, null);
        ((TextView) layout.findViewById(R.id.dialog_message)).setText(R.string.confirm_gift_card);
        final EditText editText = (EditText) layout.findViewById(R.id.email_edittext);
        editText.setHint(R.string.gift_card_hint);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(layout).setPositiveButton(R.string.gift_card_pay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtil.hideKeyboard(getActivity(), editText);
                // The code is passed exactly as typed, without trimming or checks, so an empty
                // string can reach the listeners.
                String giftCode = editText.getText().toString();
                // The listener list is fetched at click time, so whatever getCallbacks returns at
                // that moment receives the result.
                for (OnMultiResultListener listener : getPositiveCallbacks()) {
                    listener.onMultiResult(requestCode, new Object[]{giftCode});
                }
                dismiss();
            }
        }).setNegativeButton(
                R.string.gift_card_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtil.hideKeyboard(getActivity(), editText);
                        for (OnArrayResultListener listener : getNegativeCallbacks()) {
                            listener.onArrayResult(requestCode, new Object[]{null});
                        }
                        dismiss();
                    }
                }).setTitle(R.string.sort_by_title).create();

        // Color 0 is fully transparent in ARGB, so the window behind the dialog content draws no
        // background of its own.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(isCancelable());
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the key. The back key is consumed exactly when
                // disableBack is true, and every other key is left to the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return disableBack;
                }
                return false;
            }
        });
        return dialog;
    }

    /**
     * Positive listeners and negative listeners are separate interfaces, so a host can implement
     * either one or both.
     */
    protected List<OnMultiResultListener> getPositiveCallbacks() {
        return getCallbacks(OnMultiResultListener.class);
    }

    protected List<OnArrayResultListener> getNegativeCallbacks() {
        return getCallbacks(OnArrayResultListener.class);
    }

    @Override
    protected String getLogTag() {
        return getClass().getSimpleName();
    }
}
