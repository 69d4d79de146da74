package rc4812.android.classicmastermind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.score.CounterCell;

/** J01 the game starts with a fresh hidden code; J03 the board keeps 320:480 and is centred. */
public class StartTest extends GameTest {
    @Test
    public void startsFreshGameWithHiddenCode() {
        assertEquals(4, state.pegCount);
        assertEquals(4, state.secretCode.length);
        for (int peg : state.secretCode) {
            assertTrue(state.candidates.contains(peg));
        }
        assertEquals(0, state.currentRow);
        assertArrayEquals(new int[4], state.board[0]);
        CounterCell codeCell = view.getPanelCodigo().scoreLabel.cells[0];
        assertNotNull(game.bitmapCache.overlayBitmap);
        assertSame(game.bitmapCache.overlayBitmap,
                game.getCellBitmap(0, codeCell.slot, codeCell.getPriority(), false));
    }

    @Test
    public void boardKeeps320To480AndIsCentred() {
        // A tall portrait screen: the 320:480 width is kept and the height stretched to the screen.
        View screen = game.overlayLayout;
        assertEquals(screen.getWidth(), view.getWidth());
        assertEquals(screen.getHeight(), view.getHeight());

        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        idle(0);
        View board = controller.get().gameState.boardView;
        screen = controller.get().gameState.overlayLayout;
        assertEquals(320f / 480f, board.getWidth() / (float) board.getHeight(), 0.01f);
        assertEquals(screen.getHeight(), board.getHeight());
        int[] at = new int[2];
        board.getLocationInWindow(at);
        assertEquals(screen.getWidth() - board.getWidth(), 2 * at[0], 2);
    }
}
