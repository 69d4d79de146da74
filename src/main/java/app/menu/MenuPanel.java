/*
 * Builds a fixed menu sprite with two columns. The left column stacks four or five image buttons
 * in equal rows. The right column holds text and icon MenuButtons in sections, with a tinted
 * horizontal bar under each section and a rotated bar between the two columns. The constructor
 * computes every position once from its bounds and margin and stores the bar offsets in the row
 * arrays that onDrawContent reads on each frame. reload rebuilds the bars, the shared tile and the
 * button frames. The show*Labels methods retitle two buttons, and release recycles what the panel
 * loaded.
 */
package app.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.graphics.LayoutState;
import app.graphics.TileRenderer;
import app.input.GameController;
import app.settings.Mastermind;
import app.surface.Sprite;
import sprite.ImageSprite;
import sprite.LabelSprite;
import ui.graphics.ViewHelper;

@SuppressWarnings({"FieldCanBeLocal", "SpellCheckingInspection"})
public final class MenuPanel extends Sprite {

    // Singleton controller; bitmaps is its bitmap cache, and every image in this panel is created
    // or recycled through it.
    public final GameController game;
    public final TileRenderer bitmaps;
    // Running vertical cursor, relative to the panel top, that construction advances row by row;
    // after the constructor it holds the top of the Sound/Flash row.
    public float layoutY;

    // Each row array is an {x, y} offset from the panel origin where previewBitmap is drawn in the
    // padding gap below one section.
    public final float[] firstRowPos;
    public final float[] secondRowPos;
    public final float[] bottomPos;

    // repeatedButton and extraButton are kept so the show*Labels methods can change their text;
    // the three slot buttons are kept so release can release them.
    public final MenuButton firstMenuButton, secondMenuButton, thirdMenuButton, repeatedButton, extraButton;

    // Left-column image buttons; fourthButton is null unless the level check in the constructor
    // passes.
    public final ImageSprite firstButton, secondButton;
    public final ImageSprite thirdButton, fourthButton;
    public final ImageSprite fifthButton;

    public final Bitmap onePlayerIcon, twoPlayersIcon;

    // Twice the margin, used both as the gap between right-column sections and as the thickness of
    // both separator bars.
    public final float padding;
    public final float previewWidth;
    public final float iconSize;
    public final float bottomWidth;

    public final float[] thirdRowPos;

    public final float[] fourthRowPos;
    public final float[] fifthRowPos;
    public final float[] sixthRowPos;

    // Frames are kept so reload can rebuild them at the same iconSize; fourthFrames stays null
    // when the fourth button is hidden, which turns reloadFourthFrames into a no-op.
    public Bitmap[] firstFrames,secondFrames;
    public Bitmap[] thirdFrames,fourthFrames;
    public Bitmap[] fifthFrames;

    // previewBitmap is the horizontal bar, drawn once per row position, and rotatedBitmap is the
    // vertical bar; cellIcon holds {LayoutState tile, Bitmap image} and is the one array object
    // passed to every text MenuButton.
    public Bitmap previewBitmap;
    public Bitmap rotatedBitmap;
    public Object[] cellIcon;

    // Worked example with width 1000, height 800, margin 10: padding 20, innerHeight 780,
    // innerWidth 1000 - 40 - 20 = 940, buttonWidth 141, rowHeight 195 (156 with five rows),
    // iconSize 141, iconOffset 27.
    public MenuPanel(float left, float top, float width, float height, float margin) {
        super(left, top, width, height);
        setDepth(61);
        setPriority(60);
        game = GameController.getInstance();
        bitmaps = game.bitmapCache;
        padding = margin * 2.0F;
        float innerHeight = height - padding;
        float rows = 4.0F;
        // Four margins plus the padding are taken off the width: one margin before the buttons,
        // the rest around the bar and the right column.
        float innerWidth = width - margin * 4.0F - padding;
        float buttonWidth = 0.15F * innerWidth;
        layoutY = margin;

        // The fourth image button is only shown on levels above 2 that are a multiple of 3
        Mastermind settings = game.gameState;
        int level = settings.playCount;
        boolean showFourth;
        // The fourth button needs both a level above 2 and settings.resetOnLoss. Only then do
        // multiples of 3 (3, 6, 9) show it, and the row height is divided by five instead of four.
        if (level > 2 && settings.resetOnLoss) {
            showFourth = level % 3 == 0;
        } else {
            showFourth = false;
        }
        // With four rows, the first, second, third and fifth buttons start at margin, margin+r,
        // margin+2r and margin+3r, so the last row ends at margin + innerHeight = height - margin;
        // five rows fit the same way.
        float rowHeight = innerHeight / (showFourth ? 5.0F : rows);
        // The icon is as large as both the row height and the button width allow, and iconOffset
        // centers it vertically in its row.
        iconSize = Math.min(rowHeight, buttonWidth);
        float iconOffset = (rowHeight - iconSize) / 2.0F;

        // Every image button sits at the same x (one margin in) and gets a two-frame pair from
        // createIconPair sized to iconSize.
        firstFrames = bitmaps.createIconPair(2131230940, 2131230941, iconSize);
        firstButton = new ImageSprite(getX() + margin, getY() + margin + iconOffset, buttonWidth, iconSize, firstFrames);
        firstButton.setDepth(91);
        firstButton.setPriority(getPriority());
        addChild(firstButton);

        float buttonY = margin + rowHeight;
        layoutY = buttonY;
        secondFrames = bitmaps.createIconPair(2131230936, 2131230937, iconSize);
        secondButton = new ImageSprite(getX() + margin, getY() + buttonY + iconOffset, buttonWidth, iconSize, secondFrames);
        secondButton.setDepth(94);
        secondButton.setPriority(getPriority());
        addChild(secondButton);

        buttonY += rowHeight;
        layoutY = buttonY;
        thirdFrames = bitmaps.createIconPair(2131230938, 2131230939, iconSize);
        thirdButton = new ImageSprite(getX() + margin, getY() + buttonY + iconOffset, buttonWidth, iconSize, thirdFrames);
        thirdButton.setDepth(93);
        thirdButton.setPriority(getPriority());
        addChild(thirdButton);

        // When the fourth button is hidden, no row is reserved, so the fifth button follows the
        // third directly.
        if (showFourth) {
            float fourthY = layoutY = buttonY + rowHeight;
            fourthFrames = bitmaps.createIconPair(2131230946, 2131230947, iconSize);
            ImageSprite button = new ImageSprite(getX() + margin, getY() + fourthY + iconOffset, buttonWidth, iconSize, fourthFrames);
            fourthButton = button;
            button.setDepth(95);
            button.setPriority(getPriority());
            addChild(button);
        } else {
            fourthButton = null;
        }

        // Advances from whichever row was placed last, third or fourth.
        float fifthY = layoutY += rowHeight;
        fifthFrames = bitmaps.createIconPair(2131230934, 2131230935, iconSize);
        fifthButton = new ImageSprite(getX() + margin, getY() + fifthY + iconOffset, buttonWidth, iconSize, fifthFrames);
        fifthButton.setDepth(92);
        fifthButton.setPriority(getPriority());
        addChild(fifthButton);

        // The right column gets the rest of the inner width; in the example 940 - 141 = 799, so
        // previewWidth is about 719.
        float columnWidth = innerWidth - buttonWidth;
        previewWidth = columnWidth * 0.9F;
        previewBitmap = bitmaps.tintBitmap(bitmaps.loadScaledResource(previewWidth, padding, 2131231046));
        // The right column holds ten cell-high rows and six padding gaps (1+1+2+2+1+2+1 rows), so
        // in the example cellSize = (780 - 120) / 10 = 66.
        float cellSize = (innerHeight - 6 * padding) / 10;
        // columnX + columnWidth works out to width - margin, so the right column ends one margin
        // from the right edge (191 + 799 = 990 in the example).
        float columnX = 3.0F * margin + buttonWidth + padding;
        layoutY = margin;
        // Separators are centered within the column
        float separatorX = (columnWidth - previewWidth) / 2.0F + columnX;
        float imageSize = cellSize * 0.9F;

        // The three slot buttons share the top row at x offsets 0, cellSize and 2*cellSize, and
        // pass null icon, text and paint.
        Object[] firstImages = bitmaps.createSlotWithIcon(imageSize);
        firstMenuButton = new MenuButton(getX() + columnX, getY() + margin, cellSize, cellSize, firstImages, null, null, null, 75);
        addChild(firstMenuButton);

        Object[] secondImages = bitmaps.createSlotWithIcon(imageSize);
        // Element 0 of the slot array is a LayoutState whose bitmap is replaced in place with a
        // painted copy before the button is built.
        LayoutState secondImage = (LayoutState) secondImages[0];
        Bitmap secondBitmap = secondImage.bitmap;
        GameController owner = bitmaps.app;
        owner.ensureColorTheme();
        // Only the first image of each of these buttons is tinted, the way the DARK theme tints
        // its slots here and the LIGHT theme for the third button. ensureColorTheme is called
        // before each read of colorTheme.
        secondImage.bitmap = bitmaps.applyPaintToBitmap(secondBitmap, owner.colorTheme.DARK.primaryPaint);
        secondMenuButton = new MenuButton(getX() + columnX + cellSize, getY() + margin, cellSize, cellSize, secondImages, null, null, null, 76);
        addChild(secondMenuButton);

        Object[] thirdImages = bitmaps.createSlotWithIcon(imageSize);
        LayoutState thirdImage = (LayoutState) thirdImages[0];
        Bitmap thirdBitmap = thirdImage.bitmap;
        owner.ensureColorTheme();
        thirdImage.bitmap = bitmaps.applyPaintToBitmap(thirdBitmap, owner.colorTheme.LIGHT.primaryPaint);
        thirdMenuButton = new MenuButton(cellSize * 2.0F + (getX() + columnX), getY() + margin, cellSize, cellSize, thirdImages, null, null, null, 77);
        addChild(thirdMenuButton);

        // The first bar goes directly under the slot row, in the padding gap that rowY skips next.
        float rowY = margin + cellSize;
        layoutY = rowY;
        firstRowPos = new float[]{separatorX, rowY};

        // The shared tile is 80% of a cell; its startOffset sets the size of the image paired with
        // it in cellIcon.
        float tileSize = cellSize * 0.8F;
        LayoutState tile = bitmaps.createSlot(tileSize, tileSize, bitmaps.singleSpec);
        float tileWidth = tile.startOffset;
        cellIcon = new Object[]{tile, bitmaps.loadScaledResource(tileWidth, tileWidth, 2131231038)};

        // Flag 1 is Paint.ANTI_ALIAS_FLAG; the text size follows the tile's bitmap height, and
        // alpha 200 of 255 leaves the text slightly translucent.
        Paint paint = new Paint(1);
        paint.setColor(-16777216);
        paint.setTextSize(((LayoutState) cellIcon[0]).bitmap.getHeight() * 0.8F);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(200);
        Typeface typeface = game.loadTypeface("shadow.otf", true);
        Typeface fallback = GameController.defaultTypeface;
        // When loadTypeface returns a typeface equal to the default one, an italic form of the
        // default is used; any other result is used as it is.
        if (typeface.equals(fallback)) {
            paint.setTypeface(Typeface.create(fallback, Typeface.ITALIC));
        } else {
            paint.setTypeface(typeface);
        }

        float leftX = getX() + columnX;
        // The right half takes the remainder, so the two halves always add up to exactly
        // columnWidth.
        float leftWidth = columnWidth / 2.0F;
        float rightWidth = columnWidth - leftWidth;
        float rightX = leftX + leftWidth;

        // Every section starts one padding below the previous bar, which keeps the bar drawn there
        // from overlapping the buttons.
        rowY += padding;
        layoutY = rowY;
        onePlayerIcon = bitmaps.loadScaledResource(cellSize, cellSize, 2131230917);
        // Player buttons carry a player icon besides the shared tile; the final int differs for
        // each button in the panel.
        addChild(new MenuButton(leftX, getY() + rowY, leftWidth, cellSize, cellIcon, onePlayerIcon, "1 Player", paint, 78));
        twoPlayersIcon = bitmaps.loadScaledResource(cellSize, cellSize, 2131230918);
        addChild(new MenuButton(rightX, getY() + rowY, rightWidth, cellSize, cellIcon, twoPlayersIcon, "2 Players", paint, 79));
        rowY += cellSize;
        secondRowPos = new float[]{separatorX, rowY};

        rowY += padding;
        layoutY = rowY;
        // The localized string, or the given default when none is found, gets a digit suffix
        // appended.
        String nanoText = LabelSprite.getStringOrDefault(2131820645, "Nano", game.activity).concat("3");
        addChild(new MenuButton(leftX, getY() + rowY, leftWidth, cellSize, cellIcon, null, nanoText, paint, 62));
        String superText = LabelSprite.getStringOrDefault(2131820646, "Super", game.activity).concat("5");
        addChild(new MenuButton(rightX, getY() + rowY, rightWidth, cellSize, cellIcon, null, superText, paint, 64));
        rowY += cellSize;
        layoutY = rowY;
        String miniText = LabelSprite.getStringOrDefault(2131820644, "Mini", game.activity).concat("4");
        addChild(new MenuButton(leftX, getY() + rowY, leftWidth, cellSize, cellIcon, null, miniText, paint, 63));
        String megaText = LabelSprite.getStringOrDefault(2131820643, "Mega", game.activity).concat("6");
        addChild(new MenuButton(rightX, getY() + rowY, rightWidth, cellSize, cellIcon, null, megaText, paint, 65));
        rowY += cellSize;
        thirdRowPos = new float[]{separatorX, rowY};

        rowY += padding;
        layoutY = rowY;
        String colorsText = LabelSprite.getStringOrDefault(2131820608, "Colors", game.activity);
        // These four buttons each get their own copy of the paint, while the other text buttons
        // share the single paint object.
        addChild(new MenuButton(leftX, getY() + rowY, leftWidth, cellSize, cellIcon, null, colorsText, new Paint(paint), 66));
        String shapesText = LabelSprite.getStringOrDefault(2131820640, "Shapes", game.activity);
        addChild(new MenuButton(rightX, getY() + rowY, rightWidth, cellSize, cellIcon, null, shapesText, new Paint(paint), 69));
        rowY += cellSize;
        layoutY = rowY;
        String numbersText = LabelSprite.getStringOrDefault(2131820792, "Numbers", game.activity);
        addChild(new MenuButton(leftX, getY() + rowY, leftWidth, cellSize, cellIcon, null, numbersText, new Paint(paint), 67));
        String lettersText = LabelSprite.getStringOrDefault(2131820664, "Letters", game.activity);
        addChild(new MenuButton(rightX, getY() + rowY, rightWidth, cellSize, cellIcon, null, lettersText, new Paint(paint), 68));
        rowY += cellSize;
        fourthRowPos = new float[]{separatorX, rowY};

        rowY += padding;
        layoutY = rowY;
        String repeatText = LabelSprite.getStringOrDefault(2131820609, "Repeated colors", game.activity);
        // The repeated and extra buttons span the whole column width instead of one half.
        repeatedButton = new MenuButton(leftX, getY() + rowY, columnWidth, cellSize, cellIcon, null, repeatText, paint, 70);
        addChild(repeatedButton);
        rowY += cellSize;
        fifthRowPos = new float[]{separatorX, rowY};

        rowY += padding;
        layoutY = rowY;
        String extraText = LabelSprite.getStringOrDefault(2131820607, "Extra color", game.activity);
        extraButton = new MenuButton(leftX, getY() + rowY, columnWidth, cellSize, cellIcon, null, extraText, paint, 71);
        addChild(extraButton);
        rowY += cellSize;
        layoutY = rowY;
        String emptyText = LabelSprite.getStringOrDefault(2131820648, "Empty space", game.activity);
        addChild(new MenuButton(leftX, getY() + rowY, columnWidth, cellSize, cellIcon, null, emptyText, paint, 72));
        rowY += cellSize;
        sixthRowPos = new float[]{separatorX, rowY};

        rowY += padding;
        layoutY = rowY;
        String soundText = LabelSprite.getStringOrDefault(2131820827, "Sound", game.activity);
        addChild(new MenuButton(leftX, getY() + rowY, leftWidth, cellSize, cellIcon, null, soundText, paint, 73));
        String flashText = LabelSprite.getStringOrDefault(2131820642, "Flash", game.activity);
        addChild(new MenuButton(rightX, getY() + rowY, rightWidth, cellSize, cellIcon, null, flashText, paint, 74));

        // Vertical separator between the image buttons and the menu column
        bottomWidth = 0.9F * height;
        // The bar is loaded horizontal, bottomWidth by padding, then rotated 90 degrees so it
        // stands padding wide and bottomWidth tall.
        Bitmap separator = bitmaps.loadScaledResource(bottomWidth, padding, 2131231046);
        rotatedBitmap = bitmaps.tintBitmap(ViewHelper.rotateBitmap(separator, 90.0F));
        // The y offset centers the bar vertically: (800 - 720) / 2 = 40 in the example.
        bottomPos = new float[]{padding + buttonWidth, (height - bottomWidth) / 2.0F};
    }

    // Under the panel lock, rebuilds both bars from the same resource and sizes, then the shared
    // tile, then each image button's frames.
    public final void reload() {
        synchronized (this) {
            previewBitmap = bitmaps.tintBitmap(bitmaps.loadScaledResource(previewWidth, padding, 2131231046));
            Bitmap separator = bitmaps.loadScaledResource(bottomWidth, padding, 2131231046);
            rotatedBitmap = bitmaps.tintBitmap(ViewHelper.rotateBitmap(separator, 90.0F));
            reloadCellIcon();
            reloadFirstFrames();
            reloadFifthFrames();
            reloadSecondFrames();
            reloadThirdFrames();
            reloadFourthFrames();
        }
    }

    // Each reload*Frames method skips a null frame array or button, locks on the old array, builds
    // a fresh pair with the same ids and iconSize and hands it to its button.
    public final void reloadFifthFrames() {
        Bitmap[] frames = fifthFrames;
        if (frames != null && fifthButton != null) {
            synchronized (frames) {
                fifthFrames = bitmaps.createIconPair(2131230934, 2131230935, iconSize);
                fifthButton.setFrames(fifthFrames);
            }
        }
    }

    public final void reloadSecondFrames() {
        Bitmap[] frames = secondFrames;
        if (frames != null && secondButton != null) {
            synchronized (frames) {
                secondFrames = bitmaps.createIconPair(2131230936, 2131230937, iconSize);
                secondButton.setFrames(secondFrames);
            }
        }
    }

    public final void reloadThirdFrames() {
        Bitmap[] frames = thirdFrames;
        if (frames != null && thirdButton != null) {
            synchronized (frames) {
                thirdFrames = bitmaps.createIconPair(2131230938, 2131230939, iconSize);
                thirdButton.setFrames(thirdFrames);
            }
        }
    }

    public final void reloadFirstFrames() {
        Bitmap[] frames = firstFrames;
        if (frames != null && firstButton != null) {
            synchronized (frames) {
                firstFrames = bitmaps.createIconPair(2131230940, 2131230941, iconSize);
                firstButton.setFrames(firstFrames);
            }
        }
    }

    // For the hidden fourth button both fields are null, so nothing happens.
    public final void reloadFourthFrames() {
        Bitmap[] frames = fourthFrames;
        if (frames != null && fourthButton != null) {
            synchronized (frames) {
                fourthFrames = bitmaps.createIconPair(2131230946, 2131230947, iconSize);
                fourthButton.setFrames(fourthFrames);
            }
        }
    }

    // Replaces element 0 of the existing cellIcon array instead of building a new array, sizing
    // the new tile from the old tile's endOffset. The old bitmap is recycled only after the new
    // slot is stored. After release nulls cellIcon, this returns at once.
    public final void reloadCellIcon() {
        Object[] icon = cellIcon;
        if (icon != null) {
            Object tile = icon[0];
            if (tile != null) {
                synchronized (tile) {
                    LayoutState oldTile = (LayoutState) icon[0];
                    Bitmap oldBitmap = oldTile.bitmap;
                    float size = oldTile.endOffset;
                    icon[0] = bitmaps.createSlot(size, size, bitmaps.singleSpec);
                    bitmaps.recycleBitmap(oldBitmap);
                }
            }
        }
    }

    // Each show*Labels method retitles the two wide buttons under the panel lock, using the
    // localized string or its default, and skips a button that is null.
    public final void showColorLabels() {
        synchronized (this) {
            if (repeatedButton != null) {
                repeatedButton.setText(LabelSprite.getStringOrDefault(2131820609, "Repeated colors", game.activity));
            }
            if (extraButton != null) {
                extraButton.setText(LabelSprite.getStringOrDefault(2131820607, "Extra color", game.activity));
            }
        }
    }

    // Same pattern as showColorLabels, with letter texts.
    public final void showLetterLabels() {
        synchronized (this) {
            if (repeatedButton != null) {
                repeatedButton.setText(LabelSprite.getStringOrDefault(2131820665, "Repeated letters", game.activity));
            }
            if (extraButton != null) {
                extraButton.setText(LabelSprite.getStringOrDefault(2131820663, "Extra letter", game.activity));
            }
        }
    }

    // Same pattern, with number texts.
    public final void showNumberLabels() {
        synchronized (this) {
            if (repeatedButton != null) {
                repeatedButton.setText(LabelSprite.getStringOrDefault(2131820793, "Repeated numbers", game.activity));
            }
            if (extraButton != null) {
                extraButton.setText(LabelSprite.getStringOrDefault(2131820791, "Extra number", game.activity));
            }
        }
    }

    // Same pattern, with shape texts.
    public final void showShapeLabels() {
        synchronized (this) {
            if (repeatedButton != null) {
                repeatedButton.setText(LabelSprite.getStringOrDefault(2131820641, "Repeated shapes", game.activity));
            }
            if (extraButton != null) {
                extraButton.setText(LabelSprite.getStringOrDefault(2131820639, "Extra shape", game.activity));
            }
        }
    }

    @Override
    public final void release() {
        // Runs super.release first. Each bitmap this panel owns is then recycled under its own
        // lock, skipping one that is already recycled, and its field is nulled where it is not
        // final.
        synchronized (this) {
            super.release();
            Bitmap rotated = rotatedBitmap;
            if (rotated != null) {
                synchronized (rotated) {
                    if (!rotatedBitmap.isRecycled()) {
                        rotatedBitmap.recycle();
                    }
                    rotatedBitmap = null;
                }
            }
            Bitmap preview = previewBitmap;
            if (preview != null) {
                synchronized (preview) {
                    if (!previewBitmap.isRecycled()) {
                        previewBitmap.recycle();
                    }
                    previewBitmap = null;
                }
            }
            // The tile goes back through recycleSlot and the image through recycleBitmap; nulling
            // cellIcon makes later reloadCellIcon calls do nothing.
            Object[] icon = cellIcon;
            if (icon != null) {
                synchronized (icon) {
                    Object tile = cellIcon[0];
                    if (tile != null) {
                        bitmaps.recycleSlot((LayoutState) tile);
                    }
                    Object image = cellIcon[1];
                    if (image != null) {
                        bitmaps.recycleBitmap((Bitmap) image);
                    }
                    cellIcon = null;
                }
            }
            // The player icon fields are final, so they are recycled through the cache but keep
            // their references.
            Bitmap onePlayer = onePlayerIcon;
            if (onePlayer != null) {
                synchronized (onePlayer) {
                    bitmaps.recycleBitmap(onePlayerIcon);
                }
            }
            Bitmap twoPlayers = twoPlayersIcon;
            if (twoPlayers != null) {
                synchronized (twoPlayers) {
                    bitmaps.recycleBitmap(twoPlayersIcon);
                }
            }
            // The image buttons and the three slot buttons are each released when non-null.
            if (firstButton != null) {
                firstButton.release();
            }
            if (secondButton != null) {
                secondButton.release();
            }
            if (thirdButton != null) {
                thirdButton.release();
            }
            if (fifthButton != null) {
                fifthButton.release();
            }
            if (fourthButton != null) {
                fourthButton.release();
            }
            if (secondMenuButton != null) {
                secondMenuButton.release();
            }
            if (firstMenuButton != null) {
                firstMenuButton.release();
            }
            if (thirdMenuButton != null) {
                thirdMenuButton.release();
            }
        }
    }

    @Override
    public final void onDrawContent(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        Bitmap rotated = rotatedBitmap;
        if (rotated != null && !rotated.isRecycled() && bottomPos != null) {
            synchronized (rotatedBitmap) {
                canvas.drawBitmap(rotatedBitmap, getX() + bottomPos[0], getY() + bottomPos[1], null);
            }
        }
        // One preview bitmap is drawn at each of the six row positions in turn while its lock is
        // held.
        Bitmap preview = previewBitmap;
        if (preview != null && !preview.isRecycled()) {
            synchronized (previewBitmap) {
                if (firstRowPos != null) {
                    canvas.drawBitmap(previewBitmap, getX() + firstRowPos[0], getY() + firstRowPos[1], null);
                }
                if (secondRowPos != null) {
                    canvas.drawBitmap(previewBitmap, getX() + secondRowPos[0], getY() + secondRowPos[1], null);
                }
                if (thirdRowPos != null) {
                    canvas.drawBitmap(previewBitmap, getX() + thirdRowPos[0], getY() + thirdRowPos[1], null);
                }
                if (fourthRowPos != null) {
                    canvas.drawBitmap(previewBitmap, getX() + fourthRowPos[0], getY() + fourthRowPos[1], null);
                }
                if (fifthRowPos != null) {
                    canvas.drawBitmap(previewBitmap, getX() + fifthRowPos[0], getY() + fifthRowPos[1], null);
                }
                if (sixthRowPos != null) {
                    canvas.drawBitmap(previewBitmap, getX() + sixthRowPos[0], getY() + sixthRowPos[1], null);
                }
            }
        }
    }
}
