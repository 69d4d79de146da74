/*
 * Builds the two-player marking panel for one row from TileRenderer pieces: a frame bitmap, a
 * row-number label, four ScoreLabel rows and two image buttons, all added as children. The
 * constructor lays these pieces out in the frame's content box. refresh returns every cell to its
 * hole, and setShown, onOpened and onClosed switch drawing and touch on and off. updateColors
 * rebuilds the theme bitmaps, and release frees the children and the renderer's slots and frame.
 * The panel's own draw paints only the frame; the children draw themselves.
 */
package confirm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.board.PegPanel;
import app.graphics.LayoutConfig;
import app.graphics.LayoutState;
import app.graphics.TileData;
import app.graphics.TileRenderer;
import app.input.GameController;
import app.score.CounterBase;
import app.score.ScoreLabel;
import app.surface.Sprite;
import sprite.ImageSprite;
import sprite.LabelSprite;

/**
 * The two-player marking panel for one board row (touch group 105). It shows the row number, the
 * secret code (type 106, covered until the code-maker shows it), the row's mark holes
 * (markHoles, type 107) and a white and a black mark to drag from (whiteMarks and blackMarks,
 * types 108 and 109).
 * Button 111 shows or hides the code and button 110 ends the marking of the row.
 */
public final class PistasOkPanel extends Sprite {
    public final GameController game;
    /**
     * The shared renderer, game.bitmapCache. The mark bitmaps set on it below are shared by every
     * panel.
     */
    public final TileRenderer factory;
    /**
     * Where refreshPanels puts the panel back after the board has slid.
     */
    public float homeX;
    public float homeY;
    public final LabelSprite label;
    public final CounterBase markHoles;
    public final CounterBase whiteMarks;
    public final CounterBase blackMarks;
    public final CounterBase codeRow;
    public final ImageSprite codeButton;
    public final ImageSprite doneButton;
    public final LayoutState marksSlot;
    public final LayoutState sourceSlot;
    public final LayoutState codeSlot;
    public final float margin;
    public final float buttonSize;
    /**
     * Replaced by updateColors. The old bitmap is recycled only after the new frame has been
     * stored.
     */
    public TileData frame;

    /**
     * The panel starts at the board's left edge, at the given top; BoardView moves it next to the
     * row. hintMode is the peg count, which picks the layout of the mark holes.
     */
    public PistasOkPanel(int row, float top, float width, int hintMode, float height) {
        // The x comes from the template's paddingX, so the board view and its template must exist
        // before any panel is built.
        super(GameController.getInstance().boardView.getPlantilla().paddingX, top, width, height);
        this.game = GameController.getInstance();
        this.factory = game.bitmapCache;
        // Read right after super, so the home position is the construction position.
        this.homeX = getX();
        this.homeY = getY();
        synchronized (this) {
            setDepth(105);
            setPriority(105);
            // Hidden until BoardView.selectPista shows it beside a row; isBoardReady reads this.
            setHidden(true);
            PegPanel plantilla = game.boardView.getPlantilla();
            // The template's peg spacing is used both as the gap between columns and as the
            // frame's margin.
            this.margin = plantilla.pegSpacing;
            this.frame = factory.createFrame(width, height, margin);
            // Content box inside the frame, in absolute coordinates: a number column on the left,
            // two bands (code above, marks below) and a button column on the right.
            float left = getX() + frame.values[0];
            float upper = getY() + frame.values[1];
            float contentWidth = frame.values[2] - frame.values[0];
            float contentHeight = frame.values[3] - frame.values[1];
            float band = contentHeight / 2.0f;
            // For example, a content box of 400 by 80 gives band 40, labelWidth min(80, 60) = 60
            // and buttonSize min(40, 40) = 40. rowX is then left + 60 + margin, and rowWidth is
            // 400 - 60 - 40 - 3 margins.
            float labelWidth = Math.min(contentHeight, contentWidth * 0.15f);
            this.buttonSize = Math.min(band, contentWidth * 0.1f);
            float rowX = left + labelWidth + margin;
            float rowWidth = contentWidth - labelWidth - buttonSize - 3.0f * margin;

            // This is called before each read of currentTheme, here and in updateColors.
            game.ensureColorTheme();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(game.colorTheme.currentTheme.get().accentDark);
            paint.setTypeface(game.loadTypeface("Royalacid_o.ttf", false));
            // The label shrinks the number until it fits, starting from 80 % of its box.
            paint.setTextSize(Math.min(labelWidth, contentHeight) * 0.8f);
            this.label = new LabelSprite(left, upper, labelWidth, contentHeight, paint, 1);
            // The label copies the panel's priority, 105.
            this.label.setPriority(getPriority());
            addChild(this.label);

            // The code row uses the focus slot's config, so it is laid out like a board row but
            // fitted into one band.
            this.codeSlot = factory.createSlot(rowWidth, band, factory.focusSlot.config);
            // Centred vertically in the upper band. For example, band 40 and mediumSize 30 put it
            // 5 below upper.
            this.codeRow = new ScoreLabel(rowX, upper + (band - codeSlot.mediumSize) / 2.0f, codeSlot, row, 106);
            // The code row starts disabled, and nothing in this class enables it again; prepare
            // enables only the panel itself.
            this.codeRow.setEnabled(false);
            addChild(this.codeRow);

            // The same layouts updateDragSlot picks for the marks column.
            LayoutConfig marksConfig = hintMode == 3 ? factory.smallTripleSpec
                    : hintMode == 4 ? factory.smallQuadSpec
                    : hintMode == 5 ? factory.quintSpec
                    : hintMode == 6 ? factory.smallSextSpec
                    : factory.sextSpec;
            // Any hintMode outside 3 to 6 falls through to sextSpec. Each mark source is a square
            // no larger than one band or 15 % of the row width.
            float sourceSize = Math.min(band, rowWidth * 0.15f);
            // The mark holes take the row width left over after the two sources and one margin.
            // For example, rowWidth 200 and band 40 give sourceSize 30 and holes 200 - 60 - margin
            // wide.
            this.marksSlot = factory.createSlot(rowWidth - 2.0f * sourceSize - margin, band, marksConfig);
            this.sourceSlot = factory.createSlot(sourceSize, sourceSize, factory.singleSpec);
            float lower = upper + band;
            this.markHoles = new ScoreLabel(rowX, lower + (band - marksSlot.mediumSize) / 2.0f, marksSlot, row, 107);
            addChild(this.markHoles);
            // The sources start after the holes' actual width, minSize, plus one margin. The black
            // source sits directly to the right of the white one.
            float sourceX = rowX + marksSlot.minSize + margin;
            float sourceY = lower + (band - sourceSlot.mediumSize) / 2.0f;
            this.whiteMarks = new ScoreLabel(sourceX, sourceY, sourceSlot, row, 108);
            addChild(this.whiteMarks);
            this.blackMarks = new ScoreLabel(sourceX + sourceSlot.minSize, sourceY, sourceSlot, row, 109);
            addChild(this.blackMarks);

            // The white and black marks of types 107 to 109, sized to the mark holes.
            float markSize = marksSlot.startOffset;
            // Each old bitmap is recycled before it is replaced on the shared renderer. Building
            // another panel therefore resizes the marks for every panel to that panel's mark
            // holes.
            factory.recycleBitmap(factory.whiteMarkBitmap);
            factory.whiteMarkBitmap = factory.loadScaledResource(markSize, markSize, 2131231028);
            factory.recycleBitmap(factory.blackMarkBitmap);
            factory.blackMarkBitmap = factory.loadScaledResource(markSize, markSize, 2131231038);

            // Both buttons sit flush with the content's right edge, one per band and centred in
            // it. Their icons are 90 % of the button size.
            float buttonX = left + contentWidth - buttonSize;
            float iconSize = buttonSize * 0.9f;
            this.codeButton = new ImageSprite(buttonX, upper + (band - buttonSize) / 2.0f, buttonSize, buttonSize,
                    factory.createIconPair(2131230944, 2131230945, iconSize));
            this.codeButton.setDepth(111);
            // Each button copies the panel's priority, so it belongs to the panel's touch group.
            this.codeButton.setPriority(getPriority());
            addChild(this.codeButton);
            this.doneButton = new ImageSprite(buttonX, lower + (band - buttonSize) / 2.0f, buttonSize, buttonSize,
                    factory.createIconPair(2131230942, 2131230943, iconSize));
            this.doneButton.setDepth(110);
            this.doneButton.setPriority(getPriority());
            addChild(this.doneButton);
        }
    }

    /**
     * Readies the panel for marking: drawn and touchable.
     */
    public final void prepare() {
        setShown(true);
        setEnabled(true);
    }

    /**
     * Puts every cell back in its hole.
     */
    public final void refresh() {
        resetCells(codeRow);
        resetCells(markHoles);
        resetCells(whiteMarks);
        resetCells(blackMarks);
    }

    public static void resetCells(CounterBase counter) {
        // A null counter or a null cell array is skipped; every element of the array is expected
        // to be non-null.
        if (counter != null && counter.cells != null) {
            for (int i = 0; i < counter.cells.length; i++) {
                counter.cells[i].reset();
            }
        }
    }

    /**
     * Draws or stops drawing the panel and lets it take touch or not. The panel stays visible in
     * the sense of isBoardReady, so marking continues once it is shown again.
     */
    public final void setShown(boolean shown) {
        // This only toggles skipDraw and touch. The hidden flag set at construction is left
        // untouched, which is why isBoardReady still sees the panel as visible.
        skipDraw.set(!shown);
        setEnabled(shown);
    }

    /**
     * The settings panel is open: the panel takes no touch until it closes.
     */
    public final void onOpened() {
        // Only touch is turned off; drawing stays as it was.
        setEnabled(false);
    }

    /**
     * The settings panel has closed: the panel is back on the board.
     */
    public final void onClosed() {
        // Closing turns both drawing and touch on, even if the panel was not drawn before the
        // settings panel opened.
        setShown(true);
    }

    /**
     * Rebuilds the theme-coloured bitmaps after a theme change.
     */
    public final void updateColors() {
        // This takes the same lock as release, so release cannot recycle the slots while they are
        // being rebuilt here.
        synchronized (this) {
            TileData previous = frame;
            // The new frame is stored before the old bitmap is recycled. onDrawContent reads frame
            // once, so it draws either the old bitmap under its lock or the new one.
            frame = factory.createFrame(getWidth(), getHeight(), margin);
            if (previous != null) {
                factory.recycleBitmap(previous.bitmap);
            }
            factory.updateSlotBitmaps(codeSlot, true);
            factory.updateSlotBitmaps(marksSlot, true);
            factory.updateSlotBitmaps(sourceSlot, true);
            float iconSize = buttonSize * 0.9f;
            // The buttons get fresh frames with the same resource ids and icon size as in the
            // constructor.
            codeButton.replaceFrames(factory.createIconPair(2131230944, 2131230945, iconSize));
            doneButton.replaceFrames(factory.createIconPair(2131230942, 2131230943, iconSize));
            game.ensureColorTheme();
            // The label's paint is recoloured in place; its typeface and size stay unchanged.
            label.textPaint.setColor(game.colorTheme.currentTheme.get().accentDark);
        }
    }

    @Override
    public final void release() {
        super.release();
        synchronized (this) {
            label.release();
            codeRow.release();
            markHoles.release();
            whiteMarks.release();
            blackMarks.release();
            codeButton.release();
            doneButton.release();
            if (frame != null) {
                factory.recycleBitmap(frame.bitmap);
            }
            // The renderer's slots are recycled only after the ScoreLabels built on them have been
            // released.
            factory.recycleSlot(codeSlot);
            factory.recycleSlot(marksSlot);
            factory.recycleSlot(sourceSlot);
        }
    }

    @Override
    public final void onDrawContent(Canvas canvas) {
        // frame is read once, so an updateColors call that replaces it in the meantime does not
        // change which bitmap is locked and drawn.
        TileData current = frame;
        if (canvas == null || current == null) {
            return;
        }
        Bitmap bitmap = current.bitmap;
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
