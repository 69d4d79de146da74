/*
 * Base of the rows of peg holes: it keeps the cells, finds the editable cell under a drop point,
 * and releases its cells along with itself. Each lookup asks the controller with the row, the
 * cell's slot and this depth, so the same cell can be editable or not as the game moves on.
 */
package app.score;

import app.input.GameController;
import app.surface.Sprite;

/**
 * A row of cells bound to one row of the game. Its priority is the type of its cells, and its
 * depth is the type GameController.isCellEditable checks when a drop target is looked up (41 for
 * the code row in the header, otherwise the cell type).
 */
public class CounterBase extends Sprite {
    public CounterCell[] cells;
    /**
     * Game row the cells show; for the colour tray the index into the candidates.
     */
    public int row;
    public final GameController game;

    public CounterBase(float x, float y, float w, float h, int row, int type) {
        super(x, y, w, h);
        this.row = row;
        this.game = GameController.getInstance();
        setDepth(type);
        setPriority(type);
    }

    /**
     * The cell whose home rectangle holds the point and that can take a peg, or null. Home
     * rectangles are used so that the cell being dragged is never its own target.
     */
    public final CounterCell findPiece(float x, float y) {
        // The field is read once into a local, so a swap of cells during the loop cannot change
        // the array being walked.
        CounterCell[] current = cells;
        if (current != null) {
            // The first match wins, so where two cells touch at a shared edge, the earlier cell
            // takes the point, since edges are inclusive.
            for (CounterCell cell : current) {
                if (cell != null && cell.withinTapArea(x, y)
                        && game.isCellEditable(row, cell.slot, getDepth())) {
                    return cell;
                }
            }
        }
        return null;
    }

    /**
     * As findPiece, matching on the x coordinate alone.
     */
    public final CounterCell findPieceAtX(float x) {
        CounterCell[] current = cells;
        if (current != null) {
            for (CounterCell cell : current) {
                if (cell != null) {
                    // The home left edge is used, as in withinTapArea, so a dragged cell is still
                    // found at its own column.
                    float left = getX() + cell.homeX;
                    if (x >= left && x <= left + cell.getWidth()
                            && game.isCellEditable(row, cell.slot, getDepth())) {
                        return cell;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void release() {
        super.release();
        CounterCell[] current = cells;
        if (current != null) {
            for (CounterCell cell : current) {
                if (cell != null) {
                    cell.release();
                }
            }
        }
    }
}
