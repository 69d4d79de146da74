/*
 * Builds a column of numbered labels that fills this sprite, one label per row count reported by
 * the game state, each added as a disabled child sprite. The constructor sizes equal slots
 * separated by equal gaps, picks a font size, and creates the labels top to bottom from copies of
 * one reference paint. setSlotSelected later switches a label's highlight by its index.
 */
package app.level;

import app.surface.Sprite;

import app.graphics.LayoutState;

import app.input.GameController;

import sprite.LabelSprite;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 Vertical column of numbered labels, one per level, stacked from top to bottom with
 equal gaps. The labels are child sprites; a label can be highlighted by its index.
 */
public final class LevelSelectorScene extends Sprite {
    public final float textSize;
    public final float originX, originY;
    public final float slotWidth;
    public float cursorY;
    public final LabelSprite[] slots;
    public final GameController app;

    public LevelSelectorScene(float[] dim, float padding) {
        super(dim[0], dim[1], dim[2] - dim[0], dim[3] - dim[1]);
        this.originX = dim[0];
        this.originY = dim[1];
        this.setEnabled(true);
        synchronized (this) {
            setDepth(55);
            setPriority(55);
            app = GameController.getInstance();
            final int count = app.gameState.getRowCount();
            // height of each slot after removing the gaps between the slots
            this.slotWidth = (getHeight() - ((float) (count + 1) * padding)) / (float) count;
            float fontSize;
            LayoutState state = app.bitmapCache.focusSlot;
            // With a focus layout state the font is 80% of its medium size; otherwise it is 85% of
            // the smaller of the width and the slot height.
            if (state != null) {
                fontSize = state.mediumSize * 0.8f;
            } else {
                fontSize = Math.min(getWidth(), slotWidth) * 0.85f;
            }
            this.textSize = fontSize;
            this.slots = new LabelSprite[count];
            this.cursorY = this.getY() + padding;
            // -16777216 is the ARGB int for opaque black.
            final int color = -16777216;
            final String fontFile = "Royalacid_o.ttf";
            final boolean useDefaultTypeface = false;
            // reference paint
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setTypeface(app.loadTypeface(fontFile, useDefaultTypeface));
            p.setTextSize(fontSize);
            p.setDither(true);
            p.setColor(color);
            p.setStyle(Paint.Style.FILL);
            // Counting down while moving down puts the label for count at the top and the label
            // for 1 at the bottom; label i is stored at slots[i - 1], so index 0 is the bottom
            // label.
            for (int i = count; i > 0; i--) {
                Paint labelPaint = new Paint(p);
                LabelSprite thumb = new LabelSprite(getX(), cursorY, getWidth(), slotWidth, labelPaint, 1);
                thumb.setText(app.formatNumber(i));
                thumb.setDepth(56);
                thumb.setPriority(this.getPriority());
                thumb.setEnabled(false);
                this.addChild(thumb);
                slots[i - 1] = thumb;
                cursorY = slotWidth + padding + cursorY;
                // After the top label is built, the reference paint takes that label paint's text
                // size, so the copies made for later labels start from it.
                if (i == count) {
                    p.setTextSize(labelPaint.getTextSize());
                }
            }
        }
    }

    @Override
    public final void onDrawContent(Canvas canvas) {
        //All slot rendering is done by LabelSprite children
    }

    public final void setSlotSelected(final int position, final boolean s) {
        // Out-of-range indices and empty slots are ignored; the highlight change runs under the
        // slots array's lock.
        if (slots == null || position < 0 || position >= slots.length || slots[position] == null) {
            return;
        }
        synchronized (this.slots) {
            slots[position].setHighlighted(s);
        }
    }

}
