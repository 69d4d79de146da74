/*
 * Draws a horizontally sliding menu panel: a framed plate, or a flat primary-colour rectangle when
 * the plate has no bitmap, a rotated edge decoration, a back button, a title image and a 3 by 3
 * grid of captioned game icons, all shifted by offsetX. The constructor sizes the plate, lays out
 * every element once and registers with the board view for frame updates. startOpen and startClose
 * set a signed speed and raise the moving flag; update then steps offsetX until the panel is flush
 * at 0 or hidden, and onDraw re-places each element from offsetX. Animation state changes run
 * under the scene's own lock.
 */
package app.menu2;

import ui.graphics.ViewHelper;

import app.sound.SoundHandler;

import app.surface.Sprite;

import sprite.ImageSprite;
import sprite.IconCaptionSprite;
import sprite.LabelSprite;

import app.board.BoardView;

import app.input.GameController;

import app.graphics.Palette;
import app.graphics.ShapeParams;
import app.graphics.TileData;
import app.graphics.TileRenderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import rc4812.android.classicmastermind.R;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 Menu panel that slides in and out horizontally (offset + speed). It holds a back button,
 a title image and a 3x3 grid of game entries, all drawn shifted by the current offset.
 Without a background bitmap the panel is filled with the theme colour.
 */
public final class MainMenuScene extends Sprite {
    public final GameController app;
    public final BoardView listener;
    //state
    public final AtomicBoolean open;
    /**
     * open becomes true when an opening finishes and false when a closing finishes; moving is true
     * only while a slide runs, and both start methods refuse to act while it is set.
     */
    public final AtomicBoolean moving;
    /**
     * Amount added to offsetX per step: plus unitSize while opening, minus unitSize while closing.
     */
    public float speed;
    /**
     * Time accumulated since the last step, in the units of update's delta.
     */
    public float elapsed;
    //dimensions
    public float offsetX;
    public float originX;
    public float originY;
    /**
     * Step size per tick, 19 times the layout's smallest dimension unit; e.g. minDimension 2 gives
     * 38.
     */
    public final float unitSize;
    /**
     * Half the board's peg spacing, used as the inset from the plate bounds to the grid origin.
     */
    public final float margin;
    public float columnWidth;
    public float rowHeight;
    public float buttonSize;
    //resources
    public final TileRenderer resources;
    public final Paint fillPaint;
    public final TileData plate;
    /**
     * Same bitmap object as plate.bitmap, so recycling it in release also recycles the plate's
     * bitmap.
     */
    public Bitmap background;
    public Bitmap decoration;
    public float[] titleOffset;
    public TileData titleImage;
    //elements
    public ImageSprite bottomBar;
    /**
     * A copy-on-write list, so onDraw's loop iterates a snapshot even if release clears the list
     * at the same time.
     */
    public CopyOnWriteArrayList<IconCaptionSprite> items;
    //grid cursor
    public float cursorX;
    public float cursorY;

    public MainMenuScene(float[] boardY, final BoardView listener) {
        // boardY holds left, top, right and bottom; the sprite's bounds are the box between them.
        super(boardY[0],boardY[1], boardY[2]-boardY[0], boardY[3]-boardY[1]);
        synchronized (this) {
            this.app = GameController.getInstance();
            this.resources = app.bitmapCache;
            this.listener = listener;
            setDepth(120);
            setPriority(120);
            this.open = new AtomicBoolean(false);
            this.moving = new AtomicBoolean(false);
            float scale = app.layoutScale.minDimension();
            this.unitSize = scale * 19.0f;
            float frameWidth = app.boardView.getPlantilla().pegSpacing;
            this.margin = 0.5f * frameWidth;
            float width = getWidth() * 0.85f;
            float height = getHeight();
            // The plate covers 85% of the sprite width and its full height, with a border twice
            // the peg spacing.
            this.plate = resources.createFrame(width, height, 2.0f * frameWidth);
            this.background = plate.bitmap;
            // The decoration strip is 5% of the plate width wide and full height, turned 180
            // degrees.
            float scaleTo = getWidth() * 0.85f * 0.05f;
            Bitmap bmp = resources.loadScaledResource(scaleTo, getHeight(), R.drawable.pause_dimmer2);
            this.decoration = ViewHelper.rotateBitmap(bmp, 180f);
            // A fill paint exists only when the plate has no bitmap; onDraw then draws a rectangle
            // in the palette's primary colour instead.
            if (background == null) {
                this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setDither(true);
                app.ensureColorTheme();
                Palette palette = app.colorTheme.currentTheme.get();
                int cicon = palette.primary;
                fillPaint.setColor(cicon);
            } else {
                this.fillPaint = null;
            }
            // onDraw uses plate.offsetX as the panel width, so starting at its negative places the
            // panel fully off to the left.
            this.offsetX = 0f - plate.offsetX;
            // Layout and the first redraw happen before the scene registers with the listener, so
            // frame callbacks find a fully built scene.
            layoutItems();
            redraw();
            this.listener.addFrameListener(this);
        }
    }

    /**
     * Derives the grid geometry from plate.values taken as left, top, right and bottom, then
     * builds the back button, the title image and nine grid cells, replacing any earlier button,
     * title and item list.
     */
    public final void layoutItems() {
        final float[] v = plate.values;
        float left = v[0];
        float x = this.margin;
        this.originX = left + x;
        this.originY = v[1] + x;
        float width = v[2] - x - originX;
        float height = v[3] - x - originY;
        float scale;
        float h;
        float w;
        // The height is split into twelfths: one twelfth is the title band and the other eleven
        // are shared by three rows. E.g. height 600 gives scale 50, a grid height of 550 and
        // rowHeight of about 183.3.
        float divisions = 12.0F;
        scale = height / divisions;
        w = width;
        h = height - scale;
        this.columnWidth = w / 3.0F;
        this.rowHeight = h / 3.0F;
        // The back button is at most one title band high; minDimension times 30 is capped at
        // scale.
        this.buttonSize = Math.min(app.layoutScale.minDimension() * 30.0f, scale);

        float bottomX = originX;
        float bottomY = originY;
        // The back button sits at the grid origin, top-left inside the margin.
        this.bottomBar = new ImageSprite(bottomX, bottomY, buttonSize, buttonSize,
                resources.createIconPair(
                        R.drawable.ic_button_back,
                        R.drawable.ic_button_back_pressed,
                        buttonSize));
        bottomBar.setDepth(96);

        // shrink the title height until its width fits into one column
        float textHeight = scale;
        // Each pass gives scaleRatio the panel spec's strokeWidth and alpha fields with the
        // current height. textHeight drops by one before the check, so the accepted shape gets one
        // less than the height whose ratio fit: if 50 and 49 are too wide and 48 fits, buildShape
        // gets ratio(48) and height 47.
        for(;;) {
            ShapeParams p = resources.panelSpec;
            float vs = p.strokeWidth;
            float strokeWidth = p.alpha;
            float target = columnWidth;
            float ratio = resources.scaleRatio(vs, strokeWidth, textHeight);
            --textHeight;
            if (ratio <= target) {
                this.titleImage = resources.buildShape(p, ratio, textHeight);
                break;
            }
        }
        this.titleOffset = new float[2];
        // Half of plate.offsetX minus the title's offsetX; e.g. 400 and 240 give 80.
        titleOffset[0] = (plate.offsetX - titleImage.offsetX) * 0.5f;
        titleOffset[1] = originY;
        this.items = new CopyOnWriteArrayList<>();
        app.ensureColorTheme();
        Palette palette = app.colorTheme.currentTheme.get();
        int cicon = palette.accentDark;
        cursorX = originX;
        // The grid starts one title band below originY, under the back button and title.
        cursorY = (originY + scale);
        IconCaptionSprite cell;
        // Cells go row by row, three per row: cursorX advances by columnWidth and returns to
        // originX, with cursorY moving down by rowHeight, at each new row. Each caption is a
        // string resource with the given text as the default, and every cell gets accentDark as
        // its colour.
        cell = new IconCaptionSprite(
                cursorX,
                cursorY,
                columnWidth,
                rowHeight,
                129,
                R.drawable.mastermind_classic_thumbnail,
                LabelSprite.getStringOrDefault(
                        R.string.title_menu_mastermind,
                        "Classic Mastermind",
                        app.activity),
                cicon);
        items.add(cell);
        cursorX = (cursorX + columnWidth);
        cell = new IconCaptionSprite(
                cursorX,
                cursorY,
                columnWidth,
                rowHeight,
                128,
                R.drawable.mastermind_thumbnail,
                LabelSprite.getStringOrDefault(
                        R.string.title_menu_dimensional,
                        "Mastermind",
                        app.activity),
                cicon);

        items.add(cell);
        cursorX = (cursorX + columnWidth);

        cell = new IconCaptionSprite(
                cursorX,
                cursorY,
                columnWidth,
                rowHeight,
                125,
                R.drawable.ic_button_shovel,
                LabelSprite.getStringOrDefault(
                        R.string.title_menu_minesweeper,
                        "Minesweeper",
                        app.activity),
                cicon);
        items.add(cell);
        // Second row.
        cursorX = originX;
        cursorY = (cursorY + rowHeight);

        cell = new IconCaptionSprite(
                cursorX,
                cursorY,
                columnWidth,
                rowHeight,
                127,
                R.drawable.ic_button_peg_solitaire,
                LabelSprite.getStringOrDefault(
                        R.string.title_menu_peg_solitaire,
                        "Peg Solitaire",
                        app.activity),
                cicon);
        items.add(cell);

        cursorX = (cursorX + columnWidth);

        cell = new IconCaptionSprite(
                cursorX,
                cursorY,
                columnWidth,
                rowHeight,
                126,
                R.drawable.ic_button_sudoku,
                LabelSprite.getStringOrDefault(
                        R.string.title_menu_classic_sudoku,
                        "Classic Sudoku",
                        app.activity),
                cicon);
        items.add(cell);

        cursorX = (cursorX + columnWidth);

        cell = new IconCaptionSprite(
                cursorX,
                cursorY,
                columnWidth,
                rowHeight,
                122,
                R.drawable.lines98_thumbnail,
                LabelSprite.getStringOrDefault(
                        R.string.title_menu_bubblelines98,
                        "Bubble Lines 98",
                        app.activity),
                cicon);
        items.add(cell);
        // Third row.
        cursorX = (originX);
        cursorY = (cursorY + rowHeight);

        cell = new IconCaptionSprite(
                cursorX,
                cursorY,
                columnWidth,
                rowHeight,
                121,
                R.drawable.ic_button_sudoku_hidden,
                LabelSprite.getStringOrDefault(
                        R.string.title_menu_sudoku,
                        "Sudoku",
                        app.activity),
                cicon);
        items.add(cell);
        cursorX = (cursorX + columnWidth);

        cell = new IconCaptionSprite(
                cursorX,
                cursorY,
                columnWidth,
                rowHeight,
                123,
                R.drawable.rubik_2d,
                LabelSprite.getStringOrDefault(
                        R.string.title_menu_rubik2d,
                        "Rubik 2D",
                        app.activity),
                cicon);
        items.add(cell);
        cursorX = (cursorX + columnWidth);

        cell = new IconCaptionSprite(
                cursorX,
                cursorY,
                columnWidth,
                rowHeight,
                124,
                R.drawable.ic_button_solitaire,
                LabelSprite.getStringOrDefault(
                        R.string.title_menu_solitaire,
                        "Solitaire",
                        app.activity),
                cicon);
        items.add(cell);
    }

    /**
     * Returns false only while a slide runs with open set. Otherwise it cancels any running slide,
     * marks the panel open and calls startClose, which then starts closing from the current
     * offset. From the hidden state the first closing step gives -P + P - unitSize below 0, so
     * that close ends at once and clearGames runs.
     */
    public final synchronized boolean toggle() {
        if (this.moving.get() && this.open.get()) {
            return false;
        }
        this.moving.set(false);
        this.open.set(true);
        startClose();
        return true;
    }

    /**
     * Does nothing unless the panel is closed and idle. Input stays disabled for the slide and is
     * re-enabled only when update finishes the opening.
     */
    public final void startOpen() {
        synchronized (this) {
            if (!open.get() && !moving.get()) {
                setEnabled(false);
                speed = unitSize;
                elapsed = 0f;
                moving.set(true);
            }
        }
    }

    /**
     * Does nothing unless the panel is open and idle; sound 3 plays when the app has a sound
     * handler. The panel is not re-enabled when the closing ends.
     */
    public final void startClose() {
        synchronized (this) {
            if (open.get() && !moving.get()) {
                setEnabled(false);
                SoundHandler sound = app.snackbar;
                if (sound != null) {
                    sound.play(3);
                }
                speed = unitSize * -1.0f;
                elapsed = 0f;
                moving.set(true);
            }
        }
    }

    @Override
    public final void update(final long delta) {
        synchronized (this) {
            if (!this.moving.get()) {
                return;
            }
            elapsed = (elapsed + delta);
            float intervalMs = 9.0f;
            // A step happens only once the accumulated time passes 9. elapsed is then reset to 0
            // rather than reduced, so a call makes at most one step and leftover time is dropped.
            if (elapsed > intervalMs) {
                elapsed = 0f;
                if (!open.get()) {
                    float newOffset = offsetX + speed;
                    float threshold = +0.0f;
                    // Opening clamps at 0. E.g. plate.offsetX 400 and speed 38: after 10 steps
                    // offsetX is -20, the 11th would give 18, so offsetX snaps to 0 and the panel
                    // is marked open and enabled.
                    if (newOffset >= threshold) {
                        offsetX = 0.0f;
                        moving.set(false);
                        open.set(true);
                        setEnabled(true);
                    } else {
                        offsetX = newOffset;
                    }
                } else {
                    float threshold = +0.0f;
                    // Closing ends once the panel's right edge would reach x = 0 or less, where
                    // it is left fully hidden; listener.clearGames runs at that point.
                    float newOffset = offsetX + plate.offsetX + speed;
                        if (newOffset <= threshold) {
                        moving.set(false);
                        open.set(false);
                        // Restoring the hidden starting offset means a later startOpen slides the
                        // same distance again.
                        offsetX = 0f - plate.offsetX;
                        listener.clearGames();
                    } else {
                        offsetX = offsetX + speed;
                    }
                }
                // redraw runs after every step, including the final one.
                redraw();
            }
        }
    }
    /**
     * Releases the parent first. Then, under the scene lock, it releases the button and cells,
     * empties the list and recycles each bitmap not yet recycled, nulling the fields so onDraw
     * skips them.
     */
    @Override
    public final void release() {
        super.release();
        synchronized (this) {
            if (bottomBar != null) {
                bottomBar.release();
            }
            if (items != null) {
                for (IconCaptionSprite button : items) {
                    button.release();
                }
                items.clear();
            }
            if (background != null) {
                synchronized (this.background) {
                    if (!background.isRecycled()) {
                        background.recycle();
                    }
                    background = null;
                }
            }
            if (decoration != null) {
                synchronized (this.decoration) {
                    if (!decoration.isRecycled()) {
                        decoration.recycle();
                    }
                    decoration = null;
                }
            }
            if (titleImage != null && titleImage.bitmap != null) {
                synchronized (titleImage) {
                    if (!titleImage.bitmap.isRecycled()) {
                        titleImage.bitmap.recycle();
                    }
                    titleImage = null;
                }
            }
        }
    }

    /**
     * Only x is shifted by offsetX; every element keeps its laid-out y.
     */
    @Override
    public final void onDraw(Canvas c) {
        if (c == null) return;
        if (background != null && !background.isRecycled()) {
            c.drawBitmap(background, offsetX, 0, null);
        } else if (fillPaint != null) {
            // The fallback rectangle is plate.offsetX wide and plate.offsetY high, starting at the
            // current offset.
            c.drawRect(offsetX, 0, plate.offsetX + offsetX, plate.offsetY, fillPaint);
        }
        if (decoration != null && !decoration.isRecycled()) {
            // The decoration is drawn just past the panel's right edge, so it slides along as a
            // trailing strip.
            c.drawBitmap(decoration, offsetX + plate.offsetX, 0, null);
        }
        if (items != null) {
            for (final IconCaptionSprite button : items) {
                if (button != null) {
                    // Each cell's x is recomputed from its startX every frame, so the grid follows
                    // offsetX without storing moved positions; the back button is handled the same
                    // way from its originX.
                    button.setX(offsetX + button.startX);
                    button.draw(c);
                }
            }
        }
        if (bottomBar != null) {
            bottomBar.setX(offsetX + bottomBar.originX);
            bottomBar.draw(c);
        }
        // The title moves with offsetX from its centred x and stays at originY.
        if ((titleImage != null && !titleImage.bitmap.isRecycled() && titleOffset != null)) {
            synchronized (titleImage) {
            c.drawBitmap(titleImage.bitmap, offsetX + titleOffset[0], titleOffset[1], null);
            }
        }
    }
}
