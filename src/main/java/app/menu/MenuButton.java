/*
 * A settings panel option that draws shared bitmaps and works out isOn from the controller's
 * pending settings. The button's height sets a square: the hole sits centred in the first square,
 * the peg on the hole's first keyline point, the icon in the second square, and a label child
 * draws the text. Only buttons without text own their bitmaps and return them to the cache on
 * release.
 */
package app.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.graphics.LayoutState;
import app.input.GameConfig;
import app.input.GameController;
import app.surface.Sprite;
import sprite.LabelSprite;

/**
 * One option of the settings panel: a peg hole, a peg in it while the option is on, an optional
 * icon and a text. The option id (62 to 79) is its depth under group 60, which is what the touch
 * handler switches on. Whether the option is on is read from the pending settings copy on every
 * draw, so a tap shows at once.
 */
public final class MenuButton extends Sprite {
    public final GameController game;
    /**
     * {slot, peg}: the hole's LayoutState and the peg bitmap. Text buttons share one array, which
     * MenuPanel refills in place, so its entries are read on every draw.
     */
    public final Object[] images;
    public final Bitmap icon;
    /**
     * Null for the buttons without text.
     */
    public final LabelSprite label;

    public MenuButton(float x, float y, float w, float h, Object[] images, Bitmap icon, String text, Paint paint,
            int id) {
        super(x, y, w, h);
        this.game = GameController.getInstance();
        this.images = images;
        this.icon = icon;
        setDepth(id);
        setPriority(60);
        // The hole takes a square of the button's height at the left, the icon the next one, and
        // the text the rest of the width.
        if (text != null) {
            // For example, with x 0, h 40 and w 300, the text starts at 80 and is 220 wide with an
            // icon, or starts at 40 and is 260 wide without one.
            float textX = x + h + (icon != null ? h : 0.0f);
            this.label = new LabelSprite(textX, y, w - (textX - x), h, paint, 0);
            this.label.setPriority(getPriority());
            this.label.setText(text);
            addChild(this.label);
        } else {
            this.label = null;
        }
    }

    public final void setText(String text) {
        if (label != null) {
            label.setText(text);
        }
    }

    /**
     * True while the pending settings hold this option.
     */
    public final boolean isOn() {
        // With no pending copy, every option draws without its peg.
        GameConfig config = game.pendingScreen.get();
        if (config == null) {
            return false;
        }
        int id = getDepth();
        // Each range maps by subtraction: id 64 tests pegCount 5, id 68 timePref 2, id 76
        // colorGroup 1, and id 79 gameState 2.
        switch (id) {
            case 62:
            case 63:
            case 64:
            case 65:
                // Code lengths 3 to 6.
                return config.pegCount == id - 59;
            case 66:
            case 67:
            case 68:
            case 69:
                // Colours, numbers, letters, shapes.
                return config.timePref == id - 66;
            case 70:
                return config.repeatColors;
            case 71:
                return config.hasColor11;
            case 72:
                return config.allowZero;
            case 73:
                return config.soundOn;
            case 74:
                return config.showHints;
            case 75:
            case 76:
            case 77:
                // Board themes 0 to 2.
                return config.colorGroup == id - 75;
            case 78:
            case 79:
                // One or two players.
                return config.gameState == id - 77;
            default:
                return false;
        }
    }

    /**
     * The hole and peg bitmaps of a button without text are its own, so they go with it.
     */
    @Override
    public final void release() {
        super.release();
        // Text buttons share their images array with other buttons, so only a button without a
        // label gives its bitmaps back.
        if (label == null && images != null) {
            synchronized (images) {
                if (images[0] != null) {
                    game.bitmapCache.recycleSlot((LayoutState) images[0]);
                }
                if (images[1] != null) {
                    game.bitmapCache.recycleBitmap((Bitmap) images[1]);
                }
            }
        }
    }

    @Override
    public final void onDrawContent(Canvas canvas) {
        // Returning on a null array skips the icon as well.
        if (canvas == null || images == null) {
            return;
        }
        float side = getHeight();
        LayoutState slot = (LayoutState) images[0];
        if (slot != null) {
            // minSize serves as the slot's width and mediumSize as its height, as in ScoreLabel.
            // For example, side 40 and a 30 by 24 slot put the hole 5 in and 8 down.
            float holeX = getX() + (side - slot.minSize) / 2.0f;
            float holeY = getY() + (side - slot.mediumSize) / 2.0f;
            drawBitmap(canvas, slot.bitmap, holeX, holeY);
            Bitmap peg = (Bitmap) images[1];
            if (peg != null && isOn()) {
                // Keyline points are relative to the slot's top left, so adding the hole's origin
                // and taking off half the peg centres the peg on point 0.
                float[] point = slot.getPointAt(0);
                drawBitmap(canvas, peg, holeX + point[0] - peg.getWidth() / 2.0f,
                        holeY + point[1] - peg.getHeight() / 2.0f);
            }
        }
        if (icon != null) {
            // The icon is centred in the second square, which starts one side to the right of the
            // button's left edge.
            drawBitmap(canvas, icon, getX() + side + (side - icon.getWidth()) / 2.0f,
                    getY() + (side - icon.getHeight()) / 2.0f);
        }
    }

    /**
     * Skips a missing or recycled bitmap; recycling takes the bitmap's lock too.
     */
    public static void drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y) {
        if (bitmap != null) {
            synchronized (bitmap) {
                if (!bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, x, y, null);
                }
            }
        }
    }
}
