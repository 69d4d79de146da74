/*
 * Sprite for one guess row. It computes the box of the row's holes once and places a ScoreLabel
 * child there to draw them. In onDrawContent it paints a translucent band across the whole row box
 * when this row is the game's current row and hasSelection() is false.
 */
package app.table;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.graphics.LayoutState;
import app.input.GameController;
import app.score.CounterBase;
import app.score.ScoreLabel;
import app.surface.Sprite;

/**
 * One guess row of the grid: the row's holes, centred in the row box, with one board cell (type
 * 22) per peg. The row the game is on is drawn highlighted while play continues.
 */
public final class TableSlot extends Sprite {
    /**
     * Left, top, right and bottom of the row's holes, as laid out at construction.
     */
    public final float[] bounds;
    public final CounterBase counter;
    public final int row;
    public final GameController game;
    public final Paint highlightPaint;

    public TableSlot(float x, float y, float w, float h, LayoutState slot, int row) {
        super(x, y, w, h);
        this.row = row;
        this.game = GameController.getInstance();
        synchronized (this) {
            setDepth(22);
            setPriority(22);
            // This centres the hole box in the row. For example, w 300 and minSize 200 give left =
            // x + 50; top is found the same way from h and mediumSize.
            float left = x + (w - slot.minSize) / 2.0f;
            float top = y + (h - slot.mediumSize) / 2.0f;
            this.bounds = new float[]{left, top, left + slot.minSize, top + slot.mediumSize};
            // The child is built at the box's top-left corner, with type 22 like the row.
            this.counter = new ScoreLabel(left, top, slot, row, 22);
            addChild(this.counter);
            // A translucent white band lightens the board under the current row in every theme.
            this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.highlightPaint.setStyle(Paint.Style.FILL);
            this.highlightPaint.setColor(Color.argb(64, 255, 255, 255));
        }
    }

    @Override
    public final void release() {
        super.release();
        // The child is released together with the row; nothing else here releases it.
        counter.release();
    }

    @Override
    public final void onDrawContent(Canvas canvas) {
        // The band covers the full row box, not just bounds. It is skipped while a selection
        // exists, and also when canvas is null.
        if (canvas != null && row == game.gameState.currentRow && !game.gameState.hasSelection()) {
            canvas.drawRect(getX(), getY(), getX() + getWidth(), getY() + getHeight(), highlightPaint);
        }
    }
}
