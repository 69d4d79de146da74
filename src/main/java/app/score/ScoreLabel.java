/*
 * Sizes itself to its slot, minSize wide and mediumSize tall. It builds one square cell of side
 * startOffset for each keyline point, numbered from 0, so each cell's slot is its point's index.
 */
package app.score;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.graphics.LayoutState;

/**
 * A counter laid out by a slot: it draws the slot image, the holes, and puts one cell on each of
 * the slot's keyline points, sized to the slot's icon size.
 */
public final class ScoreLabel extends CounterBase {
    /**
     * Read on every draw, so a slot bitmap replaced by a theme change shows at once.
     */
    public final LayoutState slot;

    public ScoreLabel(float x, float y, LayoutState slot, int row, int type) {
        super(x, y, slot.minSize, slot.mediumSize, row, type);
        this.slot = slot;
        synchronized (this) {
            float size = slot.startOffset;
            cells = new CounterCell[slot.itemCount];
            for (int i = 0; i < cells.length; i++) {
                float[] point = slot.getPointAt(i);
                // Each cell is centred on its point. For example, a label at (10, 20), point (15,
                // 12) and size 8 put the cell at (21, 28).
                cells[i] = new CounterCell(x + point[0] - size / 2.0f, y + point[1] - size / 2.0f,
                        size, size, i, this);
                addChild(cells[i]);
            }
        }
    }

    @Override
    public final void onDrawContent(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        Bitmap bitmap = slot.bitmap;
        if (bitmap != null) {
            // Recycling takes the bitmap's lock too, so the check inside it holds for the draw.
            synchronized (bitmap) {
                if (!bitmap.isRecycled()) {
                    // The bitmap is drawn unscaled at the label's top left, so the cells line up
                    // with its holes when it measures minSize by mediumSize.
                    canvas.drawBitmap(bitmap, getX(), getY(), null);
                }
            }
        }
    }
}
