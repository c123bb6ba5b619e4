/*
 * Presents a chooser of four share targets and reports the tapped one as an index to a
 * PageCallback. The rows tv_printerest, tv_facebook, tv_twitter and tv_clipboard map to 0, 1, 2
 * and 3, and every tap dismisses the dialog. showShareDialog creates the fragment, shows it under
 * TAG and stores the listener.
 */
package com.valvato.app.rosegal.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.fragments.listener.PageCallback;
import com.valvato.library.view.dialog.base.BaseDialogFragment;

public class ShareGoodsDialogFragment extends BaseDialogFragment {

    public static String TAG = "ShareGoodsDialogFragment";
    /**
     * The listener belongs to this instance only; a dialog recreated by the system has none.
     */
    private PageCallback shareListener;

    public static void showShareDialog(FragmentManager fragmentManager, PageCallback listener) {
        ShareGoodsDialogFragment fragment = new ShareGoodsDialogFragment();
        fragment.show(fragmentManager, TAG);
        // The listener is read only when a row is tapped, so assigning it right after show() is
        // enough for taps to see it.
        fragment.shareListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        View dialogView = factory.inflate(R.layout.share_to_item, null);
        dialogView.setFocusable(true);
        dialogView.setClickable(true);
        dialogView.findViewById(R.id.tv_printerest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap only closes the dialog.
                if (shareListener != null)
                    shareListener.onPageSelected(0);
                dismiss();
            }
        });
        dialogView.findViewById(R.id.tv_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null)
                    shareListener.onPageSelected(1);
                dismiss();
            }
        });
        dialogView.findViewById(R.id.tv_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null)
                    shareListener.onPageSelected(2);
                dismiss();
            }
        });

        dialogView.findViewById(R.id.tv_clipboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null)
                    shareListener.onPageSelected(3);
                dismiss();
            }
        });

        // Uses the platform AlertDialog, titled with the choose-an-action string, with the share
        // rows as its only content and no buttons.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_an_action)
                .setView(dialogView)
                .create();
    }
}
