/*
 * Builds a toolbar sprite whose children are a board strip button, a score label, an info button,
 * a sliding ButtonPanel row and two stacked square buttons, all placed in the constructor from the
 * panel's bounds and from geometry read off the BoardView. The public methods drive the row's
 * slide through its atomic flags (entering, exiting, done, animating) and register the row as a
 * frame listener so that the row's own update moves its offset. Sound 9 plays when a slide is
 * under way. Frame bitmaps are rebuilt on demand and recycled on release.
 */
package board;

import app.surface.Sprite;

import sprite.ImageSprite;

import app.score.CounterBase;
import app.score.ScoreLabel;

import app.input.GameController;

import app.graphics.LayoutState;
import app.graphics.TileData;
import app.graphics.TileRenderer;
import app.graphics.TintedPaint;

import app.board.BoardView;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Toolbar panel holding the board strip button, the score label, the info
 * button, the sliding action row and two extra square buttons.
 */
public final class BoardPanel extends Sprite {
    /**
     * startX and startY keep the position the panel had when it was built.
     */
    public final float startX;
    public final float startY;
    public final TileRenderer factory;

    public final GameController game;
    public final ImageSprite boardButton;
    public final ScoreLabel scoreLabel;

    public Bitmap[] frames;
    public Bitmap[] alternateFrames;
    // Inner panel components, created during initialization and drawn/managed here
    public final ButtonPanel actionRow;
    public final ImageSprite infoButton;
    public final ImageSprite firstButton;
    public final ImageSprite secondButton;
    /**
     * Edge length of the info button icons, reused by reloadFrames so that rebuilt frames keep the
     * original size.
     */
    public final float buttonSize;
    /**
     * Board strip frames; the width of the first frame sets the strip's width.
     */
    public Bitmap[] boardFrames;

    // Builds all child sprites of the toolbar.
    public BoardPanel(float[] coords, BoardView panel) {
        // coords are read as left, top, right, bottom, so {10, 20, 410, 100} gives a 400 by 80
        // panel at (10, 20).
        super(coords[0], coords[1], coords[2] - coords[0], coords[3] - coords[1]);
        this.game = GameController.getInstance();
        this.factory = this.game.bitmapCache;
        this.startX = this.getX();
        this.startY = this.getY();
        this.setDepth(40);
        this.setPriority(40);
        synchronized (this) {
            // The strip is two and a half first-frame widths wide, so a 40-pixel frame gives 100;
            // the same width is subtracted later when the square buttons are sized.
            float boardWidth = (this.boardFrames = this.factory.createSpriteSheet(this.getHeight()))[0].getWidth() * 2.5F;
            // hitbox sprite over the board strip
            this.boardButton = new ImageSprite(this.getX(), this.getY(),
                    boardWidth, this.getHeight(), this.boardFrames);
            this.boardButton.setDepth(90);
            this.boardButton.setPriority(this.getPriority());
            this.addChild(this.boardButton);
            LayoutState slot = this.factory.focusSlot;
            // score label starts at the first board cell and is vertically centered
            float scoreX = panel.getPanelTablero().cells[0].bounds[0];
            float panelY = this.getY();
            float panelHeight = this.getHeight();
            float labelHeight = slot.mediumSize;
            float scoreY;
            try {
                // Centers the label band vertically: a height of 80, a label size of 30 and a top
                // of 10 put the label at 35.
                scoreY = (panelHeight - labelHeight) * 0.5F + panelY;
            } catch (Throwable error) {
                throw new IllegalMonitorStateException();
            }
            this.scoreLabel = new ScoreLabel(scoreX, scoreY, slot, 0, this.getPriority());
            this.scoreLabel.setDepth(41);
            this.scoreLabel.setEnabled(false);
            this.addChild(this.scoreLabel);
            // info button starts right of the score label
            float infoX = scoreX + slot.minSize;
            // button spans remaining panel width, width-limited so it fits
            float infoWidth = this.getX() + this.getWidth() - infoX;
            // Takes 90 percent of the smaller of the remaining width and the panel height, so the
            // icon fits both ways: 120 wide and 80 high gives 72.
            this.buttonSize = Math.min(infoWidth, this.getHeight()) * 0.9F;
            this.frames = this.factory.createIconPair(2131230940, 2131230941, this.buttonSize);
            this.infoButton = new ImageSprite(infoX, this.getY(), infoWidth, this.getHeight(), this.frames);
            this.infoButton.setDepth(91);
            this.infoButton.setPriority(this.getPriority());
            this.addChild(this.infoButton);
            // The row starts at the right edge of getPlantilla()'s third bounds and runs to the
            // panel's right edge.
            float rowX = panel.getPlantilla().getThirdBounds()[2];
            float rowWidth = this.getWidth() - (rowX - this.getX());
            // The plate is sized to the row before the row is built, because ButtonPanel lays out
            // its labels from the plate's values.
            TileData plate = this.factory.updateCachedShape(rowWidth, this.getHeight());
            this.actionRow = new ButtonPanel(rowX, this.getY(), rowWidth, this.getHeight(), panel, plate);
            this.addChild(this.actionRow);
            // size the two stacked square buttons left of the action row
            float halfGap = (rowX - this.getX() - boardWidth) * 0.5F;
            float halfHeight = this.getHeight() * 0.5F;
            float side = Math.min(halfGap, halfHeight);
            float buttonX = rowX - 1.25F * side;
            float iconSize = side * 0.95F;
            Bitmap firstBackground = this.factory.loadScaledResource(iconSize, iconSize, 2131230889);
            GameController firstApp = this.factory.app;
            // ensureColorTheme runs before colorTheme is read for the tint.
            firstApp.ensureColorTheme();
            Bitmap[] firstFrames = this.factory.composeIconPair(2131230944, 2131230945, iconSize,
                    this.factory.applyPaintToBitmap(firstBackground,
                            new TintedPaint(firstApp.colorTheme, 2)));
            this.firstButton = new ImageSprite(buttonX, this.getY(), side, side, firstFrames);
            this.firstButton.setDepth(97);
            this.firstButton.setPriority(this.getPriority());
            this.addChild(this.firstButton);
            Bitmap secondBackground = this.factory.loadScaledResource(iconSize, iconSize, 2131230889);
            GameController secondApp = this.factory.app;
            secondApp.ensureColorTheme();
            Bitmap[] secondFrames = this.factory.composeIconPair(2131230930, 2131230931, iconSize,
                    this.factory.applyPaintToBitmap(secondBackground,
                            new TintedPaint(secondApp.colorTheme, 2)));
            this.secondButton = new ImageSprite(buttonX, this.getY() + halfHeight, side, side, secondFrames);
            this.secondButton.setDepth(98);
            this.secondButton.setPriority(this.getPriority());
            this.addChild(this.secondButton);
        }
    }

    // Recycles every bitmap in the given array
    public static void recycleFrames(Bitmap[] bitmaps) {
        int index;
        Bitmap bitmap;
        if (bitmaps != null) {
            for (index = 0; index < bitmaps.length; ++index) {
                bitmap = bitmaps[index];
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmaps[index].recycle();
                }
            }
        }

    }

    /**
     * Recycles and recreates all icon and button frame bitmaps.
     */
    public final void refreshFrames() {
        synchronized (this) {
            // Rebuilds the board frames first, then the info button frames, all under the panel's
            // lock.
            this.rebuildBoard();
            this.reloadFrames();
        }
    }

    /**
     * Slides the action row back into view.
     */
    public final void startAnimation() {
        Sprite button = this.infoButton;
        if (button != null) {
            button.setEnabled(false);
        }

        ButtonPanel row = this.actionRow;
        // Starts the enter slide only when the row has finished leaving and is not already
        // entering, or while it is still leaving, which turns it around. elapsed is reset so the
        // first step waits a full tick, and the positive spacing moves the offset back toward
        // zero.
        if (row != null && (row.done.get() && !row.entering.get() || row.exiting.get())) {
            synchronized (row) {
                row.elapsed = 0L;
                row.scrollSpeed = row.spacing;
                row.exiting.set(false);
                row.entering.set(true);
                row.animating.set(true);
                row.panel.addFrameListener(row);
            }
        }

        row = this.actionRow;
        // Checked after the flags may have changed, so the sound plays whenever a slide runs or
        // the row is out; a row resting in place, with no flag set, stays silent.
        if (row != null && (row.entering.get() || this.actionRow.exiting.get() || this.actionRow.done.get() && !this.actionRow.entering.get())) {
            this.game.playSound(9);
        }

    }

    /**
     * Instantly puts the action row back in its resting place without animation.
     */
    public final void stopAnimation() {
        ButtonPanel row = this.actionRow;
        // Only a row that is out or leaving is snapped back; a row that is resting or entering is
        // left alone.
        if (row != null && (row.done.get() || this.actionRow.exiting.get())) {
            Sprite button = this.infoButton;
            if (button != null) {
                button.setEnabled(false);
            }

            row = this.actionRow;
            if (!row.done.get() && !row.exiting.get()) {
                return;
            }

            synchronized (row) {
                // Clearing every flag and removing the listener keeps the row from being stepped
                // further; the row is then redrawn at offset zero.
                row.offset = 0.0F;
                row.animating.set(false);
                row.done.set(false);
                row.entering.set(false);
                row.exiting.set(false);
                row.panel.removeFrameListener(row);
                row.panel.getPanelCodigo().setLabelsPaused(true);
                row.redraw();
            }
        }

    }

    /**
     * Reports whether the row has finished sliding out and has not been brought back since.
     */
    public final boolean isDone() {
        return this.actionRow.done.get();
    }

    // Hides or shows the score label and the info button.
    public final synchronized void setLabelsPaused(boolean paused) {
        Sprite counter = this.scoreLabel;
        if (counter != null) {
            counter.setHidden(paused);
        }

        counter = this.infoButton;
        if (counter != null) {
            counter.setHidden(paused);
        }
    }

    // Shows the labels again and slides the action row out.
    public final void resume() {
        this.setLabelsPaused(false);
        this.enableInfoButton();
        ButtonPanel menuPanel = this.actionRow;
        // Starts the exit when the row is resting or entering, so an entering row turns around;
        // the negative spacing moves the offset up until the row is fully out.
        if (menuPanel != null && (!menuPanel.done.get() && !menuPanel.exiting.get() || menuPanel.entering.get())) {
            synchronized (menuPanel) {
                menuPanel.elapsed = 0L;
                menuPanel.scrollSpeed = menuPanel.spacing * -1.0F;
                menuPanel.done.set(false);
                menuPanel.exiting.set(true);
                menuPanel.entering.set(false);
                menuPanel.animating.set(true);
                menuPanel.panel.addFrameListener(menuPanel);
            }
        }

        // The exiting flag set just above makes this true, so the sound plays for any exit that
        // was started.
        if (this.actionRow != null && (this.actionRow.entering.get() || this.actionRow.exiting.get() || !this.actionRow.done.get() && !this.actionRow.exiting.get())) {
            this.game.playSound(9);
        }

    }

    // Swaps in the main/alternate info button frames, then recycles the old set.
    public final void reloadFrames() {
        if (this.infoButton != null) {
            Bitmap[] temp;
            if (this.frames != null) {
                // Locks on the old array; the new set is built before the old one is recycled, and
                // the button switches to the new set only at the end.
                synchronized (this.frames) {
                    temp = this.frames;
                    frames = this.factory.createIconPair(2131230940, 2131230941, this.buttonSize);
                    recycleFrames(temp);
                }
            }

            // The alternate set is rebuilt only if it already exists.
            if (this.alternateFrames != null) {
                synchronized (this.alternateFrames) {
                    temp = this.alternateFrames;
                    alternateFrames = this.factory.createIconPair(2131230942, 2131230943, this.buttonSize);
                    recycleFrames(temp);
                }
            }

            ImageSprite button = this.infoButton;
            // The button was created at depth 91, so it keeps the main frames unless its depth has
            // changed and an alternate set exists.
            if (button.getDepth() != 91 && this.alternateFrames != null) {
                temp = this.alternateFrames;
            } else {
                temp = this.frames;
            }

            button.replaceFrames(temp);
        }
    }

    // Rebuilds the board strip sprite frames so they match the panel height.
    public final void rebuildBoard() {
        if (this.boardFrames != null && this.boardButton != null) {
            synchronized (this.boardFrames) {
                this.boardFrames = this.factory.createSpriteSheet(this.getHeight());
                this.boardButton.replaceFrames(this.boardFrames);
            }
        }

    }

    /**
     * Sets the top label's text while holding both the row's lock and the label's lock, then
     * redraws the row so the new text shows.
     */
    public final void setTitle(String title) {
        ButtonPanel row = this.actionRow;
        if (row != null) {
            synchronized (row) {
                if (row.topLabel != null) {
                    synchronized (row.topLabel) {
                        row.topLabel.setText(title);
                        row.redraw();
                    }
                }

            }
        }
    }

    // Enables the info button.
    public final void enableInfoButton() {
        ImageSprite sprite = this.infoButton;
        if (sprite != null) {
            synchronized (sprite) {
                infoButton.setEnabled(true);
            }
        }

    }

    // Enables the score label.
    public final void enableScoreLabel() {
        if (scoreLabel != null) {
            synchronized (scoreLabel) {
                scoreLabel.setEnabled(true);
            }
        }

    }

    // Releases the child sprites and one set of info button frames.
    @Override
    public final void release() {
        // Releases the parent first, then each child in turn, skipping any that is null.
        super.release();
        CounterBase counter = this.scoreLabel;
        if (counter != null) {
            counter.release();
        }

        ButtonPanel menuPanel = this.actionRow;
        if (menuPanel != null) {
            menuPanel.release();
        }

        ImageSprite sprite = this.infoButton;
        if (sprite != null) {
            sprite.release();
            // The recycled set depends on the info button's depth: at 99 the main frames,
            // otherwise the alternate set, which recycleFrames ignores when null.
            if (sprite.getDepth() == 99) {
                recycleFrames(this.frames);
            } else {
                recycleFrames(this.alternateFrames);
            }
        }

        sprite = this.boardButton;
        if (sprite != null) {
            sprite.release();
        }

        sprite = this.firstButton;
        if (sprite != null) {
            sprite.release();
        }

        sprite = this.secondButton;
        if (sprite != null) {
            sprite.release();
        }

    }

    // Labels and buttons are drawn as child sprites by the engine, so nothing is needed here.
    @Override
    public final void onDrawContent(Canvas canvas) {
    }
}
