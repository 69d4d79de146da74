/*
 * Draws one line over the RecyclerView for each keyline in its list, after the items are drawn,
 * reusing a single paint. Each pass reads the stroke width from a dimension resource and the line
 * extents from the carousel layout manager's bounds. A horizontal carousel gets a vertical line at
 * x 0, and a vertical carousel gets a horizontal line at y 0.
 */
package carousel;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class KeylineDecoration extends RecyclerView.ItemDecoration
{
    public final Paint strokePaint;

    /**
     * An unmodifiable view over a list created here, so nothing can be added or removed through
     * this field.
     */
    public final List keylines = Collections.unmodifiableList(new ArrayList());

    public KeylineDecoration() {
        Paint p = new Paint();
        this.strokePaint = p;
        p.setStrokeWidth(5.0f);
        p.setColor(-65281);
    }

    @Override
    public final void onDrawOver(final Canvas canvas, final RecyclerView recyclerView, final RecyclerView.State state)
    {
        super.onDrawOver(canvas, recyclerView, state);
        final Paint strokePaint = this.strokePaint;
        // Replaces the width of 5 set in the constructor on every draw, so that value holds only
        // until the first draw.
        strokePaint.setStrokeWidth(recyclerView.getResources().getDimension(2131165423));
        final Iterator iterator = this.keylines.iterator();
        while (iterator.hasNext())
        {
            // The getClass calls throw NullPointerException on a null element. None of the
            // keyline's own values are read.
            final Keyline keyline = (Keyline) iterator.next();
            keyline.getClass();
            // A blend ratio of 0 returns the first color unchanged, so the stroke keeps the color
            // set in the constructor.
            strokePaint.setColor(ColorUtils.blendARGB(-65281, -16776961, 0.0f));
            // Assumes the RecyclerView uses a CarouselLayoutManager; any other manager throws
            // ClassCastException here.
            if (((CarouselLayoutManager) recyclerView.getLayoutManager()).isHorizontal())
            {
                final float endPadding = ((CarouselLayoutManager) recyclerView.getLayoutManager()).bounds.getEndPadding();
                final float crossSize = ((CarouselLayoutManager) recyclerView.getLayoutManager()).bounds.getCrossSize();
                keyline.getClass();
                keyline.getClass();
                // The line runs along x 0, from the bounds' end padding to its cross size.
                canvas.drawLine(0.0f, endPadding, 0.0f, crossSize, strokePaint);
            }
            else
            {
                final float start = ((CarouselLayoutManager) recyclerView.getLayoutManager()).bounds.getStart();
                final float end = ((CarouselLayoutManager) recyclerView.getLayoutManager()).bounds.getEnd();
                keyline.getClass();
                keyline.getClass();
                canvas.drawLine(start, 0.0f, end, 0.0f, strokePaint);
            }
        }
    }

}
