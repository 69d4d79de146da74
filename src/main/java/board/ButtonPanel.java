/*
 * Draws a plate bitmap, two stacked text labels and a right-aligned row of status icons, all
 * shifted vertically by a shared offset. The layout is computed once in the constructor from the
 * plate's values. An owner sets the flags and the scroll speed and adds the panel as a frame
 * listener. update then moves the offset by scrollSpeed each tick of more than 9 ms, clears the
 * flags when the slide ends, removes the listener and notifies the object returned by
 * panel.getPanelCodigo(). Icons are chosen at draw time from the game state.
 */
package board;

import app.surface.Sprite;

import sprite.LabelSprite;

import app.board.BoardView;

import app.input.GameController;

import app.graphics.TileData;
import app.graphics.TileRenderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Sliding panel with a plate background, two text labels and a row of
 * state icons on its right side.
 */
public final class ButtonPanel extends Sprite {

    public final BoardView panel;

    public final GameController game = GameController.getInstance();
    public final float rightX;
    public final float topY;

    /**
     * Optional paint for the plate; it starts null, so the plate is drawn without a paint.
     */
    public final AtomicReference<Paint> tint;
    /**
     * True once the row has slid fully out; cleared when it slides back in or is snapped back.
     */
    public final AtomicBoolean done;
    public final TileData plate;
    public final float buttonSize;
    public final LabelSprite topLabel;
    public final float centerY;
    /**
     * Offset change per step: positive moves the row down toward its resting place, negative moves
     * it up and out.
     */
    public float scrollSpeed;

    public Bitmap thirdToggleIcon;
    public Bitmap secondToggleIcon;
    public Bitmap normalIcon;
    public Bitmap firstToggleIcon;
    public Bitmap alternateIcon;

    public final LabelSprite bottomLabel;
    public final float bottomY;

    public final AtomicBoolean exiting;
    public final AtomicBoolean entering;
    public final AtomicBoolean animating;
    /**
     * Distance moved per step, 1.5 times the layout scale's minimum dimension.
     */
    public final float spacing;
    /**
     * Vertical shift added to every drawn item: 0 is the resting place, minus the height is fully
     * out.
     */
    public float offset;

    /**
     * Milliseconds built up since the last step.
     */
    public long elapsed;

    /**
     * Constructs the button panel with layout computation and icon sprite creation.
     *
     * @param left   left edge of the panel
     * @param top    top edge of the panel
     * @param width  panel width
     * @param height panel height
     * @param panel  owning gameboard panel
     * @param plate  plate data drawn behind the labels
     */
    public ButtonPanel(float left, float top, float width, float height,
                BoardView panel,
                TileData plate) {
        super(left, top, width, height);

        TileRenderer factory = game.bitmapCache;
        this.panel = panel;
        this.plate = plate;
        // Start disabled
        setEnabled(false);
        this.exiting = new AtomicBoolean(false);
        this.entering = new AtomicBoolean(false);
        this.animating = new AtomicBoolean(false);
        this.done = new AtomicBoolean(false);
        this.spacing = game.layoutScale.minDimension() * 1.5F;
        this.offset = 0.0F;
        this.tint = new AtomicReference<Paint>(null);

        // Paint for the bottom label
        Paint bottomPaint = new Paint(1);
        bottomPaint.setColor(-16777216);
        bottomPaint.setTextSize(0.0F);
        bottomPaint.setDither(true);
        Typeface mainTypeface = this.game.loadMainTypeface(false);
        bottomPaint.setTypeface(mainTypeface);
        // With the default typeface the bottom text is drawn as a translucent outline whose stroke
        // equals the layout's minimum dimension but is never thinner than 1 pixel; other typefaces
        // are filled.
        if (mainTypeface.equals(GameController.defaultTypeface)) {
            bottomPaint.setStyle(Paint.Style.STROKE);
            float strokeWidth = this.game.layoutScale.minDimension();
            if (strokeWidth < 1.0F) {
                strokeWidth = 1.0F;
            }

            bottomPaint.setStrokeWidth(strokeWidth);
            bottomPaint.setAlpha(200);
        } else {
            bottomPaint.setStyle(Paint.Style.FILL);
        }

        Paint topPaint = new Paint(1);
        topPaint.setColor(-16777216);
        topPaint.setTextSize(0.0F);
        topPaint.setDither(true);
        topPaint.setStyle(Paint.Style.FILL);
        topPaint.setAlpha(200);
        Typeface secondTypeface = this.game.loadMainTypeface(true);
        // If the second typeface is only the default, a style 2 variant of the default is used
        // instead.
        if (secondTypeface.equals(GameController.defaultTypeface)) {
            topPaint.setTypeface(Typeface.create(GameController.defaultTypeface, 2));
        } else {
            topPaint.setTypeface(secondTypeface);
        }

        // values is read as left, top, right, bottom.
        float[] values = plate.values;
        float plateHeight = values[3] - values[1];
        // The bottom label takes 55 percent of the plate height and the top label the remaining
        // 45, which also sets the icon size: a plate from 10 to 110 gives buttonSize 45, topY 10
        // and bottomY 55.
        float bottomHeight = plateHeight * 0.55F;
        this.buttonSize = plateHeight - bottomHeight;
        float labelTop = values[1];
        this.topY = labelTop;
        this.topLabel = new LabelSprite(values[0], labelTop, values[2] - values[0], this.buttonSize, topPaint, 0);
        this.topLabel.setPriority(this.getDepth());
        this.topLabel.setEnabled(false);
        this.bottomY = this.topY + this.buttonSize;
        this.bottomLabel = new LabelSprite(values[0], this.bottomY, values[2] - values[0], bottomHeight, bottomPaint, 1);
        this.bottomLabel.setPriority(this.getDepth());
        this.bottomLabel.setEnabled(false);
        this.bottomLabel.setText(LabelSprite.getResourceText(2131820651, this.game.activity));
        // Left edge of the state icon, one buttonSize in from the plate's right edge.
        this.rightX = values[2] - this.buttonSize;
        this.normalIcon = factory.loadScaledResource(this.buttonSize, this.buttonSize, 2131230917);
        this.alternateIcon = factory.loadScaledResource(this.buttonSize, this.buttonSize, 2131230918);
        float iconSize = 0.95F * this.buttonSize;
        this.firstToggleIcon = factory.loadScaledResource(iconSize, iconSize, 2131230919);
        this.secondToggleIcon = factory.loadScaledResource(iconSize, iconSize, 2131230921);
        this.thirdToggleIcon = factory.loadScaledResource(iconSize, iconSize, 2131230920);
        // Centers the smaller toggle icons in the top band: with buttonSize 45 the icons are 42.75
        // and start 1.125 below the plate top.
        this.centerY = (this.buttonSize - iconSize) * 0.5F + values[1];
        this.redraw();
    }

    /**
     * Each icon is recycled under its own lock and then set to null, so onDraw's checks skip it
     * and a second call does nothing.
     */
    public final void recycleBitmaps() {
        Bitmap lock;
        if (this.normalIcon != null && !this.normalIcon.isRecycled()) {
            lock = this.normalIcon;
            synchronized(lock) {
                this.normalIcon.recycle();
                this.normalIcon = null;
            }
        }

        if (this.alternateIcon != null && !this.alternateIcon.isRecycled()) {
            lock = this.alternateIcon;
            synchronized(lock) {
                this.alternateIcon.recycle();
                this.alternateIcon = null;
            }
        }

        if (this.thirdToggleIcon != null && !this.thirdToggleIcon.isRecycled()) {
            lock = this.thirdToggleIcon;
            synchronized(lock) {
                this.thirdToggleIcon.recycle();
                this.thirdToggleIcon = null;
            }
        }

        if (this.secondToggleIcon != null && !this.secondToggleIcon.isRecycled()) {
            lock = this.secondToggleIcon;
            synchronized(lock) {
                this.secondToggleIcon.recycle();
                this.secondToggleIcon = null;
            }
        }

        if (this.firstToggleIcon != null && !this.firstToggleIcon.isRecycled()) {
            lock = this.firstToggleIcon;
            synchronized(lock) {
                this.firstToggleIcon.recycle();
                this.firstToggleIcon = null;
            }
        }

    }

    @Override
    public final void update(long delta) {
        synchronized(this) {
            // Steps only while animating and once more than 9 ms have built up; elapsed is reset
            // to zero, so there is at most one step per call. With height 60 and spacing 3, an
            // exit goes 0, -3, … -60 over 20 steps and finishes on the next one.
            if (this.animating.get()) {
                this.elapsed += delta;
                if (this.elapsed > 9L) {
                    this.elapsed = 0L;
                    if (this.exiting.get()) {
                        // The exit continues while any part of the row is still in view, that is,
                        // while offset plus height is above zero.
                        if (this.offset + this.getHeight() > 0.0F) {
                            this.offset += this.scrollSpeed;
                        } else {
                            this.animating.set(false);
                            this.done.set(true);
                            this.exiting.set(false);
                            this.panel.removeFrameListener(this);
                            // Once the exit ends, enableScoreLabel is called on the owner's panel.
                            this.panel.getPanelCodigo().enableScoreLabel();
                        }
                    } else if (this.entering.get()) {
                        float current = this.offset;
                        float speed = this.scrollSpeed;
                        // Entering steps while one more step stays below zero; the last step snaps
                        // the offset to exactly 0 instead of overshooting.
                        if (current + speed < 0.0F) {
                            this.offset = current + speed;
                        } else {
                            this.offset = 0.0F;
                            this.animating.set(false);
                            this.done.set(false);
                            this.entering.set(false);
                            this.panel.removeFrameListener(this);
                            // Once the row is back, setLabelsPaused(true) is called on the owner's
                            // panel.
                            this.panel.getPanelCodigo().setLabelsPaused(true);
                        }
                    }

                    // Redraws after every step, including the final one.
                    this.redraw();
                }
                return;
            }

        }
    }

    @Override
    public final void release() {
        // Removes the listener before any bitmap is recycled.
        BoardView owner = this.panel;
        if (owner != null) {
            owner.removeFrameListener(this);
        }

        TileData plateData = this.plate;
        if (plateData != null) {
            // Recycles the plate bitmap under the plate's lock, skipping it if it is already
            // recycled.
            synchronized(plateData) {
                Bitmap bitmap = this.plate.bitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        this.recycleBitmaps();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (canvas != null) {
            TileData plateData = this.plate;
            Bitmap plateBitmap = null;
            if (plateData != null) {
                plateBitmap = plateData.bitmap;
            }

            if (plateBitmap != null && !plateBitmap.isRecycled()) {
                // The plate is drawn at the left edge, shifted by the offset; a null tint draws it
                // without a paint.
                float y = this.offset;
                AtomicReference<Paint> tintRef = this.tint;
                Paint tintPaint;
                if (tintRef == null) {
                    tintPaint = null;
                } else {
                    tintPaint = tintRef.get();
                }

                canvas.drawBitmap(plateBitmap, 0.0F, y, tintPaint);
            }

            LabelSprite label = this.bottomLabel;
            float labelY;
            if (label != null) {
                // Labels are moved to their base Y plus the current offset before each draw, so
                // the base positions stay fixed and the shift never builds up.
                labelY = this.offset + this.bottomY;
                label.moveTo(label.getX(), labelY);
                label.draw(canvas);
            }

            label = this.topLabel;
            if (label != null) {
                labelY = this.offset + this.topY;
                label.moveTo(label.getX(), labelY);
                label.draw(canvas);
            }

            GameController controller = this.game;
            Bitmap stateIcon;
            // The state icon at rightX is the alternate one while the game state is active,
            // otherwise the normal one.
            if (controller.gameState.isActive()) {
                stateIcon = this.alternateIcon;
            } else {
                stateIcon = this.normalIcon;
            }

            float iconX = this.rightX;
            float iconY = this.centerY;
            if (stateIcon != null && !stateIcon.isRecycled()) {
                canvas.drawBitmap(stateIcon, iconX, this.offset + iconY, (Paint)null);
            }

            // Toggle icons go right to left, each one buttonSize left of the last one drawn, so
            // skipped icons leave no gap. With rightX 200 and buttonSize 45, and with allowZero
            // and hasColor11 set but not repeatColors, the third toggle icon goes at 155 and the
            // second at 110.
            if (controller.gameState.allowZero && this.thirdToggleIcon != null && !this.thirdToggleIcon.isRecycled()) {
                iconX -= this.buttonSize;
                canvas.drawBitmap(this.thirdToggleIcon, iconX, this.offset + iconY, (Paint)null);
            }

            if (controller.gameState.repeatColors && this.firstToggleIcon != null && !this.firstToggleIcon.isRecycled()) {
                iconX -= this.buttonSize;
                canvas.drawBitmap(this.firstToggleIcon, iconX, this.offset + iconY, (Paint)null);
            }

            if (controller.gameState.hasColor11 && this.secondToggleIcon != null && !this.secondToggleIcon.isRecycled()) {
                iconX -= this.buttonSize;
                canvas.drawBitmap(this.secondToggleIcon, iconX, this.offset + iconY, (Paint)null);
            }

        }
    }
}
