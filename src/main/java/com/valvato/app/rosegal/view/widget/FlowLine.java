/*
 * Tracks one row or column of a flow layout. addView appends a view, pushing the main-axis end
 * forward by the view's spacing and length and widening the cross size to the largest
 * spacing-plus-length seen. fitsInLine tests a candidate against maxSize before it is added. The
 * setters let a caller move the line and resize its cross extent once its views are gathered.
 */
package com.valvato.app.rosegal.view.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

class FlowLine {
    private final LayoutConfiguration configuration;
    private int crossSize;
    private int mainEnd;
    private int mainStart;
    private final int maxSize;
    private int maxCrossMargin;
    private int spacingCross = 0;
    private int spacingMain = 0;
    private final List<View> views = new ArrayList();

    public FlowLine(int maxSize2, LayoutConfiguration configuration2) {
        this.maxSize = maxSize2;
        this.configuration = configuration2;
    }

    public void addView(View view) {
        addView(this.views.size(), view);
    }

    public void addView(int i, View view) {
        FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams) view.getLayoutParams();
        this.views.add(i, view);
        // mainStart ends at the start of the view just added, not at the line's first view; e.g.
        // mainEnd 100, spacing 8 and length 50 give mainStart 108 and mainEnd 158. An insert at an
        // earlier index still advances from the old mainEnd.
        this.mainStart = this.mainEnd + lp.getMainSpacing();
        this.mainEnd = this.mainStart + lp.getMainLength();
        this.crossSize = Math.max(this.crossSize, lp.getCrossSpacing() + lp.getCrossLength());
        this.maxCrossMargin = Math.max(this.maxCrossMargin, lp.getCrossSpacing());
    }

    public boolean fitsInLine(View view) {
        // Orientation 0 measures width and any other value measures height. Spacing is not counted
        // here, so mainEnd 100, width 200 and maxSize 300 fits exactly.
        return (this.configuration.getOrientation() == 0 ? view.getMeasuredWidth() : view.getMeasuredHeight()) + this.mainEnd <= this.maxSize;
    }

    public int getSpacingMain() {
        return this.spacingMain;
    }

    public int getCrossSize() {
        return this.crossSize;
    }

    public int getMainStart() {
        return this.mainStart;
    }

    public int getSpacingCross() {
        return this.spacingCross;
    }

    public List<View> getViews() {
        return this.views;
    }

    // Keeps the difference between cross size and cross margin while resizing.
    public void setCrossSize(int crossSize2) {
        // E.g. crossSize 50 and maxCrossMargin 10 give 40, so setCrossSize(80) then sets
        // maxCrossMargin to 70.
        int crossMargin = this.crossSize - this.maxCrossMargin;
        this.crossSize = crossSize2;
        this.maxCrossMargin = crossSize2 - crossMargin;
    }

    // Moves the line along the main axis, keeping its length.
    public void setMainStart(int mainStart2) {
        // E.g. start 108 and end 158 moved to 0 become 0 and 50.
        int span = this.mainEnd - this.mainStart;
        this.mainStart = mainStart2;
        this.mainEnd = mainStart2 + span;
    }

    public void addSpacingMain(int deltaMain) {
        this.spacingMain += deltaMain;
    }

    public void addSpacingCross(int deltaCross) {
        this.spacingCross += deltaCross;
    }
}
