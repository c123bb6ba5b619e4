/*
 * Gives each RecyclerView item offsets taken from a spacing rectangle, halving the sides it shares
 * with neighbours so that two halves make one full gap. getItemOffsets first checks the
 * per-position full-span flags; a flagged item is made full span and gets negative offsets on
 * every side. Otherwise, with includeEdge, it places the item by span index and row, so outer
 * columns get the full left or right spacing and the first row gets the full top. Without
 * includeEdge, every side gets half. The orientation field is rewritten by each call that reads a
 * layout manager, so that state carries over from item to item.
 */
package com.valvato.library.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.c.log.Logger;
import com.valvato.library.view.widget.SmartRecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Used as -spacing on sides that should pull outward. It stays 0 unless the full-spacing
     * constructor sets it, and then -spacing is simply a zero offset.
     */
    private int spacing = 0;
    private Rect spacingRect;
    /**
     * Starts false. While false, getItemOffsets skips the branch that handles linear and grid
     * managers case by case.
     */
    private boolean spacingEnabled = false;
    private boolean removeTopSpacing = false;
    private boolean removeBottomSpacing = false;
    /**
     * Entry i is true when adapter position i should fill the whole row with negative offsets. The
     * array's length is also the number of leading positions taken out of the row arithmetic.
     */
    private boolean[] fullSpanFlags = null;
    /**
     * Overwritten from whichever layout manager getItemOffsets reads; only the spacingEnabled path
     * tests it.
     */
    private int orientation = OrientationHelper.VERTICAL;
    /**
     * Positions below this count are made full span with no offset in the spacingEnabled vertical
     * path; it starts at 0.
     */
    private int headerCount;
    private boolean includeEdge;

    public SpacingItemDecoration(int left, int top, int right, int bottom) {
        spacingRect = new Rect(left, top, right, bottom);
    }

    public SpacingItemDecoration(Rect spacingRect) {
        this.spacingRect = spacingRect;
    }

    public SpacingItemDecoration(Rect spacingRect, boolean includeEdge) {
        this(spacingRect);
        this.includeEdge = includeEdge;
    }

    public SpacingItemDecoration(int spacing) {
        this(new Rect(spacing, spacing, spacing, spacing));
    }

    public SpacingItemDecoration(int rectAndEdgeSpacing, boolean includeEdge) {
        this(new Rect(rectAndEdgeSpacing, rectAndEdgeSpacing, rectAndEdgeSpacing, rectAndEdgeSpacing), includeEdge);
    }

    /**
     * Ordinary items use one uniform rect, and flagged items use fullSpacing as a negative offset.
     * For example, (16, 8, true, false) gives position 0 an offset of -8 on each side. Position 1
     * falls through and, because includeEdge stays false, gets 16 >> 1 = 8 on each side.
     */
    public SpacingItemDecoration(int spacing, int fullSpacing, boolean... fullSpanFlags) {
        this(spacing, spacing, spacing, spacing);
        this.fullSpanFlags = fullSpanFlags;
        this.spacing = fullSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // A view with no adapter position yet returns NO_POSITION (-1). That is below any
        // non-empty flag array's length, so such a view enters the flag loop, matches nothing and
        // falls through.
        int itemPosition = parent.getChildAdapterPosition(view);

        // When the flag array reaches this position, the spacingEnabled branch is skipped even if
        // the flag is false. An unflagged position then drops to the general offsets after this
        // block.
        if (fullSpanFlags != null && fullSpanFlags.length > 0 && itemPosition < fullSpanFlags.length) {
            for (int i = 0; i < fullSpanFlags.length; i++) {
                if (i != itemPosition || !fullSpanFlags[i]) continue;
                //全屏展示
                setFullSpan(view);
                // A negative offset on each side widens the item outward by spacing pixels instead
                // of insetting it.
                outRect.set(-spacing, -spacing, -spacing, -spacing);
                return;
            }
        } else if (spacingEnabled) {
            if (spacingRect == null) {
                super.getItemOffsets(outRect, view, parent, state);
                return;
            }

            int spanCount, frontColumnCount, spanIndex;

            if (layoutManager instanceof LinearLayoutManager) {
                orientation = ((LinearLayoutManager) layoutManager).getOrientation();
                if (orientation == OrientationHelper.VERTICAL) {
                    // The last list item keeps half the top gap and no bottom, and the first gets
                    // the full top. Every other item takes half above and half below, so two
                    // neighbours add up to one full gap.
                    if (isLastItem(parent, itemPosition)) {
                        outRect.set(-spacing, spacingRect.top >> 1, -spacing, -spacing);
                    } else if (itemPosition == 0) {
                        outRect.set(-spacing, removeTopSpacing ? -spacing : spacingRect.top, -spacing, removeBottomSpacing ? -spacing : spacingRect.bottom >> 1);
                    } else if (itemPosition == 1) {
                        outRect.set(-spacing, removeBottomSpacing ? -spacing : spacingRect.top, -spacing, spacingRect.bottom >> 1);
                    } else {
                        outRect.set(-spacing, spacingRect.top >> 1, -spacing, spacingRect.bottom >> 1);
                    }
                } else {
                    if (isLastItem(parent, itemPosition)) {
                        outRect.set(spacingRect.left, -spacing, -spacing, -spacing);
                    } else if (itemPosition == 0) {
                        outRect.set(removeTopSpacing ? -spacing : spacingRect.left, -spacing, removeBottomSpacing ? -spacing : spacingRect.right >> 1, -spacing);
                    } else if (itemPosition == 1) {
                        outRect.set(removeBottomSpacing ? -spacing : spacingRect.left, -spacing, spacingRect.right >> 1, -spacing);
                    } else {
                        outRect.set(removeTopSpacing ? -spacing : spacingRect.left >> 1, -spacing, spacingRect.right >> 1, -spacing);
                    }
                }
                return;
            } else if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                orientation = gridLayoutManager.getOrientation();
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                spanCount = gridLayoutManager.getSpanCount();
                spanIndex = layoutParams.getSpanIndex();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                orientation = staggeredGridLayoutManager.getOrientation();
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                spanCount = staggeredGridLayoutManager.getSpanCount();
                spanIndex = layoutParams.getSpanIndex();
            } else {
                throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }

            if (orientation == OrientationHelper.VERTICAL) {
                // Header items return before outRect is set, so they keep the offsets RecyclerView
                // cleared to zero before calling the decoration.
                if (itemPosition < headerCount) {
                    setFullSpan(view);
                    return;
                } else if (itemPosition < spanCount) {
                    if (spanIndex == 0) {
                        outRect.set(-spacing, removeTopSpacing ? -spacing : spacingRect.top, spacingRect.right >> 1, spacingRect.bottom >> 1);
                    } else if ((spanCount - 1) == spanIndex) {
                        outRect.set(spacingRect.left >> 1, removeTopSpacing ? -spacing : spacingRect.top, -spacing, spacingRect.bottom >> 1);
                    } else {
                        outRect.set(spacingRect.left >> 1, removeTopSpacing ? -spacing : spacingRect.top, spacingRect.right >> 1, spacingRect.bottom >> 1);
                    }
                    return;
                }

                frontColumnCount = fullSpanFlags == null ? 0 : fullSpanFlags.length;
                int totalRow = (parent.getAdapter().getItemCount() - frontColumnCount) / spanCount + (((parent.getAdapter().getItemCount()) % spanCount) > 0 ? 1 : 0);
                int currRow = (itemPosition - frontColumnCount + 1) / spanCount + (((itemPosition - frontColumnCount + 1) % spanCount) > 0 ? 1 : 0);
                Logger.debug("totalRow:" + totalRow + "  currRow:" + currRow + "  spanIndex:" + spanIndex + "  itemPosition:" + itemPosition + "  spanCount:" + spanCount + "verticalPosition-->>" + headerCount);
                if (totalRow == currRow) {
                    if (spanIndex == 0) {
                        outRect.set(-spacing, spacingRect.top >> 1, spacingRect.right >> 1, -spacing);
                    } else if ((spanCount - 1) == spanIndex) {
                        outRect.set(spacingRect.left >> 1, spacingRect.top >> 1, -spacing, -spacing);
                    } else {
                        outRect.set(spacingRect.left >> 1, spacingRect.top >> 1, spacingRect.right >> 1, -spacing);
                    }
                } else if (currRow == 2) {
                    if (spanIndex == 0) {
                        outRect.set(-spacing, removeBottomSpacing ? -spacing : spacingRect.top >> 1, spacingRect.right >> 1, spacingRect.bottom >> 1);
                    } else if ((spanCount - 1) == spanIndex) {
                        outRect.set(spacingRect.left >> 1, removeBottomSpacing ? -spacing : spacingRect.top >> 1, -spacing, spacingRect.bottom >> 1);
                    } else {
                        outRect.set(spacingRect.left >> 1, removeBottomSpacing ? -spacing : spacingRect.top >> 1, spacingRect.right >> 1, spacingRect.bottom >> 1);
                    }
                } else {
                    if (spanIndex == 0) {
                        outRect.set(-spacing, spacingRect.top >> 1, spacingRect.right >> 1, spacingRect.bottom >> 1);
                    } else if ((spanCount - 1) == spanIndex) {
                        outRect.set(spacingRect.left >> 1, spacingRect.top >> 1, -spacing, spacingRect.bottom >> 1);
                    } else {
                        outRect.set(spacingRect.left >> 1, spacingRect.top >> 1, spacingRect.right >> 1, spacingRect.bottom >> 1);
                    }
                }
                return;
            }
        }

        // A null rect, possible through the Rect constructors, falls back to the base class, which
        // reports zero offsets.
        if (spacingRect == null) {
            super.getItemOffsets(outRect, view, parent, state);
        } else if (includeEdge) {
            int spanIndex = -1;
            int spanCount = -1;

            // Grid, staggered and plain linear managers get past this point. A plain
            // LinearLayoutManager counts as a single span. Any other manager throws.
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                orientation = gridLayoutManager.getOrientation();
                GridLayoutManager.LayoutParams gridLayoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                spanCount = gridLayoutManager.getSpanCount();
                spanIndex = gridLayoutParams.getSpanIndex();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                orientation = staggeredGridLayoutManager.getOrientation();
                StaggeredGridLayoutManager.LayoutParams staggeredGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                spanCount = staggeredGridLayoutManager.getSpanCount();
                spanIndex = staggeredGridLayoutParams.getSpanIndex();
            } else if (layoutManager instanceof LinearLayoutManager) {
                orientation = ((LinearLayoutManager) layoutManager).getOrientation();
                // A plain list is treated as one column: every item is in span 0 and each row
                // holds one item.
                spanCount = 1;
                spanIndex = 0;
            } else {
                throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }

            // Flagged leading positions are subtracted before rows are counted.
            int frontColumnCount = fullSpanFlags == null ? 0 : fullSpanFlags.length;
            // The row count is rounded up. With 10 items, 3 spans and no flags, 10 / 3 = 3, plus 1
            // for the remainder, gives 4 rows.
            int totalRow = (parent.getAdapter().getItemCount() - frontColumnCount) / spanCount + (((parent.getAdapter().getItemCount()) % spanCount) > 0 ? 1 : 0);
            // The row number is 1-based. Position 0 gives 1 / 3 = 0 plus 1, which is row 1.
            // Position 5 gives 6 / 3 = 2 with no remainder, which is row 2. Position 9 gives 3
            // plus 1, which is row 4, the last.
            int currRow = (itemPosition - frontColumnCount + 1) / spanCount + (((itemPosition - frontColumnCount + 1) % spanCount) > 0 ? 1 : 0);
            Logger.debug("totalRow:" + totalRow + "  currRow:" + currRow + "  spanIndex:" + spanIndex + "  itemPosition:" + itemPosition + "  spanCount:" + spanCount + "verticalPosition-->>" + headerCount);
            // Last-row items get no bottom inset (-spacing, which is zero unless fullSpacing was
            // set) and half the top, which meets the half bottom of the row above.
            if (totalRow == currRow) {
                // Edge columns take the full outer left or right spacing and half on the inner
                // side. The first-column test runs first, so with a single span an item gets the
                // full left but only half the right.
                if (spanIndex == 0) {
                    Logger.verbose("ItemOffsetDecoration>>>itemPosition:" + itemPosition + ",currRow:" + currRow + ",spanIndex:" + spanIndex);
                    outRect.set(spacingRect.left, spacingRect.top >> 1, spacingRect.right >> 1, -spacing);
                } else if ((spanCount - 1) == spanIndex) {
                    Logger.verbose("ItemOffsetDecoration>>>itemPosition:" + itemPosition + ",currRow:" + currRow + ",spanIndex:" + spanIndex);
                    outRect.set(spacingRect.left >> 1, spacingRect.top >> 1, spacingRect.right, -spacing);
                } else {
                    outRect.set(spacingRect.left >> 1, spacingRect.top >> 1, spacingRect.right >> 1, -spacing);
                }
            } else if (currRow == 1) {
                if (spanIndex == 0) {
                    Logger.verbose("ItemOffsetDecoration>>>itemPosition:" + itemPosition + ",currRow:" + currRow + ",spanIndex:" + spanIndex);
                    outRect.set(spacingRect.left, spacingRect.top, spacingRect.right >> 1, spacingRect.bottom >> 1);
                } else if ((spanCount - 1) == spanIndex) {
                    Logger.verbose("ItemOffsetDecoration>>>itemPosition:" + itemPosition + ",currRow:" + currRow + ",spanIndex:" + spanIndex);
                    outRect.set(spacingRect.left >> 1, spacingRect.top, spacingRect.right, spacingRect.bottom >> 1);
                } else {
                    outRect.set(spacingRect.left >> 1, spacingRect.top, spacingRect.right >> 1, spacingRect.bottom >> 1);
                }
            } else {
                if (spanIndex == 0) {
                    Logger.verbose("ItemOffsetDecoration>>>itemPosition:" + itemPosition + ",currRow:" + currRow + ",spanIndex:" + spanIndex);
                    outRect.set(spacingRect.left, spacingRect.top >> 1, spacingRect.right >> 1, spacingRect.bottom >> 1);
                } else if ((spanCount - 1) == spanIndex) {
                    Logger.verbose("ItemOffsetDecoration>>>itemPosition:" + itemPosition + ",currRow:" + currRow + ",spanIndex:" + spanIndex);
                    outRect.set(spacingRect.left >> 1, spacingRect.top >> 1, spacingRect.right, spacingRect.bottom >> 1);
                } else {
                    outRect.set(spacingRect.left >> 1, spacingRect.top >> 1, spacingRect.right >> 1, spacingRect.bottom >> 1);
                }
            }
        } else {
            // Every side gets half, so interior gaps come from two halves and outer edges stay at
            // half. Odd values round down, e.g. 15 >> 1 = 7, so neighbours sit 14 apart. No layout
            // manager check is needed on this path.
            outRect.set(spacingRect.left >> 1, spacingRect.top >> 1, spacingRect.right >> 1, spacingRect.bottom >> 1);
        }
    }

    /**
     * Prefers the adapter from SmartRecyclerView's getInternalAdapter over getAdapter. With no
     * adapter, lastPosition stays 0, so position 0 counts as last. With an empty adapter it is -1,
     * which matches NO_POSITION.
     */
    public boolean isLastItem(RecyclerView parent, int itemPosition) {
        int lastPosition = 0;
        RecyclerView.Adapter adapter;
        if (parent instanceof SmartRecyclerView) {
            adapter = ((SmartRecyclerView) parent).getInternalAdapter();
        } else {
            adapter = parent.getAdapter();
        }

        if (adapter != null) {
            lastPosition = adapter.getItemCount() - 1;
        }

        return itemPosition == lastPosition;
    }

    /**
     * Only staggered layout params carry a full-span setting, so grid and linear items are left as
     * they are.
     */
    private void setFullSpan(View itemView) {
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            // The side margins are cleared so the spanning item fills the row, and setLayoutParams
            // writes the change back to the view.
            p.setFullSpan(true);
            p.leftMargin = 0;
            p.rightMargin = 0;
            itemView.setLayoutParams(p);
        }
    }
}
