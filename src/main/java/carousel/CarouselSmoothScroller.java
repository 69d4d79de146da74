/*
 * Smooth scroller for a carousel. It takes its direction toward a target position from the layout
 * manager and adds no final alignment offset once the target view is found.
 */
package carousel;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselSmoothScroller extends LinearSmoothScroller
{
    public final CarouselLayoutManager layoutManager;

    public CarouselSmoothScroller(final CarouselLayoutManager layoutManager, final Context context)
    {
        super(context);
        this.layoutManager = layoutManager;
    }

    @Override
    public final int calculateDxToMakeVisible(final View view, final int snapPreference)
    {
        // Returning zero here, as calculateDyToMakeVisible also does, tells LinearSmoothScroller
        // the found target view needs no further offset on this axis.
        this.layoutManager.getClass();
        return 0;
    }

    @Override
    public final int calculateDyToMakeVisible(final View view, final int snapPreference)
    {
        this.layoutManager.getClass();
        return 0;
    }

    @Override
    public final PointF computeScrollVectorForPosition(final int targetPosition)
    {
        // Delegates to the layout manager, whose vector sets the direction the scroller moves in
        // before the target view is laid out.
        return this.layoutManager.computeScrollVectorForPosition(targetPosition);
    }

}
