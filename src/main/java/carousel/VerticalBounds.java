/*
 * Reports extents from the layout manager: start 0 and end at the full width. The start padding is
 * the width under right-to-left layout, the end padding is the top padding, and the cross size is
 * the height minus the bottom padding.
 */
package carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class VerticalBounds extends Bounds {
    public final CarouselLayoutManager layoutManager;
    public VerticalBounds(CarouselLayoutManager layoutManager) {
        super(0);
        this.layoutManager = layoutManager;
    }


    @Override
    public final int getStartPadding() {
        // For a 1080-wide layout this returns 1080 when right-to-left and 0 when left-to-right.
        return layoutManager.isLayoutRtl() ? layoutManager.getWidth() : 0;
    }

    @Override
    public final int getEndPadding() {
        return layoutManager.getPaddingTop();
    }

    @Override
    public final int getStart() {
        return 0;
    }

    @Override
    public final int getEnd() {
        return layoutManager.getWidth();
    }

    @Override
    public final int getCrossSize() {
        // For example, height 2000 with bottom padding 50 gives 1950.
        return layoutManager.getHeight() - layoutManager.getPaddingBottom();
    }
}
