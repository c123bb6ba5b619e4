/*
 * A GridView measured with an AT_MOST height of 536870911 whatever its parent offers, so GridView
 * adds up its rows and reports the full content height instead of a scrolled window, while the
 * width spec is kept.
 */
package com.valvato.app.rosegal.view.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {


    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context){
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec
                .makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST));
    }

}
