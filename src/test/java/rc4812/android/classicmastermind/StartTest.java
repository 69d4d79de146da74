/*
 * Checks how a new single-player game starts and how its board is drawn and laid out, using the
 * state, view, game and controller that GameTest sets up. The first test checks the hidden
 * four-peg code and that the code cell is drawn with the cached overlay bitmap. The second test
 * compares real pixels of the header with a freshly made slot and with the action row's icon. The
 * third test checks the board's size and centring in portrait, and again after the activity is
 * recreated in landscape.
 */
package rc4812.android.classicmastermind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.graphics.LayoutState;
import app.graphics.TileRenderer;
import app.score.CounterCell;
import board.ButtonPanel;

/**
 * J01 the game starts with a fresh hidden code and draws its pieces; J03 the board keeps 320:480
 * and is centred.
 */
public class StartTest extends GameTest {
    @Test
    public void startsFreshGameWithHiddenCode() {
        assertEquals(4, state.pegCount);
        assertEquals(4, state.secretCode.length);
        for (int peg : state.secretCode) {
            // Every peg of the secret code must be one of the colours offered in candidates.
            assertTrue(state.candidates.contains(peg));
        }
        assertEquals(0, state.currentRow);
        assertArrayEquals(new int[4], state.board[0]);
        CounterCell codeCell = view.getPanelCodigo().scoreLabel.cells[0];
        assertNotNull(game.bitmapCache.overlayBitmap);
        // assertSame checks identity: the code cell must return the very overlay bitmap held in
        // the cache, not just a bitmap with the same pixels.
        assertSame(game.bitmapCache.overlayBitmap,
                game.getCellBitmap(0, codeCell.slot, codeCell.getPriority(), false));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels: the tint is a colour filter
    public void headerPiecesAreDrawnLikeTheRestOfTheBoard() {
        // The board-strip button's slot is tinted once, like every slot.
        TileRenderer renderer = game.bitmapCache;
        Bitmap sheet = view.getPanelCodigo().boardFrames[0];
        float cell = sheet.getWidth();
        // Builds a square slot the width of the header frame. The slot is taken to be centred in
        // the frame, so a slot point (x, y) sits at an offset of (cell - minSize)/2 and (cell -
        // mediumSize)/2 in the sheet. For example, cell 120 and minSize 100 give an x offset of
        // 10.
        LayoutState slot = renderer.createSlot(cell, cell, renderer.singleSpec);
        // A point of the slot's face left of the symbol drawn on it.
        float x = slot.minSize * 0.1f;
        float y = slot.mediumSize * 0.5f;
        // The colours are compared as hex strings, so a failure prints readable ARGB values.
        assertEquals(Integer.toHexString(slot.bitmap.getPixel((int) x, (int) y)),
                Integer.toHexString(sheet.getPixel((int) ((cell - slot.minSize) / 2 + x), (int) ((cell - slot.mediumSize) / 2 + y))));

        // The title plate's player icon stands in its row, where the option icons stand.
        ButtonPanel row = view.getPanelCodigo().actionRow;
        Bitmap icon = row.normalIcon;
        int left = Math.round(row.rightX);
        // The icon's top-left corner inside the row bitmap is rightX across and offset plus
        // centerY down, each rounded to a whole pixel.
        int top = Math.round(row.offset + row.centerY);
        int misplaced = 0;
        for (int iconY = 0; iconY < icon.getHeight(); iconY++) {
            for (int iconX = 0; iconX < icon.getWidth(); iconX++) {
                int pixel = icon.getPixel(iconX, iconY);
                // Only fully opaque icon pixels are compared, because semi-transparent edge pixels
                // blend with the row background and could never match exactly.
                if (Color.alpha(pixel) == 255 && pixel != row.bitmap.getPixel(left + iconX, top + iconY)) {
                    misplaced++;
                }
            }
        }
        assertEquals(0, misplaced);
    }

    @Test
    public void boardKeeps320To480AndIsCentred() {
        // A tall portrait screen: the 320:480 width is kept and the height stretched to the screen.
        View screen = game.overlayLayout;
        // In portrait the board fills the overlay layout in both width and height.
        assertEquals(screen.getWidth(), view.getWidth());
        assertEquals(screen.getHeight(), view.getHeight());

        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        idle(0);
        // recreate replaces the activity, so the board and the overlay are fetched again from the
        // new instance.
        View board = controller.get().controller.boardView;
        screen = controller.get().controller.overlayLayout;
        // The width over the height must be within 0.01 of 320/480.
        assertEquals(320f / 480f, board.getWidth() / (float) board.getHeight(), 0.01f);
        assertEquals(screen.getHeight(), board.getHeight());
        int[] at = new int[2];
        board.getLocationInWindow(at);
        // When the board is centred, twice its left offset equals the free width, within 2 px. For
        // example, a 1000 px screen with a 400 px board needs at[0] to be near 300.
        assertEquals(screen.getWidth() - board.getWidth(), 2 * at[0], 2);
    }
}
