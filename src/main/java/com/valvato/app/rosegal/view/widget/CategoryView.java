/*
 * A FrameLayout that adds no behavior; both constructors reach the three-argument super
 * constructor, and the two-argument one passes style attribute 0.
 */
package com.valvato.app.rosegal.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CategoryView extends FrameLayout {

    public CategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }
}
