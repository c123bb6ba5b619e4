/*
 * Measures and places children in wrapped lines along a main axis chosen by LayoutConfiguration,
 * swapping the roles of width and height when vertical. onMeasure does all the work: it measures
 * each visible child, lets FlowLine decide when to start a new line, stores each child's main and
 * cross offsets in its LayoutParams and sizes itself from them. onLayout only reads those stored
 * offsets, so it depends on the lines left by the last onMeasure. The layout-params overrides make
 * every child carry FlowLayout.LayoutParams, which both passes cast to.
 */
package com.valvato.app.rosegal.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out one after another and starts a new line when the next one does not fit.
 * The main axis is horizontal unless android:orientation is vertical.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Read once at construction, so the orientation cannot change afterwards.
     */
    private final LayoutConfiguration configuration;
    /**
     * Rebuilt on every measure pass and read by onLayout.
     */
    private final List<FlowLine> lines = new ArrayList<FlowLine>();

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        configuration = new LayoutConfiguration(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean horizontal = configuration.getOrientation() == 0;
        int mainSpec = horizontal ? widthMeasureSpec : heightMeasureSpec;
        int mainPadding = horizontal ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        // An unspecified main size gives one unbounded line. Otherwise padding is taken off: an
        // exact width of 400 with 16 on each side leaves 368.
        int maxMain = MeasureSpec.getMode(mainSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(mainSpec) - mainPadding;
        lines.clear();
        FlowLine line = new FlowLine(maxMain, configuration);
        lines.add(line);
        int mainSize = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The used size is 0, so each child is measured against the whole spec, not against
            // the room left in its line.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.setSizes(child, horizontal);
            // A child that does not fit opens a new line, but never while the current line is
            // empty, so a child longer than maxMain sits alone on a line rather than leaving an
            // empty one.
            if (!line.getViews().isEmpty() && !line.fitsInLine(child)) {
                line = new FlowLine(maxMain, configuration);
                lines.add(line);
            }
            line.addView(child);
            lp.mainPosition = line.getMainStart();
            // mainSize is the farthest end reached along the main axis over all lines.
            mainSize = Math.max(mainSize, lp.mainPosition + lp.getMainLength());
        }
        int crossSize = 0;
        for (FlowLine flowLine : lines) {
            for (View view : flowLine.getViews()) {
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                lp.crossPosition = crossSize + lp.getCrossSpacing();
            }
            crossSize += flowLine.getCrossSize();
        }
        int width = horizontal ? mainSize : crossSize;
        int height = horizontal ? crossSize : mainSize;
        // resolveSize fits content plus padding to the parent's spec: an exact spec wins, and an
        // at-most spec caps the content size.
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean horizontal = configuration.getOrientation() == 0;
        // GONE children belong to no line, so they are never laid out here.
        for (FlowLine line : lines) {
            for (View child : line.getViews()) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // Offsets are relative to the padding; in vertical mode the main offset becomes
                // top and the cross offset left.
                int left = getPaddingLeft() + (horizontal ? lp.mainPosition : lp.crossPosition);
                int top = getPaddingTop() + (horizontal ? lp.crossPosition : lp.mainPosition);
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Margins and measured size of a child along the main and cross axes. The spacing is the
     * leading margin; the length is the measured size plus the trailing margin.
     */
    public static class LayoutParams extends MarginLayoutParams {
        private int mainSpacing;
        private int mainLength;
        private int crossSpacing;
        private int crossLength;
        int mainPosition;
        int crossPosition;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * Horizontally, a child 100 wide with left margin 8 and right margin 4 gets main spacing 8
         * and main length 104.
         */
        void setSizes(View child, boolean horizontal) {
            if (horizontal) {
                mainSpacing = leftMargin;
                mainLength = child.getMeasuredWidth() + rightMargin;
                crossSpacing = topMargin;
                crossLength = child.getMeasuredHeight() + bottomMargin;
            } else {
                mainSpacing = topMargin;
                mainLength = child.getMeasuredHeight() + bottomMargin;
                crossSpacing = leftMargin;
                crossLength = child.getMeasuredWidth() + rightMargin;
            }
        }

        public int getMainSpacing() {
            return mainSpacing;
        }

        public int getMainLength() {
            return mainLength;
        }

        public int getCrossSpacing() {
            return crossSpacing;
        }

        public int getCrossLength() {
            return crossLength;
        }
    }
}
