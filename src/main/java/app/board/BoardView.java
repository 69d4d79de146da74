/*
 * Builds and maintains the board screen as a stack of panels layered on a drawing surface. A
 * template panel, plantilla, is created first, and its bound arrays, padding and peg spacing give
 * the size and place of the grid, hints, code, numbers, records and pegs panels. Each create
 * method removes and releases the panel it replaces before adding the new one under its own layer
 * index. The pop-up panels (settings, help banner, games menu, rating, OK and hint-confirmation)
 * come in show/clear pairs, and clearing a pop-up re-enables the settings panel. scaleAll slides
 * the board panels sideways and marks the view as changed, while refreshPanels moves everything
 * back to its stored home and clears that mark.
 */
package app.board;

import ui.graphics.ViewHelper;

import widget.ResetTask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.input.GameController;
import app.input.BoardTouchHandler;

import app.graphics.LayoutState;
import app.graphics.TileRenderer;
import app.graphics.ThemeColors;

import app.surface.DrawSurfaceView;
import app.surface.Sprite;

import app.menu.SlideToggle;
import app.menu2.MainMenuScene;
import app.level.LevelSelectorScene;
import panel.SlidingBanner;
import board.BoardPanel;
import ui.SpriteGroup;
import game.rate.RatePromptPanel;
import grid.GridPanel;
import hints.HintPanel;
import pegs.PegsPanel;
import pegs.Child;
import app.score.ScoreLabel;
import app.score.CounterBase;
import confirm.OkPanel;
import confirm.PistasOkPanel;

/**
 * A drawing surface that holds its panels in public fields. Most show, clear and query methods are
 * synchronized on the view, and layoutPanels, refreshPanels, reset and scaleAll lock the view
 * explicitly, so these changes do not interleave.
 */
public final class BoardView extends DrawSurfaceView {

    /**
     * Source of sounds, the colour theme, the shared bitmap cache and the game state that sets row
     * and peg counts.
     */
    public final GameController game;
    /**
     * Set to true by scaleAll and back to false by refreshPanels. hasChanges also needs plantilla
     * to be off its padded x position.
     */
    public boolean changed;
    /**
     * Built once by createPlantilla and reused after that. Every create method that reads its
     * bounds or padding needs it to exist first.
     */
    public PegPanel plantilla;
    public LevelSelectorScene panelNumeros = null;
    public GridPanel tablero = null;
    public SpriteGroup panelRecords = null;
    public MainMenuScene panelGames = null;
    public PistasOkPanel panelPistasOK = null;
    public BoardPanel panelCodigo = null;
    public SlideToggle panelSettings = null;
    public OkPanel panelOK = null;
    public RatePromptPanel panelStars = null;
    public HintPanel panelPistas = null;
    public PegsPanel panelPegs = null;
    public SlidingBanner panelAyuda = null;
    /**
     * Index 0 is the width and index 1 the height. They set the surface's fixed size and the size
     * of plantilla.
     */
    public final int[] boardSize;

    /**
     * dimensions must have at least two entries. The panels themselves are built later, by
     * layoutPanels and the create methods.
     */
    public BoardView(GameController controller, int[] dimensions) {
        super(controller.activity);

        game = controller;
        boardSize = dimensions;
        changed = false;
        touchRouter = BoardTouchHandler.getInstance();
        setBackgroundColor(Color.TRANSPARENT);

        int width = dimensions[0];
        int height = dimensions[1];
        // The holder is locked while its fixed size is set, so this call does not run alongside
        // other code that locks the same holder.
        synchronized (holder) {
            holder.setFixedSize(width, height);
        }
    }

    /**
     * Rebuilds the records column, stacking one row per game row from the bottom up. There are
     * levelCount + 1 gaps of pegSpacing, counting one below the bottom row and one above the top
     * row. For example, a height of 490, 8 rows and spacing 10 give (490 - 90) / 8 = 50 per row.
     */
    public final void createPanelRecords() {
        Sprite overlay = this.panelRecords;
        if (overlay != null) {
            removeLayer(overlay);
            panelRecords.release();
        }

        // The first bounds are relative to plantilla. The x entries get paddingX added and the y
        // entries get paddingY, which turns them into surface coordinates.
        float[] bounds = plantilla.firstBounds;
        float offsetX = plantilla.paddingX;
        float offsetY = plantilla.paddingY;
        float left = bounds[0] + offsetX;
        float top = bounds[1] + offsetY;
        float right = bounds[2] + offsetX;
        float bottom = bounds[3] + offsetY;
        float spacing = plantilla.pegSpacing;

        SpriteGroup records = new SpriteGroup(left, top, right - left, bottom - top);
        // posX and posY are the home position that refreshPanels moves the group back to.
        records.posX = records.getX();
        records.posY = records.getY();
        records.setEnabled(true);

        synchronized (records) {
            records.setDepth(57);
            records.setPriority(57);

            GameController app = GameController.getInstance();
            TileRenderer renderer = app.bitmapCache;
            int levelCount = app.gameState.getRowCount();

            float slotHeight = (records.getHeight() - (levelCount + 1) * spacing) / levelCount;
            records.slotHeight = slotHeight;
            // The layout is requested with the smaller of the group width and slotHeight, so it
            // fits both dimensions of a row.
            records.anchor = renderer.refreshActiveSlot(Math.min(records.getWidth(), slotHeight));

            records.rows = new Child[levelCount];

            // cursorY starts one gap and one row above the bottom edge, so row 0 is the lowest. In
            // the example above, with a bottom edge at 500, row 0 sits at y 440.
            float startY = records.getY() + records.getHeight();
            records.cursorY = startY - spacing - slotHeight;

            for (int i = 0; i < levelCount; i++) {
                records.rows[i] = new Child(records.getX(), records.cursorY,
                        records.getWidth(), records.slotHeight, records.anchor, i, 2);
                records.addChild(records.rows[i]);
                // Each next row moves up by one row plus one gap, so the rows go 440, 380, 320 and
                // so on.
                records.cursorY -= records.slotHeight + spacing;
            }
        }

        panelRecords = records;
        addLayer(3, records);
    }

    /**
     * If plantilla already exists, only its layout is refreshed under its own lock, and the
     * instance and its layer stay the same. Otherwise it is built at boardSize and added at layer
     * 1.
     */
    public final void createPlantilla() {
        if (plantilla != null) {
            synchronized (plantilla) {
                plantilla.updateLayout();
            }
            return;
        }

        plantilla = new PegPanel(boardSize[0], boardSize[1]);
        plantilla.updateLayout();
        addLayer(1, plantilla);
    }

    /**
     * True only when plantilla has been shifted off paddingX and a scaleAll has happened since the
     * last refreshPanels. plantilla must exist.
     */
    public final boolean hasChanges() {
        return plantilla.getX() != plantilla.paddingX && changed;
    }

    /**
     * When rebuildFromPeg is true, plantilla is refreshed and every panel that depends on it is
     * recreated. When it is false, only the code panel's animation is stopped, and panelCodigo
     * must then exist. The pegs panel is rebuilt in both cases. If plantilla exists on entry, the
     * code assumes that all six board panels also exist.
     */
    public final void layoutPanels(boolean rebuildFromPeg) {
        boolean hasPlantilla = plantilla != null;
        float panelOriginY = 0;
        float panelOriginX = 0;
        float pistasY = 0;
        float pistasX = 0;
        float pegsY = 0;
        float pegsX = 0;
        float codigoY = 0;
        float codigoX = 0;
        float numerosY = 0;
        float numerosX = 0;
        float recordsY = 0;
        float recordsX = 0;

        // Remember the current panel positions so they survive the rebuild
        if (hasPlantilla) {
            panelOriginX = tablero.getX();
            panelOriginY = tablero.getY();
            pistasX = panelPistas.getX();
            pistasY = panelPistas.getY();
            pegsX = panelPegs.getX();
            pegsY = panelPegs.getY();
            codigoX = panelCodigo.getX();
            codigoY = panelCodigo.getY();
            numerosX = panelNumeros.getX();
            numerosY = panelNumeros.getY();
            recordsX = panelRecords.getX();
            recordsY = panelRecords.getY();
        }

        synchronized (this) {

            if (rebuildFromPeg) {
                // plantilla has to be refreshed before the others, because the grid and each
                // create method read its bounds and spacing.
                createPlantilla();
                if (tablero != null) {
                    removeLayer(tablero);
                    tablero.release();
                }

                // The grid uses the fourth bounds as given, with no padding added, unlike the
                // code, numbers and records panels.
                tablero = new GridPanel(plantilla.getFourthBounds(), plantilla.pegSpacing);
                addLayer(7, tablero);
                createPistasPanel();
                createCodigoPanel();
                createNumerosPanel();
                createPanelRecords();
            } else {
                panelCodigo.stopAnimation();
            }

            createPegsPanel();

            // plantilla itself is not in this list. The six rebuilt panels return to their saved
            // coordinates, so a sideways shift applied before the rebuild is kept.
            if (hasPlantilla) {
                tablero.moveTo(panelOriginX, panelOriginY);
                panelPistas.moveTo(pistasX, pistasY);
                panelPegs.moveTo(pegsX, pegsY);
                panelCodigo.moveTo(codigoX, codigoY);
                panelNumeros.moveTo(numerosX, numerosY);
                panelRecords.moveTo(recordsX, recordsY);
            }
        }
    }

    /**
     * Places the code panel on the header bounds, offset by padding. For example, headerBounds
     * [10, 20, 110, 60] with paddingX 5 and paddingY 8 become [15, 28, 115, 68]. The view is
     * passed in so the panel can reach it.
     */
    public final void createCodigoPanel() {
        BoardPanel panel = panelCodigo;
        if (panel != null) {
            removeLayer(panel);
            panelCodigo.release();
        }

        float b0 = plantilla.headerBounds[0];
        float b0Offset = plantilla.paddingX;
        float b1 = plantilla.headerBounds[1];
        float b1Offset = plantilla.paddingY;
        float b2 = plantilla.headerBounds[2];
        float b2Offset = plantilla.paddingX;
        float b3 = plantilla.headerBounds[3];
        float b3Offset = plantilla.paddingY;

        float[] bounds = new float[]{b0 + b0Offset, b1 + b1Offset, b2 + b2Offset, b3 + b3Offset};
        panelCodigo = new BoardPanel(bounds, this);
        addLayer(2, panelCodigo);
    }

    /**
     * Same padding rule as the code panel, applied to the second bounds. The peg spacing is also
     * passed along, and the panel goes on layer 4.
     */
    public final void createNumerosPanel() {
        LevelSelectorScene panel = panelNumeros;
        if (panel != null) {
            removeLayer(panel);
            panelNumeros.release();
        }

        float b0 = plantilla.secondBounds[0];
        float b0Offset = plantilla.paddingX;
        float b1 = plantilla.secondBounds[1];
        float b1Offset = plantilla.paddingY;
        float b2 = plantilla.secondBounds[2];
        float b2Offset = plantilla.paddingX;
        float b3 = plantilla.secondBounds[3];
        float b3Offset = plantilla.paddingY;

        float[] bounds = new float[]{b0 + b0Offset, b1 + b1Offset, b2 + b2Offset, b3 + b3Offset};

        float spacing = plantilla.pegSpacing;
        panelNumeros = new LevelSelectorScene(bounds, spacing);
        addLayer(4, panelNumeros);
    }

    /**
     * Rebuilds the peg picker from the fifth bounds without padding. Width is bounds[2] -
     * bounds[0] and height is bounds[3] - bounds[1], whatever the local names say.
     */
    public final void createPegsPanel() {
        PegsPanel current = this.panelPegs;
        if (current != null) {
            removeLayer(current);
            panelPegs.release();
        }

        float[] bounds = plantilla.getFifthBounds();
        float left = bounds[0];
        float top = bounds[1];
        float green = bounds[2];
        float right = bounds[3];

        float width = green - left;
        float height = right - top;

        PegsPanel pegsPanel = new PegsPanel(left, top, width, height);
        // originX and originY are the home position used by refreshPanels.
        pegsPanel.originX = pegsPanel.getX();
        pegsPanel.originY = pegsPanel.getY();

        synchronized (pegsPanel) {
            pegsPanel.setDepth(50);
            pegsPanel.setPriority(50);

            GameController gameControllerInstance = GameController.getInstance();
            pegsPanel.game = gameControllerInstance;
            TileRenderer bitmapCache = gameControllerInstance.bitmapCache;
            List<Integer> pegs = gameControllerInstance.gameState.candidates;
            int pegCount = pegs.size();
            boolean hasExtraSlot = gameControllerInstance.gameState.allowZero;
            // With allowZero the last peg gets no slot of its own. For example, 9 pegs and a
            // height of 400 give 8 slots of 50 each, with no gaps between them. If totalSlots is
            // 0, the float division gives infinity instead of throwing.
            int totalSlots = hasExtraSlot ? pegCount - 1 : pegCount;
            float slotHeight = pegsPanel.getHeight() / totalSlots;

            pegsPanel.spacing = slotHeight;
            pegsPanel.layout = bitmapCache.updateHintSlot(pegsPanel.getWidth(), slotHeight);
            // The array has one entry per candidate, but entries whose candidate is 0 stay null.
            // This is why refreshPanels checks each child for null.
            pegsPanel.children = new Child[pegCount];

            pegsPanel.cursorY = pegsPanel.getY() + pegsPanel.getHeight();
            pegsPanel.cursorY -= slotHeight;

            // The cursor moves up only when a child is placed, so the placed pegs stack without
            // gaps. For example, candidates [0, 1, 2] with allowZero give 2 slots: entry 0 stays
            // null, entry 1 takes the bottom slot and entry 2 the one above it.
            for (int i = 0; i < pegCount; i++) {
                int colorIndex = (Integer) pegsPanel.game.gameState.candidates.get(i);
                if (colorIndex != 0) {
                    pegsPanel.children[i] = new Child(pegsPanel.getX(), pegsPanel.cursorY,
                            pegsPanel.getWidth(), pegsPanel.spacing, pegsPanel.layout, i, 0);
                    pegsPanel.addChild(pegsPanel.children[i]);
                    pegsPanel.cursorY -= pegsPanel.spacing;
                }
            }
        }

        panelPegs = pegsPanel;
        addLayer(8, panelPegs);
    }

    /**
     * Builds the hint column from the third bounds without padding. It uses the same row formula
     * as the records column, and its layout also gets the game's peg count. The panel starts
     * disabled and goes on layer 5.
     */
    public final void createPistasPanel() {
        HintPanel panel = panelPistas;
        if (panel != null) {
            removeLayer(panel);
            panelPistas.release();
        }

        float[] bounds = plantilla.getThirdBounds();
        float spacing = plantilla.pegSpacing;
        float left = bounds[0];
        float top = bounds[1];
        float right = bounds[2];
        float bottom = bounds[3];

        float width = right - left;
        float height = bottom - top;
        HintPanel pistaPanel = new HintPanel(left, top, width, height);
        pistaPanel.originX = bounds[0];
        pistaPanel.originY = bounds[1];
        pistaPanel.setEnabled(false);

        synchronized (pistaPanel) {
            pistaPanel.setDepth(30);
            pistaPanel.setPriority(30);
            GameController app = GameController.getInstance();
            TileRenderer renderer = app.bitmapCache;
            int levelCount = app.gameState.getRowCount();
            pistaPanel.count = levelCount;
            float slotHeight = (pistaPanel.getHeight() - (levelCount + 1) * spacing) / levelCount;
            pistaPanel.slotHeight = slotHeight;
            pistaPanel.layout = renderer.updateDragSlot(pistaPanel.getWidth(), slotHeight, app.gameState.pegCount);
            pistaPanel.slots = new Child[levelCount];

            // The first slot sits one row and one gap above the bottom edge, so slot 0 is the
            // lowest, the same as in the records column.
            pistaPanel.cursorY = pistaPanel.getY() + pistaPanel.getHeight();
            pistaPanel.cursorY -= slotHeight;
            pistaPanel.cursorY -= spacing;

            for (int i = 0; i < pistaPanel.count; i++) {
                pistaPanel.slots[i] = new Child(pistaPanel.getX(), pistaPanel.cursorY,
                        pistaPanel.getWidth(), pistaPanel.slotHeight, pistaPanel.layout, i, 1);
                pistaPanel.addChild(pistaPanel.slots[i]);
                pistaPanel.cursorY -= pistaPanel.slotHeight + spacing;
            }
        }

        panelPistas = pistaPanel;
        addLayer(5, panelPistas);
    }

    /**
     * Builds the hint-confirmation panel for a grid row but does not add it as a layer;
     * selectPista does that. panelRecords, panelCodigo and tablero must exist, and position must
     * be a valid index into tablero.cells.
     */
    public final synchronized void createPistasOK(int position) {
        if (panelPistasOK != null) {
            clearPistasOK();
        }

        float startX = plantilla.paddingX;
        float endX = plantilla.getFourthBounds()[2];
        // Target x is half the records width plus the grid's right edge, minus paddingX. For
        // example, 80 / 2 + 600 - 20 = 620.
        float finalTargetX = panelRecords.getWidth() / 2.0f + endX - startX;

        float height = panelCodigo.getHeight() * 1.2f;

        // The panel is 1.2 times the code panel's height and sits above the row with a gap of 1.5
        // spacings. Its top is clamped at 0 so it cannot start above the surface.
        float top = tablero.cells[position].getY() - height - plantilla.pegSpacing * 1.5f;
        if (top < 0.0f) {
            top = 0.0f;
        }

        panelPistasOK = new PistasOkPanel(position, top, finalTargetX, game.gameState.pegCount, height);
        panelPistasOK.setEnabled(false);
    }

    /**
     * Copies the geometry of focusSlot into the reused renderer.otherSlot and gives it its own
     * bitmap copy. The previous selection is recycled under its own lock first.
     */
    public final void createPanelOK(int position) {
        TileRenderer renderer = game.bitmapCache;
        LayoutState anchor = renderer.focusSlot;
        LayoutState destination = null;
        Bitmap copy = null;

        // Without a focus slot, otherSlot is left alone and the OK panel gets a null layout.
        if (anchor != null) {
            LayoutState selection = renderer.otherSlot;
            if (selection != null) {
                synchronized (selection) {
                    renderer.recycleSlot(renderer.otherSlot);
                }
            } else {
                renderer.otherSlot = new LayoutState();
            }

            LayoutState focusSlot = renderer.focusSlot;
            LayoutState target = renderer.otherSlot;
            // These fields are plain assignments, so any object they refer to is shared with
            // focusSlot. Only the bitmap gets a separate copy.
            target.mediumSize = focusSlot.mediumSize;
            target.minSize = focusSlot.minSize;
            target.itemCount = focusSlot.itemCount;
            target.startOffset = focusSlot.startOffset;
            target.endOffset = focusSlot.endOffset;
            target.config = focusSlot.config;
            target.largeSize = focusSlot.largeSize;
            target.keylinePoints = focusSlot.keylinePoints;

            Bitmap source = focusSlot.bitmap;
            if (source != null && !source.isRecycled()) {
                // Any failure while copying is swallowed, so the target may end up with a null
                // bitmap. A recycled or missing source also gives null.
                try {
                    copy = renderer.createBitmap(source.getWidth(), source.getHeight());
                    if (copy != null) {
                        GameController controller = renderer.app;
                        controller.ensureColorTheme();
                        Paint paint = controller.colorTheme.currentTheme.get().secondaryPaint;
                        new Canvas(copy).drawBitmap(source, 0.0f, 0.0f, paint);
                    }
                } catch (Exception ignored) {
                }
            }

            target.bitmap = copy;
            destination = renderer.otherSlot;
        }

        // The OK panel takes the position and size of the counter sprite in the chosen grid cell.
        Sprite cell = tablero.cells[position].counter;
        panelOK = new OkPanel(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight(), destination);
    }

    /**
     * Returns false when no rating panel exists. Otherwise it plays sound 9 and returns the
     * panel's tryOpen result, holding the panel's lock.
     */
    public final synchronized boolean isStarsDone() {
        if (panelStars == null) {
            return false;
        }

        synchronized (panelStars) {
            game.playSound(9);
            return panelStars.tryOpen();
        }
    }

    /**
     * Reuses an existing OK panel and builds one only on the first call. Because hideOK removes
     * the layer but keeps the instance, this method adds it again on each show.
     */
    public final synchronized void showOK(int position) {
        if (panelOK == null) {
            createPanelOK(position);
        }

        Sprite target = tablero.cells[position].counter;
        panelOK.moveTo(target.getX(), target.getY());
        OkPanel overlay = panelOK;
        overlay.game.playSound(9);
        // The panel is pulled left by its margin from the counter's x. For example, an x of 300
        // with a margin of 40 gives 260. hideOK later puts x back to startX.
        float offsetX = overlay.getX() - overlay.margin;
        overlay.setX(offsetX);
        overlay.setHidden(false);
        panelOK.setEnabled(true);
        addLayer(6, panelOK);
    }

    /**
     * Only acts when there is no help banner yet and a settings panel exists. A call while a
     * banner is showing does nothing, so its message is dropped.
     */
    public final synchronized void showAyuda(String message) {
        if (panelAyuda == null && panelSettings != null) {
            float[] knobBounds = panelSettings.getKnobBounds();
            float boxWidth = knobBounds[2] - knobBounds[0];
            float boxHeight = knobBounds[3] - knobBounds[1];
            // Text size is the layout scale's smaller dimension times 14.5. The text box is the
            // knob's width and height.
            float textSize = game.layoutScale.minDimension() * 14.5f;

            Typeface typeface = GameController.defaultTypeface;

            Bitmap banner = null;
            try {
                GameController controller = this.game;
                ViewHelper helper = controller.settingsStore;
                controller.ensureColorTheme();
                int textColor = controller.colorTheme.currentTheme.get().accentDark;
                banner = helper.renderText(message, boxWidth, boxHeight, Gravity.START, textSize, typeface, textColor);
            } catch (Exception ignored) {
            }

            // The banner is built even if rendering threw, in which case it gets a null bitmap.
            // Settings stay disabled until clearAyuda.
            panelAyuda = new SlidingBanner(knobBounds, this, banner);
            addLayer(0, panelAyuda);
            if (panelSettings != null) {
                panelSettings.setEnabled(false);
            }

            // Start the banner's opening slide unless it is already shown or moving
            SlidingBanner helpBanner = panelAyuda;
            if (!helpBanner.active.get()) {
                AtomicBoolean moving = helpBanner.finishing;
                if (!moving.get()) {
                    helpBanner.app.playSound(9);
                    // A negative step starts the banner opening from elapsed 0. finishing is
                    // set here so that a second start is refused.
                    helpBanner.step = helpBanner.speed * -1.0f;
                    moving.set(true);
                    helpBanner.elapsed = 0.0f;
                    helpBanner.setEnabled(false);
                }
            }
        }
    }

    /**
     * Opens the games menu over the settings knob only when no menu exists and settings are shown.
     * Settings are disabled until clearGames.
     */
    public final synchronized void showGames() {
        MainMenuScene panel = panelGames;
        if (panel == null && panelSettings != null) {
            float[] originalBounds = panelSettings.getKnobBounds();
            panelGames = new MainMenuScene(originalBounds, this);
            addLayer(0, panelGames);
            if (panelSettings != null) {
                panelSettings.setEnabled(false);
            }
            game.playSound(9);
            panelGames.startOpen();
        }
    }

    /**
     * Returns false with no menu. Otherwise it plays sound 9 and returns the result of toggle,
     * holding the menu's lock.
     */
    public final synchronized boolean isGamesDone() {
        if (panelGames == null) {
            return false;
        }
        synchronized (panelGames) {
            game.playSound(9);
            return panelGames.toggle();
        }
    }

    public final synchronized void selectPista(int position) {
        // The panel is only built in a two-player game. After that, hidePistasOK keeps the
        // instance, so later calls reuse it instead of rebuilding.
        if (panelPistasOK == null && game.gameState.isActive()) {
            createPistasOK(position);
        }

        if (panelPistasOK != null) {
            if (panelPistasOK.label != null) {
                // The label shows the row as a one-based number, so position 0 is shown as 1.
                panelPistasOK.label.setText(GameController.formatNumber(position + 1));
            }

            if (panelPistasOK.markHoles != null) {
                panelPistasOK.markHoles.row = position;
            }

            if (panelPistasOK.whiteMarks != null) {
                panelPistasOK.whiteMarks.row = position;
            }

            if (panelPistasOK.blackMarks != null) {
                panelPistasOK.blackMarks.row = position;
            }

            // The grid stays disabled while the panel is up. hidePistasOK and clearPistasOK enable
            // it again.
            tablero.setEnabled(false);
            panelPistasOK.prepare();

            Sprite target = tablero.cells[position];
            float y;
            int levelCount = game.gameState.getRowCount();
            // Show the panel above the row, or below it for the last rows
            if (position + 1 <= levelCount - 2) {
                y = target.getY() - panelPistasOK.getHeight() - (plantilla.pegSpacing * 1.5f);
            } else {
                y = target.getY() + target.getHeight() + (plantilla.pegSpacing * 1.5f);
            }
            if (y < 0.0f) {
                y = 0.0f;
            }

            PistasOkPanel pistasOk = panelPistasOK;
            // x follows plantilla's current x, so a sideways shift is kept. homeY is the y that
            // refreshPanels returns to.
            pistasOk.moveTo(plantilla.getX(), y);
            pistasOk.homeY = y;
            pistasOk.refresh();
            pistasOk.game.playSound(9);
            pistasOk.setHidden(false);
            addLayer(9, panelPistasOK);
        }
    }

    /**
     * Pushes the current theme's colours into the settings toggle, plantilla, the code frames and
     * the hint-confirmation panel, then redraws the four cached slot bitmaps and the overlay.
     * plantilla must exist.
     */
    public final void applyTheme() {
        if (panelSettings != null) {
            SlideToggle toggle = panelSettings;
            toggle.game.ensureColorTheme();
            ThemeColors colors = toggle.game.colorTheme;
            synchronized (toggle) {
                // accentLight goes to the two stroke paints, accent to the thumb and track fill,
                // and the primary colour to the main fill.
                int border = colors.currentTheme.get().accentLight;
                int foreground = colors.currentTheme.get().accent;
                toggle.fillPaint.setColor(colors.getPrimaryColor());
                toggle.thumbPaint.setColor(foreground);
                toggle.strokePaint.setColor(border);
                toggle.trackPaint.setColor(foreground);
                toggle.trackStrokePaint.setColor(border);
                toggle.shadow.reload();
            }
        }

        game.ensureColorTheme();
        plantilla.setPanelColor(game.colorTheme.getPrimaryColor());
        if (panelCodigo != null) {
            panelCodigo.refreshFrames();
        }

        if (panelPistasOK != null) {
            panelPistasOK.updateColors();
        }

        TileRenderer renderer = game.bitmapCache;
        renderer.updateSlotBitmaps(renderer.focusSlot, true);
        renderer.updateSlotBitmaps(renderer.dragSlot, true);
        renderer.updateSlotBitmaps(renderer.hintSlot, true);
        renderer.updateSlotBitmaps(renderer.activeSlot, true);
        renderer.updateOverlay();
    }

    /**
     * Removes and releases the rating panel under its own lock, then re-enables settings even if
     * there was no panel.
     */
    public final synchronized void clearStars() {
        if (panelStars != null) {
            synchronized (panelStars) {
                removeLayer(panelStars);
                panelStars.release();
                panelStars = null;
            }
        }

        if (panelSettings != null) {
            panelSettings.setEnabled(true);
        }
    }

    /**
     * Returns false with no banner. Otherwise it returns the banner's restart result, holding its
     * lock.
     */
    public final synchronized boolean isAyudaDone() {
        if (panelAyuda == null) {
            return false;
        }
        synchronized (panelAyuda) {
            return panelAyuda.restart();
        }
    }

    /**
     * Same pattern as clearStars, for the help banner.
     */
    public final synchronized void clearAyuda() {
        if (panelAyuda != null) {
            synchronized (panelAyuda) {
                removeLayer(panelAyuda);
                panelAyuda.release();
                panelAyuda = null;
            }
        }

        if (panelSettings != null) {
            panelSettings.setEnabled(true);
        }
    }

    /**
     * Same pattern as clearStars, for the games menu.
     */
    public final synchronized void clearGames() {
        if (panelGames != null) {
            synchronized (panelGames) {
                removeLayer(panelGames);
                panelGames.release();
                panelGames = null;
            }
        }

        if (panelSettings != null) {
            panelSettings.setEnabled(true);
        }
    }

    /**
     * Discards the panel, unlike hidePistasOK, so the next selectPista has to build it again. The
     * grid is re-enabled and the current row is selected, then the previous row is too when
     * currentRow is above 0.
     */
    public final synchronized void clearPistasOK() {
        if (panelPistasOK != null) {
            int currentIndex = game.gameState.currentRow;
            tablero.setEnabled(true);
            tablero.setSelected(currentIndex);

            if (currentIndex > 0) {
                tablero.setSelected(currentIndex - 1);
            }
            synchronized (panelPistasOK) {
                removeLayer(panelPistasOK);
                panelPistasOK.release();
                panelPistasOK = null;
            }
        }
    }

    /**
     * Hides the panel and removes its layer but keeps the instance. The next selectPista moves it
     * and adds it again. This method is not synchronized.
     */
    public final void hidePistasOK() {
        PistasOkPanel panel = panelPistasOK;
        if (panel != null) {
            panel.game.playSound(9);
            panel.setHidden(true);
            panelPistasOK.setEnabled(false);
            removeLayer(panelPistasOK);
            tablero.setEnabled(true);
        }
    }

    /**
     * Puts the OK panel back at startX and takes its layer away but keeps the instance, so showOK
     * can reuse it.
     */
    public final void hideOK() {
        OkPanel panel = panelOK;
        if (panel != null) {
            panel.setHidden(true);
            panel.game.playSound(9);
            panel.setX(panel.startX);
            panelOK.setEnabled(false);
            removeLayer(panelOK);
        }
    }

    /**
     * Builds the settings panel once, covering plantilla's padded bounds, and returns the existing
     * one on later calls. Records are disabled until reset.
     */
    public final synchronized SlideToggle ensurePanelSettings() {
        if (panelSettings == null) {
            float width = plantilla.getWidth();
            float paddingX = plantilla.paddingX;
            float height = plantilla.getHeight();
            float paddingY = plantilla.paddingY;

            float[] bounds = new float[]{paddingX, paddingY, width + paddingX, height + paddingY};
            panelSettings = new SlideToggle(bounds, this);
            addLayer(0, panelSettings);

            // The side bitmap is 0.17 of plantilla's width, for example 102 for a width of 600.
            // reset recycles it.
            plantilla.leftBitmap = plantilla.game.bitmapCache.loadScaledResource(
                    plantilla.getWidth() * 0.17f,
                    plantilla.getHeight(),
                    2131231048
            );

            game.playSound(9);
            panelRecords.setEnabled(false);
            panelSettings.startForward();
        }

        return panelSettings;
    }


    /**
     * Locks only the OK panel, not the view, while removing and releasing it.
     */
    public final void clearOK() {
        if (panelOK != null) {
            synchronized (panelOK) {
                removeLayer(panelOK);
                panelOK.release();
                panelOK = null;
            }
        }
    }

    /**
     * Moves each panel that exists back to its stored home and resets the cells of every peg and
     * records counter. Then it clears changed, so hasChanges returns false.
     */
    public final void refreshPanels() {
        synchronized (this) {
            PegPanel plantillaElement = this.plantilla;
            if (plantillaElement != null) {
                plantillaElement.moveTo(plantillaElement.paddingX, plantillaElement.paddingY);
            }

            if (this.panelCodigo != null) {
                this.panelCodigo.moveTo(this.panelCodigo.startX, this.panelCodigo.startY);
            }

            if (this.panelPegs != null) {
                PegsPanel pegsPanel = this.panelPegs;
                pegsPanel.moveTo(pegsPanel.originX, pegsPanel.originY);

                // A NullPointerException anywhere in this loop ends it, and the pegs after that
                // point keep their cells as they were.
                try {
                    int i = 0;
                    while (true) {
                        Child[] children = pegsPanel.children;
                        if (i >= children.length) {
                            break;
                        }

                        Child child = children[i];
                        if (child != null) {
                            // Each counter must be a ScoreLabel, or the cast throws.
                            CounterBase pc = (ScoreLabel) child.counter;

                            for (int j = 0; j < pc.cells.length; ++j) {
                                pc.cells[j].reset();
                            }
                        }

                        ++i;
                    }
                } catch (NullPointerException ignored) {
                }
            }

            if (this.tablero != null) {
                this.tablero.moveTo(this.tablero.originX, this.tablero.originY);
            }

            if (this.panelPistas != null) {
                HintPanel pistas = this.panelPistas;
                pistas.moveTo(pistas.originX, pistas.originY);
            }

            if (this.panelNumeros != null) {
                LevelSelectorScene numeros = this.panelNumeros;
                numeros.moveTo(numeros.originX, numeros.originY);
            }

            if (this.panelRecords != null) {
                SpriteGroup records = this.panelRecords;
                records.moveTo(records.posX, records.posY);

                // createPanelRecords fills every entry of rows, so there is no null check
                // here.
                for (int i = 0; i < records.rows.length; ++i) {
                    CounterBase pc = (ScoreLabel) records.rows[i].counter;

                    for (int j = 0; j < pc.cells.length; ++j) {
                        pc.cells[j].reset();
                    }
                }
            }

            if (this.panelPistasOK != null) {
                PistasOkPanel pistasOk = this.panelPistasOK;
                float homeY = pistasOk.homeY;
                pistasOk.moveTo(pistasOk.homeX, homeY);
                pistasOk.refresh();
            }

            this.changed = false;
        }
    }

    /**
     * When settings exist, the games menu, help banner and rating panel are cleared first. Each of
     * those re-enables settings, and settings are then removed, released and set to null along
     * with the side bitmap. The nested calls take the view's lock again, which Java allows because
     * the lock is reentrant.
     */
    public final void reset() {
        synchronized (this) {
            if (this.panelSettings != null) {
                clearGames();
                clearAyuda();
                clearStars();
                synchronized (panelSettings) {
                    removeLayer(this.panelSettings);
                    this.panelSettings.release();
                    this.panelSettings = null;
                    this.plantilla.recycleLeftBitmap();
                }

            }

            this.stopped.set(false);
            this.setClickable(true);
            this.panelRecords.setEnabled(true);
        }

        // The reset task is posted with no delay after the view's lock is released.
        this.postTask(new ResetTask(this, 3), 0L);
    }

    /**
     * Shifts every board panel and any OK or hint-confirmation panel by delta, then returns
     * plantilla's new x. A positive delta moves the panels from pegs to plantilla, and a negative
     * one in the reverse order. All seven board panels must exist. For example, plantilla at 20
     * with delta -50 returns -30.
     */
    public final float scaleAll(float delta) {
        synchronized (this) {
            if (delta > 0.0F) {
                this.panelPegs.translateX(delta);
                this.tablero.translateX(delta);
                this.panelPistas.translateX(delta);
                this.panelNumeros.translateX(delta);
                this.panelRecords.translateX(delta);
                this.panelCodigo.translateX(delta);
                this.plantilla.translateX(delta);
            } else {
                this.plantilla.translateX(delta);
                this.panelCodigo.translateX(delta);
                this.panelRecords.translateX(delta);
                this.panelNumeros.translateX(delta);
                this.panelPistas.translateX(delta);
                this.tablero.translateX(delta);
                this.panelPegs.translateX(delta);
            }

            if (this.panelOK != null) {
                this.panelOK.translateX(delta);
            }

            if (this.panelPistasOK != null) {
                this.panelPistasOK.translateX(delta);
            }

            this.changed = true;
            return this.plantilla.getX();
        }
    }

    /**
     * Does nothing until the code panel exists.
     */
    public void setLabelTipoJuego(String label) {
        if (this.panelCodigo != null) {
            this.panelCodigo.setTitle(label);
        }

    }

    /**
     * The getters return the fields directly, and each may be null.
     */
    public PegPanel getPlantilla() {
        return this.plantilla;
    }

    public SlidingBanner getPanelAyuda() {
        return this.panelAyuda;
    }

    public BoardPanel getPanelCodigo() {
        return this.panelCodigo;
    }

    public MainMenuScene getPanelGames() {
        return this.panelGames;
    }

    public LevelSelectorScene getPanelNumeros() {
        return this.panelNumeros;
    }

    public OkPanel getPanelOK() {
        return this.panelOK;
    }

    public PegsPanel getPanelPegs() {
        return this.panelPegs;
    }

    public HintPanel getPanelPistas() {
        return this.panelPistas;
    }

    public PistasOkPanel getPanelPistasOK() {
        return this.panelPistasOK;
    }

    public SpriteGroup getPanelRecords() {
        return this.panelRecords;
    }

    public SlideToggle getPanelSettings() {
        return this.panelSettings;
    }

    /**
     * True only while the settings panel exists and is shown; false without one.
     */
    public final synchronized boolean isSettingsVisible() {
        return this.panelSettings != null && this.panelSettings.visible.get();
    }

    public RatePromptPanel getPanelStars() {
        return this.panelStars;
    }

    public GridPanel getPanelTablero() {
        return this.tablero;
    }
}
