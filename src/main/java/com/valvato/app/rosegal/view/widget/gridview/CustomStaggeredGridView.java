/*
 * Wraps the staggered grid so that every measure pass replaces the incoming height constraint with
 * an AT_MOST limit of 536870911, while layout and child placement are handed straight to the
 * parent class.
 */
package com.valvato.app.rosegal.view.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valvato.app.rosegal.view.widget.staggeredGridView.ExtendableListView;
import com.valvato.app.rosegal.view.widget.staggeredGridView.StaggeredGridView;

public class CustomStaggeredGridView extends StaggeredGridView {
    public CustomStaggeredGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomStaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MIN_VALUE has the same bit pattern as MeasureSpec.AT_MOST, so the height becomes
        // an upper bound rather than an exact size, and the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, Integer.MIN_VALUE));
    }

    @Override
    protected void layoutChild(View child, ExtendableListView.LayoutParams lp) {
        super.layoutChild(child, lp);
    }

    protected void fillGap(boolean down) {
        throw new AbstractMethodError();
    }

    protected int findMotionRow(int y) {
        throw new AbstractMethodError();
    }

    protected void setSelectionInt(int position) {
        throw new AbstractMethodError();
    }
}
