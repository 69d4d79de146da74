/*
 * Each slot builds one ScoreLabel when constructed, keeps it in counter and adds it as its child,
 * all under the slot's own lock. Releasing a slot releases the sprite and then that counter, and
 * releaseAll does the same for each entry of a column's array.
 */
package pegs;

import app.graphics.LayoutState;
import app.score.CounterBase;
import app.score.ScoreLabel;
import app.surface.Sprite;

/**
 * One slot box of a column panel. It holds a counter for its row, centred in the box and laid out
 * by the column's slot. The kind tells the column: 0 colour tray, 1 marks, 2 records; it gives
 * the type of the cells (50, 30 or 57), which is also the slot's depth and priority.
 */
public final class Child extends Sprite {
    public CounterBase counter;

    public Child(float x, float y, float w, float h, LayoutState layout, int index, int kind) {
        super(x, y, w, h);
        int type = kind == 0 ? 50 : kind == 1 ? 30 : 57;
        synchronized (this) {
            setDepth(type);
            setPriority(type);
            // The label is centred using minSize across and mediumSize down: a 100 by 80 box with
            // minSize 60 and mediumSize 40 puts it 20 in and 20 down.
            counter = new ScoreLabel(x + (w - layout.minSize) / 2.0f, y + (h - layout.mediumSize) / 2.0f,
                    layout, index, type);
            addChild(counter);
        }
    }

    @Override
    public final void release() {
        super.release();
        CounterBase current = counter;
        if (current != null) {
            current.release();
        }
    }

    /**
     * Releases each slot of a column panel; the array is the lock, and empty entries are skipped.
     */
    public static void releaseAll(Child[] slots) {
        if (slots != null) {
            synchronized (slots) {
                for (Child child : slots) {
                    if (child != null) {
                        child.release();
                    }
                }
            }
        }
    }
}
