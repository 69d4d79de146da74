/*
 * Gives the marks column a sprite with public fields for its geometry, layout and slots, none of
 * which the constructor sets. Release frees the sprite and then every slot through
 * Child.releaseAll, which accepts a null array.
 */
package hints;

import app.graphics.LayoutState;
import app.surface.Sprite;
import pegs.Child;

/**
 * The marks column: one slot per board row, row 0 at the bottom, each holding the white and black
 * marks of its row. BoardView fills the fields and the slots; the panel takes no touch.
 */
public final class HintPanel extends Sprite {
    public float originX;
    public float originY;
    /**
     * Number of rows.
     */
    public int count;
    public float slotHeight;
    public LayoutState layout;
    public Child[] slots;
    public float cursorY;

    public HintPanel(float x, float y, float w, float h) {
        super(x, y, w, h);
    }

    @Override
    public final void release() {
        super.release();
        Child.releaseAll(slots);
    }
}
