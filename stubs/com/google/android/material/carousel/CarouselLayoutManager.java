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
    public final Bounds b;

    /**
     * @param horizontal true for items in a row, false for a column
     */
    public CarouselLayoutManager(final boolean horizontal) {
        this.b = horizontal ? new HorizontalBounds(this) : new VerticalBounds(this);
    }

    /**
     * Whether the items run horizontally.
     */
    public boolean f() {
        return this.b instanceof HorizontalBounds;
    }

    /**
     * Whether the layout runs right to left.
     */
    public boolean g() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The distance, along the carousel's axis, from its start edge to the item at the target
     * position; null when that item has no view.
     */
    public PointF computeScrollVectorForPosition(final int targetPosition) {
        final View target = findViewByPosition(targetPosition);
        if (target == null) {
            return null;
        }
        return f() ? new PointF(target.getLeft() - this.b.getStart(), 0f)
                : new PointF(0f, target.getTop() - this.b.getEndPadding());
    }

    /**
     * Lays the items out again for the carousel's current size; posted when its bounds change.
     */
    public void refreshKeylines() {
        requestLayout();
    }
}
