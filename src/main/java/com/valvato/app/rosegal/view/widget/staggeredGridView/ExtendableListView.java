/*
 * Lays out a plain adapter as a grid on top of ListView. setAdapter keeps the caller's adapter and
 * hands ListView a RowAdapter that packs columnCount items into each Row. Row gives every cell an
 * equal share of the width and takes the height of its tallest cell, and layoutChild places each
 * cell at its column. Cells are reused by view type, and clicks go through cellClickListener on
 * each cell because ListView's own click would name a row, not an item.
 */
package com.valvato.app.rosegal.view.widget.staggeredGridView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that shows the items of its adapter in columns: each list row holds the next
 * android:numColumns items (2 by default). Headers and footers span the full width. Item clicks
 * report the item position, counted after the headers.
 */
public class ExtendableListView extends ListView {
    /**
     * Read once at construction from android:numColumns and kept at least 1, so 0 or a negative
     * value gives one column.
     */
    private final int columnCount;
    /**
     * The caller's adapter, package-visible so StaggeredGridView can count its items; null until
     * setAdapter.
     */
    ListAdapter adapter;
    /**
     * Kept here rather than given to ListView, so whole-row clicks are never reported.
     */
    private OnItemClickListener itemClickListener;

    public ExtendableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // getAttributeIntValue returns 2 when the attribute is absent.
        int columns = attrs == null ? 2
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "numColumns", 2);
        columnCount = Math.max(1, columns);
        // Rows are groups of cells, so the list's divider and row selector are removed.
        setDivider(null);
        setSelector(android.R.color.transparent);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // A new RowAdapter wraps each adapter passed in; null clears the list.
        super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Only cells bound after this call get the click listener, since getView attaches it only
        // while one is set.
        itemClickListener = listener;
    }

    /**
     * Places one item in its row, at its column.
     */
    protected void layoutChild(View child, LayoutParams lp) {
        // All cells in a row share the width from Row.onMeasure, so column times width is the left
        // edge: in a 300px row with 2 columns, column 1 starts at 150. Every cell sits at the
        // row's top.
        int left = lp.column * child.getMeasuredWidth();
        child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    /**
     * column is the cell's place in its row, position is its item index in the caller's adapter,
     * and viewType decides whether the cell may be offered back for reuse.
     */
    public static class LayoutParams extends AbsListView.LayoutParams {
        int column;
        int position;
        int viewType;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * One listener serves all cells and finds the item from the clicked cell's layout params.
     */
    private final OnClickListener cellClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = ((LayoutParams) v.getLayoutParams()).position;
            // Skips cells whose item is gone after the data shrank.
            if (itemClickListener != null && position < adapter.getCount()) {
                // With one header, item 0 is reported as position 1, while the id is read from the
                // caller's adapter at the unshifted index.
                itemClickListener.onItemClick(ExtendableListView.this, v, getHeaderViewsCount() + position,
                        adapter.getItemId(position));
            }
        }
    };

    /**
     * One list row per columnCount items. Observers are registered on the wrapped adapter, so its
     * notifications reach the list directly.
     */
    private class RowAdapter extends BaseAdapter {
        private final ListAdapter items;

        RowAdapter(ListAdapter items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // Rounds up: 5 items in 2 columns give (5 + 1) / 2 = 3 rows, the last holding one
            // item.
            return (items.getCount() + columnCount - 1) / columnCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // A row's id is its index.
            return position;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // getCount is recomputed on every call, so the row count follows any change announced
            // through these observers.
            items.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            items.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old cells, which are offered back to the adapter below;
            // anything else gets an empty Row.
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            for (int column = 0; column < columnCount; column++) {
                // Row 2 with 3 columns covers items 6, 7 and 8.
                int index = position * columnCount + column;
                View old = column < row.getChildCount() ? row.getChildAt(column) : null;
                // Past the last item a leftover cell is hidden, not removed, so a later bind can
                // reuse it; Row skips GONE cells when measuring and laying out.
                if (index >= items.getCount()) {
                    if (old != null) {
                        old.setVisibility(GONE);
                    }
                    continue;
                }
                int type = items.getItemViewType(index);
                // A cell is offered only if it last showed an item of the same view type, as
                // Adapter.getView expects of convertView.
                boolean reusable = old != null && ((LayoutParams) old.getLayoutParams()).viewType == type;
                View cell = items.getView(index, reusable ? old : null, row);
                // Fresh params on every bind, so column, position and type always describe the
                // current item.
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.column = column;
                lp.position = index;
                lp.viewType = type;
                // A different view replaces the old one at the same index, keeping each child's
                // index equal to its column.
                if (cell != old) {
                    if (old != null) {
                        row.removeViewAt(column);
                    }
                    row.addView(cell, column, lp);
                } else {
                    cell.setLayoutParams(lp);
                }
                // Undoes a GONE set on an earlier bind of this row.
                cell.setVisibility(VISIBLE);
                if (itemClickListener != null) {
                    cell.setOnClickListener(cellClickListener);
                }
            }
            return row;
        }
    }

    /**
     * One grid row. It relies on its cells carrying ExtendableListView.LayoutParams, which getView
     * always sets.
     */
    private class Row extends ViewGroup {
        Row(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Each column gets an exact, equal width, rounded down: a 301px row in 2 columns gives
            // 150px cells. Height is unspecified, so each cell takes its natural height.
            int columnWidthSpec = MeasureSpec.makeMeasureSpec(width / columnCount, MeasureSpec.EXACTLY);
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    child.measure(columnWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    height = Math.max(height, child.getMeasuredHeight());
                }
            }
            // The row is as tall as its tallest visible cell, and 0 when none is visible.
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    // Placement goes through layoutChild, which is protected.
                    layoutChild(child, (ExtendableListView.LayoutParams) child.getLayoutParams());
                }
            }
        }
    }
}
