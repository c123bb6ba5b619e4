/*
 * A host callback that carries a dialog's request code and an int result.
 */
package com.valvato.library.view.dialog.base;

/**
 * Receives a dialog's choice; the host is found by BaseDialogFragment.findListener.
 */
public interface DialogResultListener {

    void onDialogResult(int requestCode, int result);
}
