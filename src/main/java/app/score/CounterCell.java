/*
 * A single peg hole that asks the controller on every draw which bitmap to show. Beyond its
 * selection flag, it holds no peg state of its own. Its home offset is fixed from the parent's
 * position at construction. moveTo may carry the cell elsewhere while dragged, and reset and
 * withinTapArea both work from the home offset plus the parent's current origin.
 */
package app.score;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.concurrent.atomic.AtomicBoolean;

import app.input.GameController;
import app.surface.Sprite;

/**
 * One peg hole of a counter row. It draws the bitmap that GameController.getCellBitmap picks for
 * its parent's row, its slot and its type, centred in its bounds. Depth 36 marks it as a cell for
 * the touch handler, and its priority is the cell type (22 board, 30 marks, 40 code, 50 tray, 57
 * records, 106 to 109 marking panel). It can be selected, dragged away and put back.
 */
public final class CounterCell extends Sprite {
    /**
     * Column of the cell within its row.
     */
    public int slot;
    public CounterBase parent;
    /**
     * True for a dragged copy, which lives in its own layer and is removed instead of put back.
     */
    public boolean removable;
    public final GameController game;
    /**
     * Home position relative to the parent's origin, so reset follows a row that has been moved.
     */
    public final float homeX;
    public final float homeY;
    /**
     * An AtomicBoolean, so a selection changed on another thread is seen by the next draw.
     */
    public final AtomicBoolean selected;

    /**
     * The type is taken from the parent's priority. The position given is the home position.
     */
    public CounterCell(float x, float y, float w, float h, int slot, CounterBase parent) {
        super(x, y, w, h);
        this.slot = slot;
        this.parent = parent;
        this.removable = false;
        this.game = GameController.getInstance();
        // For example, a parent at (100, 50) and a cell at (130, 60) give home (30, 10). If the
        // row later moves to (100, 90), reset puts the cell at (130, 100).
        this.homeX = x - parent.getX();
        this.homeY = y - parent.getY();
        this.selected = new AtomicBoolean(false);
        setDepth(36);
        // The parent's priority must already be set when its cells are made, as CounterBase's
        // constructor does.
        setPriority(parent.getPriority());
    }

    /**
     * A selected tray peg is drawn with its large bitmap.
     */
    public final void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    /**
     * Moves the cell back to its home position in the parent.
     */
    public final void reset() {
        moveTo(parent.getX() + homeX, parent.getY() + homeY);
    }

    /**
     * Hit test on the home rectangle, wherever the cell has been dragged. Edges are inclusive.
     */
    public final boolean withinTapArea(float x, float y) {
        float left = parent.getX() + homeX;
        float top = parent.getY() + homeY;
        return x >= left && x <= left + getWidth() && y >= top && y <= top + getHeight();
    }

    @Override
    public final void onDrawContent(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // An empty hole has no bitmap, so only the slot image beneath it shows.
        Bitmap bitmap = game.getCellBitmap(parent.row, slot, getPriority(), selected.get());
        if (bitmap != null) {
            // Recycling takes the bitmap's lock too, so the check inside it holds for the draw.
            synchronized (bitmap) {
                if (!bitmap.isRecycled()) {
                    // The bitmap is centred in the cell's current bounds, so a larger selected
                    // bitmap spreads evenly around the hole.
                    canvas.drawBitmap(bitmap,
                            getX() + (getWidth() - bitmap.getWidth()) / 2.0f,
                            getY() + (getHeight() - bitmap.getHeight()) / 2.0f,
                            null);
                }
            }
        }
    }
}
