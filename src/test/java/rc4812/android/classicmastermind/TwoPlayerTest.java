/*
 * Plays two-player games through the taps and drags provided by GameTest, after saving NUMPLY = 2
 * so that the game opens in code entry. The helpers find a colour's tray counter, a code slot and
 * the header. confirm writes a code straight into secretCode and taps the header's info button.
 * submit drags a guess into the current row and taps OK, which opens the marking panel. The tests
 * then check secretCode, board, marks, currentRow, selectedCol and busy, and the info button's
 * depth, which is 99 in code entry and 91 during play.
 */
package rc4812.android.classicmastermind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.score.CounterCell;
import board.BoardPanel;
import com.google.android.material.snackbar.SnackbarContentLayout;
import confirm.OkPanel;
import confirm.PistasOkPanel;

/**
 * Two-player play (J16-J20): the game starts with "2 Players" saved in its settings, so it opens in
 * code entry. Then the rules they rest on: code validation and the resolution of a marked row.
 */
public class TwoPlayerTest extends GameTest {
    /**
     * %s is filled with the error text, for example "Empty space", "repeated elements", or both
     * joined by " + ".
     */
    private static final String INVALID = "INCORRECT CODE\nThe code has\n%s\nyou must activate it in the settings";

    @Override
    @Before
    public void startGame() {
        // The preference is committed synchronously before super.startGame, so the game already
        // reads two players when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingsMaster", 0).edit()
                .putInt("NUMPLY", 2).commit();
        super.startGame();
        frames();
    }

    private CounterCell tray(int colour) {
        // The tray position is found through candidates.indexOf. A colour that is not in
        // candidates gives -1, and the array access then throws.
        return view.getPanelPegs().children[state.candidates.indexOf(colour)].counter.cells[0];
    }

    private CounterCell code(int slot) {
        return view.getPanelCodigo().scoreLabel.cells[slot];
    }

    private BoardPanel header() {
        return view.getPanelCodigo();
    }

    /** Sets the code as the code-maker left it and taps confirm. */
    private void confirm(int... code) {
        // Only code.length entries are overwritten, and the drag interface is bypassed, so the
        // validation on confirm sees exactly these values.
        System.arraycopy(code, 0, state.secretCode, 0, code.length);
        tap(header().infoButton);
        idle(100);
        frames();
    }

    /** The guesser drags the colours into the current row and taps OK: the marking panel opens. */
    private PistasOkPanel submit(int... guess) {
        CounterCell[] holes = view.getPanelTablero().cells[state.currentRow].counter.cells;
        for (int i = 0; i < guess.length; i++) {
            drag(tray(guess[i]), holes[i]);
        }
        OkPanel ok = view.panelOK;
        assertTrue(ok.visible.get());
        // Taps OK at half its margin from its left edge, at its vertical centre.
        tap(ok.getX() + ok.margin / 2, centerY(ok));
        return view.getPanelPistasOK();
    }

    private String snackbarText() {
        return ((SnackbarContentLayout) game.snackbar.view.getChildAt(0)).getMessageView().getText().toString();
    }

    @Test
    public void j16NewRoundClearsAndEntersCodeEntry() {
        confirm(1, 2, 3, 4);
        tap(submit(1, 2, 5, 6).doneButton);
        tap(submit(1, 2, 3, 4).doneButton);
        frames();
        // A wrong row followed by the matching row ends the round; a win leaves selectedCol at 1,
        // as rightCodeWinsWhateverTheMarks also shows.
        assertEquals(1, state.selectedCol);
        assertEquals(91, header().infoButton.getDepth());

        // After a finished round the info button starts a new one: every row, mark and code slot
        // is cleared, and the depth returns to 99 for code entry.
        tap(header().infoButton);
        assertTrue(state.isFinished());
        assertEquals(0, state.currentRow);
        assertEquals(-1, state.selectedCol);
        for (int row = 0; row < state.getRowCount(); row++) {
            assertArrayEquals(new int[4], state.board[row]);
            assertArrayEquals(new int[4], state.marks[row]);
        }
        assertArrayEquals(new int[4], state.secretCode);
        assertEquals(99, header().infoButton.getDepth());
        // The code row takes colours again.
        tap(tray(3));
        tap(code(0));
        assertArrayEquals(new int[] {3, 0, 0, 0}, state.secretCode);
    }

    @Test
    public void j17CodeMakerPlacesMovesAndRemovesColours() {
        // Code entry reports isFinished as true, because no round is in play yet.
        assertTrue(state.isFinished());
        tap(tray(1));
        tap(code(0));
        assertArrayEquals(new int[] {1, 0, 0, 0}, state.secretCode);
        drag(tray(2), code(1));
        assertArrayEquals(new int[] {1, 2, 0, 0}, state.secretCode);
        // Dragging within the code row moves the colour and empties the source slot; dragging 400
        // px below a slot removes its colour.
        drag(code(1), code(3));
        assertArrayEquals(new int[] {1, 0, 0, 2}, state.secretCode);
        drag(code(3), centerX(code(3)), centerY(code(3)) + 400);
        assertArrayEquals(new int[] {1, 0, 0, 0}, state.secretCode);
    }

    @Test
    public void j18ConfirmChecksTheCode() {
        drag(tray(1), code(0));
        drag(tray(2), code(1));
        drag(tray(3), code(2));
        tap(header().infoButton);
        idle(100);
        // Three slots are filled and the fourth is still 0, so only the empty-space error is
        // shown.
        assertEquals(String.format(INVALID, "Empty space"), snackbarText());
        assertTrue(game.snackbar.view.isShown());
        drag(tray(1), code(3));
        tap(header().infoButton);
        idle(100);
        assertEquals(String.format(INVALID, "repeated elements"), snackbarText());
        // Nothing changed: still code entry with the code as entered.
        assertTrue(state.isFinished());
        assertEquals(99, header().infoButton.getDepth());
        assertArrayEquals(new int[] {1, 2, 3, 1}, state.secretCode);

        drag(code(3), centerX(code(3)), centerY(code(3)) + 400);
        drag(tray(4), code(3));
        tap(header().infoButton);
        // With four distinct colours the code is accepted: play starts, row 0 takes pegs and the
        // game is not busy.
        assertFalse(state.isFinished());
        assertArrayEquals(new int[] {1, 2, 3, 4}, state.secretCode);
        assertEquals(91, header().infoButton.getDepth());
        assertFalse(state.busy);
        assertTrue(view.getPanelTablero().cells[0].enabled.get());
    }

    @Test
    public void j19OkOpensTheMarkingPanelForTheRow() {
        confirm(1, 2, 3, 4);
        PistasOkPanel panel = submit(5, 6, 1, 2);
        assertArrayEquals(new int[] {5, 6, 1, 2}, state.board[0]);
        // While the row waits for marks, isWon and isBoardReady both report true, and the row is
        // closed to further pegs.
        assertTrue(state.isWon());
        assertTrue(game.isBoardReady());
        assertTrue(panel.enabled.get());
        // The label shows the row number counted from 1; the second row shows "2".
        assertEquals("1", panel.label.text.get());
        assertEquals(0, panel.markHoles.row);
        assertFalse(view.getPanelTablero().cells[0].enabled.get());
        assertFalse(view.panelOK.visible.get());
    }

    @Test
    public void j20CodeMakerMarksTheRowAndHandsBack() {
        confirm(1, 2, 3, 4);
        PistasOkPanel panel = submit(5, 6, 1, 2);
        CounterCell[] holes = panel.markHoles.cells;
        drag(panel.whiteMarks.cells[0], holes[0]);
        drag(panel.blackMarks.cells[0], holes[1]);
        // A white mark is stored as 12 and a black mark as 13, in the hole where it was dropped.
        assertArrayEquals(new int[] {12, 13, 0, 0}, state.marks[0]);
        drag(holes[0], holes[2]);
        assertArrayEquals(new int[] {0, 13, 12, 0}, state.marks[0]);
        drag(holes[1], centerX(holes[1]), centerY(holes[1]) + 400);
        assertArrayEquals(new int[] {0, 0, 12, 0}, state.marks[0]);

        // codeButton toggles: the first tap sets both pending and busy, and the second tap clears
        // both.
        tap(panel.codeButton);
        assertTrue(state.isPending());
        assertTrue(state.busy);
        tap(panel.codeButton);
        assertFalse(state.isPending());
        assertFalse(state.busy);

        tap(panel.doneButton);
        // Neither a match nor all black: the marks as given stand and the next row is played.
        assertArrayEquals(new int[] {0, 0, 12, 0}, state.marks[0]);
        assertEquals(1, state.currentRow);
        assertEquals(-1, state.selectedCol);
        assertFalse(state.isWon());
        assertFalse(panel.visible.get());
        assertTrue(view.getPanelTablero().cells[1].enabled.get());
        assertEquals("2", submit(3, 4, 1, 2).label.text.get());
    }

    /** Zeros are compared as repeats; each option lifts its own error. */
    @Test
    public void validationReportsBothErrorsAndFollowsTheOptions() {
        // With 1,0,0,2 the zeros count as empty and also as a repeat of each other. setAllowZero
        // lifts only the empty error, and repeatColors then lifts the repeat error.
        confirm(1, 0, 0, 2);
        assertEquals(String.format(INVALID, "Empty space + repeated elements"), snackbarText());
        state.setAllowZero(true);
        confirm(1, 0, 0, 2);
        assertEquals(String.format(INVALID, "repeated elements"), snackbarText());
        assertTrue(state.isFinished());
        state.repeatColors = true;
        confirm(1, 0, 0, 2);
        assertFalse(state.isFinished());
        assertArrayEquals(new int[] {1, 0, 0, 2}, state.secretCode);
    }

    @Test
    public void rightCodeWinsWhateverTheMarks() {
        confirm(1, 2, 3, 4);
        submit(1, 2, 3, 4);
        // A white mark on the matching row does not stop the win: selectedCol is 1, lastResult is
        // 0, and the pegs are disabled.
        state.marks[0][0] = 12;
        tap(view.getPanelPistasOK().doneButton);
        assertEquals(1, state.selectedCol);
        assertEquals(0, state.lastResult);
        assertTrue(state.busy);
        assertFalse(view.getPanelPegs().enabled.get());
    }

    @Test
    public void unmarkedRowIsScoredByTheGame() {
        confirm(1, 2, 3, 4);
        tap(submit(2, 1, 3, 5).doneButton);
        // No marks were placed, so the game scores the row itself. Guessing 2,1,3,5 against
        // 1,2,3,4 gives one exact peg (3 = 13) and two misplaced pegs (2 and 1 = 12). The marks
        // are sorted because their order is not fixed.
        int[] marks = state.marks[0].clone();
        Arrays.sort(marks);
        assertArrayEquals(new int[] {0, 12, 12, 13}, marks);
        assertEquals(1, state.currentRow);
        assertEquals(-1, state.selectedCol);
    }

    @Test
    public void allBlackOnAWrongCodeEndsTheRound() {
        confirm(1, 2, 3, 4);
        submit(1, 2, 3, 5);
        // All four marks black on a wrong code ends the round as a loss: selectedCol is 0 and the
        // row does not advance.
        Arrays.fill(state.marks[0], 13);
        tap(view.getPanelPistasOK().doneButton);
        assertEquals(0, state.selectedCol);
        assertEquals(0, state.currentRow);
        assertTrue(state.busy);
    }

    @Test
    public void lastRowLoses() {
        confirm(1, 2, 3, 4);
        // Jumps straight to the last row. A non-matching guess there with a white mark gives the
        // same end state, selectedCol 0 with the row left in place.
        state.currentRow = state.getRowCount() - 1;
        submit(5, 6, 1, 2);
        state.marks[state.currentRow][0] = 12;
        tap(view.getPanelPistasOK().doneButton);
        assertEquals(0, state.selectedCol);
        assertEquals(state.getRowCount() - 1, state.currentRow);
    }
}
