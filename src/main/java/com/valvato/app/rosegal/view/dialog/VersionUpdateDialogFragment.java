/*
 * Tells the user a new version exists, showing its HTML release notes, and reports confirmation to
 * the hosting activity. showVersionDialog stores the caller's string array under the "VERSION"
 * argument and shows the fragment. onAttach keeps the activity as the listener when it implements
 * OnMultiResultListener. OK passes the whole array back with the request code; Cancel only closes.
 */
package com.valvato.app.rosegal.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.listener.OnMultiResultListener;
import com.valvato.library.view.dialog.base.BaseDialogFragment;

public class VersionUpdateDialogFragment extends BaseDialogFragment {

    private OnMultiResultListener updateListener;
    public static String TAG = "HasNewVersionDialogFragment";

    /**
     * The array must hold at least three entries, since onCreateDialog reads index 2 as the
     * release notes.
     */
    public static void showVersionDialog(String[] versions, FragmentManager fragmentManager) {
        Bundle b = new Bundle();
        b.putStringArray("VERSION", versions);
        VersionUpdateDialogFragment versionDialogFragment = new VersionUpdateDialogFragment();
        versionDialogFragment.setArguments(b);
        versionDialogFragment.show(fragmentManager, TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            if (activity instanceof OnMultiResultListener) {
                updateListener = (OnMultiResultListener) activity;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] versions = getArguments().getStringArray("VERSION");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_check_version, null);
        final TextView contentview = (TextView) view.findViewById(R.id.update_decription_textview);
        // Index 2 is treated as HTML; an empty string hides the notes view, and anything else is
        // rendered through Html.fromHtml.
        String content = String.valueOf(versions[2]);
        if (content == null || "".equals(content)) {
            contentview.setVisibility(View.GONE);
        } else {
            contentview.setVisibility(View.VISIBLE);
            contentview.setText(Html.fromHtml(String.valueOf(versions[2])));
        }
        CheckBox checkversion = (CheckBox) view.findViewById(R.id.checkversion);
        checkversion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    // The full versions array goes back unchanged, so the listener can read any
                    // entry the caller supplied; with no listener the click only closes the
                    // dialog.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (updateListener != null) {
                            updateListener.onMultiResult(requestCode, versions);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }


}
