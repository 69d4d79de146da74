/*
 * Gives the colour tray a sprite with public fields for its geometry, controller, layout and
 * slots, none of which the constructor sets. Release frees the sprite and then each tray slot
 * through Child.releaseAll, which skips null entries such as the empty-space colour's.
 */
package pegs;

import app.graphics.LayoutState;
import app.input.GameController;
import app.surface.Sprite;

/**
 * The colour tray: one slot per playable colour, stacked upward from the bottom. BoardView fills
 * the fields and the slots.
 */
public final class PegsPanel extends Sprite {
    public float originX;
    public float originY;
    public GameController game;
    /**
     * Height of one slot.
     */
    public float spacing;
    public LayoutState layout;
    /**
     * One entry per candidate colour; the empty-space colour has a null entry. This array hides
     * Sprite's child list, which addChild still fills.
     */
    public Child[] children;
    public float cursorY;

    public PegsPanel(float x, float y, float w, float h) {
        super(x, y, w, h);
    }

    @Override
    public final void release() {
        super.release();
        Child.releaseAll(children);
    }
}
