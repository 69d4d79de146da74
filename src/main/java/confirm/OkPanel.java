/*
 * Sprite that draws a prepared bitmap at its own position. It keeps the two values BoardView needs
 * to slide it: startX for its home position and margin for its offset. It draws nothing beyond
 * that bitmap.
 */
package confirm;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.graphics.LayoutState;
import app.input.GameController;
import app.surface.Sprite;

/**
 * The confirm control of the current row. It is a copy of the row's holes in the confirm tint,
 * sized like the row and drawn one layer beneath the grid; BoardView shows it shifted left by
 * margin, so that one hole of it stands out before the row. Tapping it submits the row (touch
 * group 103, depth 104).
 */
public final class OkPanel extends Sprite {
    public final GameController game;
    /**
     * The x given at construction, where hideOK puts the panel back.
     */
    public final float startX;
    /**
     * How far the panel stands out to the left of the row: one hole pitch of the slot, or the
     * height without a slot.
     */
    public final float margin;
    /**
     * May be null, and its bitmap may be null; then nothing is drawn but the tap still works.
     */
    public final LayoutState selection;

    public OkPanel(float x, float y, float w, float h, LayoutState selection) {
        super(x, y, w, h);
        this.game = GameController.getInstance();
        // Saved once; later moves of the sprite leave it unchanged.
        this.startX = x;
        this.selection = selection;
        // Without a selection the offset falls back to the panel height. For example, h 48 gives a
        // 48-pixel offset.
        this.margin = selection != null ? selection.endOffset : h;
        // Depth 104 is one above the touch group, so the panel is drawn one layer beneath the
        // grid.
        setDepth(104);
        setPriority(103);
    }

    @Override
    public final void onDrawContent(Canvas canvas) {
        if (canvas == null || selection == null) {
            return;
        }
        // The bitmap is read once into a local, so the lock and the draw use the same object even
        // if selection.bitmap is replaced in the meantime.
        Bitmap bitmap = selection.bitmap;
        if (bitmap != null) {
            // Recycling takes the bitmap's lock too, so the check inside it holds for the draw.
            synchronized (bitmap) {
                if (!bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, getX(), getY(), null);
                }
            }
        }
    }
}
