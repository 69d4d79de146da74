/*
 * Lays out the guess grid's rows as TableSlot children inside the given bounds, then answers
 * queries by row index. The constructor first asks the bitmap cache for the focus slot, passing
 * the panel width, the row height and the game's peg count. Only then does it create the rows,
 * because every TableSlot takes that one LayoutState. Every method that takes a row goes through
 * hasRow, so a row out of range does nothing or yields null. Release frees the sprite first and
 * then each row.
 */
package grid;

import app.graphics.LayoutState;
import app.input.GameController;
import app.score.CounterCell;
import app.surface.Sprite;
import app.table.TableSlot;

/**
 * The guess grid: one row per board row, row 0 at the bottom, spaced like the marks, records and
 * number columns so that the rows line up. Building it lays out the renderer's focus slot, which
 * the code row, the confirm plate and the colour tray are sized from.
 */
public final class GridPanel extends Sprite {
    public final float originX;
    public final float originY;
    public final GameController game;
    public final TableSlot[] cells;

    /**
     * bounds are left, top, right and bottom; spacing is the gap between rows and at both ends.
     */
    public GridPanel(float[] bounds, float spacing) {
        super(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
        this.originX = bounds[0];
        this.originY = bounds[1];
        synchronized (this) {
            setDepth(22);
            setPriority(22);
            this.game = GameController.getInstance();
            int count = game.gameState.getRowCount();
            // The same split as the other columns: one spacing below each row and one above the
            // top row.
            float rowHeight = (getHeight() - (count + 1) * spacing) / count;
            LayoutState slot = game.bitmapCache.setFocusSlot(getWidth(), rowHeight, game.gameState.pegCount);
            this.cells = new TableSlot[count];
            // Example: height 1000, 10 rows and spacing 10 give rowHeight 89. Row 0's top is y +
            // 901 and each next row sits 99 higher, so row 9's top is y + 10, leaving one spacing
            // above it.
            float cursorY = getY() + getHeight() - spacing - rowHeight;
            for (int i = 0; i < count; i++) {
                cells[i] = new TableSlot(getX(), cursorY, getWidth(), rowHeight, slot, i);
                addChild(cells[i]);
                cursorY -= rowHeight + spacing;
            }
        }
    }

    /**
     * False for negative rows and for the row count or more.
     */
    public final boolean hasRow(int row) {
        return row >= 0 && row < cells.length;
    }

    /**
     * Enables the row; the game's current row is drawn highlighted.
     */
    public final void setSelected(int row) {
        if (hasRow(row)) {
            cells[row].setEnabled(true);
        }
    }

    /**
     * Sets the row's enabled state from the game's current row: enabled up to it, disabled after.
     */
    public final void updateRow(int row) {
        if (hasRow(row)) {
            cells[row].setEnabled(row <= game.gameState.currentRow);
        }
    }

    /**
     * The cell of the given row under the point that can take a peg, or null.
     */
    public final CounterCell findPiece(float x, float y, int row) {
        return hasRow(row) ? cells[row].counter.findPiece(x, y) : null;
    }

    @Override
    public final void release() {
        super.release();
        for (TableSlot slot : cells) {
            if (slot != null) {
                slot.release();
            }
        }
    }
}
