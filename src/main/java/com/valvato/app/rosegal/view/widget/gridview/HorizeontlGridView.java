/*
 * A GridView whose measure pass swaps the parent's width constraint for an AT_MOST limit of
 * 536870911 and leaves the height constraint as given.
 */
package com.valvato.app.rosegal.view.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class HorizeontlGridView extends GridView {


    public HorizeontlGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST), heightMeasureSpec);
    }


}
