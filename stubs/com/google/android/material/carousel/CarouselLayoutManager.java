/*
 * Stand-in for com.google.android.material.carousel.CarouselLayoutManager: a layout manager that
 * runs its items along one axis, measured through a carousel.Bounds.
 */
package com.google.android.material.carousel;

import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import carousel.Bounds;
import carousel.HorizontalBounds;
import carousel.VerticalBounds;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {

    /**
     * The edges of the carousel along and across its axis.
     */
    public final Bounds bounds;

    /**
     * @param horizontal true for items in a row, false for a column
     */
    public CarouselLayoutManager(final boolean horizontal) {
        this.bounds = horizontal ? new HorizontalBounds(this) : new VerticalBounds(this);
    }

    /**
     * Whether the items run horizontally.
     */
    public boolean isHorizontal() {
        return this.bounds instanceof HorizontalBounds;
    }

    /**
     * Whether the layout runs right to left.
     */
    public boolean isLayoutRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The distance, along the carousel's axis, from its start edge to the item at the target
     * position; null when that item has no view.
     */
    public PointF computeScrollVectorForPosition(final int targetPosition) {
        // Only items whose views exist get a vector here; the library works the offset out from
        // its keylines, so off-screen positions get one too.
        final View target = findViewByPosition(targetPosition);
        if (target == null) {
            return null;
        }
        return isHorizontal() ? new PointF(target.getLeft() - this.bounds.getStart(), 0f)
                : new PointF(0f, target.getTop() - this.bounds.getEndPadding());
    }

    /**
     * Lays the items out again for the carousel's current size; posted when its bounds change.
     */
    public void refreshKeylines() {
        requestLayout();
    }
}
