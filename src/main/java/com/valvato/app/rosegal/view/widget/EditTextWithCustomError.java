/*
 * Subclass of EditText with no behavior of its own; its single constructor lets XML inflation
 * create it.
 */
package com.valvato.app.rosegal.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextWithCustomError extends EditText {

    public EditTextWithCustomError(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
