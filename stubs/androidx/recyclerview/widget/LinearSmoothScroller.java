/*
 * Stand-in for androidx.recyclerview.widget.LinearSmoothScroller: the questions a smooth scroller
 * asks its subclass on the way to a target item.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

/**
 * The distance methods are abstract here; the library computes them from the attached layout
 * manager.
 */
public abstract class LinearSmoothScroller {

    /**
     * @param context the context whose display sets the scrolling speed
     */
    public LinearSmoothScroller(final Context context) {
    }

    /**
     * Horizontal distance to move so that the view shows, for the given snap preference.
     */
    public abstract int calculateDxToMakeVisible(View view, int snapPreference);

    /**
     * Vertical distance to move so that the view shows, for the given snap preference.
     */
    public abstract int calculateDyToMakeVisible(View view, int snapPreference);

    /**
     * The direction to scroll toward the target item, or null when it is not known.
     */
    public abstract PointF computeScrollVectorForPosition(int targetPosition);
}
