/*
 * Reports carousel extents from the layout manager. The main axis runs from the left padding to
 * the width minus the right padding, both paddings report 0, and the cross size is the full
 * height.
 */
package carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class HorizontalBounds extends Bounds {
    public final CarouselLayoutManager layoutManager;
    public HorizontalBounds(CarouselLayoutManager layoutManager) {
        super(1);
        this.layoutManager = layoutManager;
    }


    @Override
    public final int getStartPadding() {
        return 0;
    }

    @Override
    public final int getEndPadding() {
        return 0;
    }

    @Override
    public final int getStart() {
        return layoutManager.getPaddingLeft();
    }

    @Override
    public final int getEnd() {
        // For example, width 1080 with 24 px padding on each side gives start 24 and end 1056.
        return layoutManager.getWidth() - layoutManager.getPaddingRight();
    }

    @Override
    public final int getCrossSize() {
        return layoutManager.getHeight();
    }
}
