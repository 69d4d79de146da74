/*
 * Drives one-player games through real touch events on the board view, then checks the shared game
 * state, the sounds played, the saved records and the bitmaps chosen after each gesture. The
 * helpers find sprites by board position (holes, tray pegs, record markers) and read outcomes back
 * (OK visible, sound played, code covered, row highlighted), so each test is a sequence of
 * gestures followed by assertions. Most tests fix state.secretCode before the first OK so the
 * marks, the win and the loss are known in advance. The record tests rely on the records
 * preferences keeping their value across the new games started within one test.
 */
package rc4812.android.classicmastermind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.MotionEvent;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.graphics.IntSize;
import app.input.BoardTouchHandler;
import app.input.ControllerHolder;
import app.input.BoardTouchHandlerHolder;
import app.score.CounterCell;
import app.settings.InstanceHolder;
import app.surface.Sprite;
import confirm.OkPanel;

/**
 * One-player play (J09-J15, J25, J26, J29), each through MotionEvents on the BoardView of the
 * started MainActivity.
 */
public class OnePlayerTest extends GameTest {
    /**
     * Preference key under which the best winning row is stored. Reading it with getInt and a
     * default of -1 tells an absent record apart from a win on row 0.
     */
    private static final String RECORD_KEY = "C4CLNRCNEXNSPV";

    /**
     * Each row cell holds one counter, and that counter's cells are the holes from left to right,
     * so hole(r, c) is the sprite in which state.board[r][c] is drawn.
     */
    private CounterCell hole(int row, int col) {
        return view.getPanelTablero().cells[row].counter.cells[col];
    }

    /**
     * Tray slots follow the order of state.candidates, not the colour number, so the colour is
     * first turned into its index in candidates. A colour that is not a candidate gives index -1
     * and an exception.
     */
    private CounterCell trayPeg(int colour) {
        return view.getPanelPegs().children[state.candidates.indexOf(colour)].counter.cells[0];
    }

    /**
     * Each records row has a single marker cell, and row is the board row the record refers to.
     */
    private CounterCell recordMarker(int row) {
        return view.getPanelRecords().rows[row].counter.cells[0];
    }

    /** The OK control shows only a strip left of the row's holes; that strip is tapped. */
    private void tapOk() {
        OkPanel ok = view.getPanelOK();
        tap(ok.getX() + ok.margin / 2, centerY(ok));
    }

    private boolean okShown() {
        // OK counts as shown only while the panel exists and sits in draw layer 6. A null panel or
        // a missing layer both read as hidden, and both are checked before contains so neither
        // throws.
        List<Sprite> layer = view.layersByOrder.get(6);
        return view.getPanelOK() != null && layer != null && layer.contains(view.getPanelOK());
    }

    /** Drags each colour from the tray into the current row, then taps OK. */
    private void playRow(int... colours) {
        int row = state.currentRow;
        // Colour i goes into column i of the current row, so playRow(5, 6, 5, 6) fills the row
        // with the guess 5 6 5 6 and then submits it.
        for (int i = 0; i < colours.length; i++) {
            drag(trayPeg(colours[i]), hole(row, i));
        }
        tapOk();
    }

    private SoundPool pool() {
        // The cast assumes the sound manager has already built its SoundPool in currentOrPool.
        return (SoundPool) game.soundManager.currentOrPool;
    }

    @SuppressWarnings("unchecked")
    private boolean played(int sound) {
        // lockOrSounds maps a sound number to an IntSize whose width is the id played through the
        // pool. The shadow pool then reports whether that id was played since the last
        // clearPlayed. A sound number with no entry gives a NullPointerException.
        IntSize entry = ((Map<Integer, IntSize>) game.soundManager.lockOrSounds).get(sound);
        return shadowOf(pool()).wasResourcePlayed(entry.width);
    }

    private SharedPreferences records() {
        // Records live in their own preferences file, apart from the save and settings files used
        // by the other tests.
        return activity.getSharedPreferences("recordsMastermind", 0);
    }

    private boolean codeCovered() {
        CounterCell codeCell = view.getPanelCodigo().scoreLabel.cells[0];
        // The code counts as covered only when the bitmap chosen for the first code cell at row 0
        // is the very same overlay bitmap object. Identity is compared, not pixels, so any other
        // bitmap reads as uncovered.
        return game.getCellBitmap(0, codeCell.slot, codeCell.getPriority(), false) == game.bitmapCache.overlayBitmap;
    }

    private boolean highlighted(int row) {
        // Only the current row's number is drawn with LTGRAY text.
        return view.getPanelNumeros().slots[row].textPaint.getColor() == Color.LTGRAY;
    }

    @Test
    public void j09TapOnTrayColourSelectsItAgainDeselects() {
        CounterCell red = trayPeg(1);
        tap(red);
        assertSame(red, game.pendingCell.get());
        assertTrue(red.selected.get());
        // Selecting a tray peg plays sound 3.
        assertTrue(played(3));

        CounterCell other = trayPeg(2);
        // Tapping a second colour moves the selection: the pending cell becomes the new peg and
        // the first peg loses its selected flag.
        tap(other);
        assertSame(other, game.pendingCell.get());
        assertFalse(red.selected.get());

        // Tapping the selected peg again clears both the pending cell and its flag.
        tap(other);
        assertNull(game.pendingCell.get());
        assertFalse(other.selected.get());
    }

    @Test
    public void j10ColourGoesIntoCurrentRowByTapOrDragElsewhereRefused() {
        // Tap-then-tap placement: the pending colour goes into the tapped hole and the selection
        // is used up.
        tap(trayPeg(3));
        tap(hole(0, 0));
        assertEquals(3, state.board[0][0]);
        assertNull(game.pendingCell.get());
        assertTrue(played(6));

        // A drag places a peg without any prior selection.
        drag(trayPeg(5), hole(0, 1));
        assertEquals(5, state.board[0][1]);

        // a hole of a later row and a filled hole of the current row refuse the drop
        drag(trayPeg(2), hole(3, 2));
        assertTrue(played(8));
        assertArrayEquals(new int[] {3, 5, 0, 0}, state.board[0]);
        assertEquals(0, state.board[3][2]);
        // The pool's record is cleared so that played(8) below proves the second refusal also
        // plays the sound, not only the first.
        shadowOf(pool()).clearPlayed();
        drag(trayPeg(2), hole(0, 0));
        assertTrue(played(8));
        assertEquals(3, state.board[0][0]);
        // Only two of the four holes are filled, so OK stays hidden.
        assertFalse(okShown());
    }

    @Test
    public void j10FilledPegOfEarlierRowIsCopiedIntoCurrentRow() {
        // The secret contains no 5 or 6, so the guess is scored as a miss and play moves to row 1
        // without a win.
        state.secretCode = new int[] {1, 2, 3, 4};
        playRow(5, 6, 5, 6);
        assertEquals(1, state.currentRow);

        // Dragging from a scored row copies the peg rather than moving it. Row 0 keeps 5 6 5 6,
        // and row 1 gets the 6 from column 1 in its column 2.
        drag(hole(0, 1), hole(1, 2));
        assertArrayEquals(new int[] {0, 0, 6, 0}, state.board[1]);
        assertArrayEquals(new int[] {5, 6, 5, 6}, state.board[0]);
        assertEquals(1, view.layersByOrder.get(7).size());

        shadowOf(pool()).clearPlayed();
        // A peg from a scored row goes only into the current row; row 4 is later and refuses it
        // with sound 8.
        drag(hole(0, 0), hole(4, 0));
        assertTrue(played(8));
        assertArrayEquals(new int[] {0, 0, 6, 0}, state.board[1]);
        assertEquals(0, state.board[4][0]);
    }

    @Test
    public void j11PegOfCurrentRowMovesToEmptyHoleOrLeavesTheRow() {
        drag(trayPeg(4), hole(0, 0));
        // Moving a placed peg within its row empties the hole it left, so column 0 becomes 0 and
        // column 2 holds 4.
        drag(hole(0, 0), hole(0, 2));
        assertArrayEquals(new int[] {0, 0, 4, 0}, state.board[0]);

        // Columns 0, 1 and 3 get colours 1, 2 and 4, which gives 1 2 4 4 and a full row, and that
        // is when OK appears.
        for (int col = 0; col < 4; col++) {
            if (col != 2) {
                drag(trayPeg(col + 1), hole(0, col));
            }
        }
        assertTrue(okShown());
        shadowOf(pool()).clearPlayed();
        // A peg dropped onto a filled hole of its own row is refused with sound 8, and neither
        // hole changes.
        drag(hole(0, 2), hole(0, 3));
        assertTrue(played(8));
        assertArrayEquals(new int[] {1, 2, 4, 4}, state.board[0]);

        // Dropped at row 3's height, outside its row, the peg leaves the board. Its hole goes back
        // to 0, sound 7 plays, and OK hides because the row is no longer full.
        drag(hole(0, 2), centerX(hole(0, 2)), centerY(hole(3, 2)));
        assertArrayEquals(new int[] {1, 2, 0, 4}, state.board[0]);
        assertTrue(played(7));
        assertFalse(okShown());
        // The emptied hole's sprite snaps back to its home offset within its parent and still
        // answers a tap at its centre, so it can take a new peg.
        CounterCell moved = hole(0, 2);
        assertTrue(moved.withinTapArea(centerX(moved), centerY(moved)));
        assertEquals(moved.parent.getX() + moved.homeX, moved.getX(), 0.01f);
    }

    @Test
    public void j12LongPressOnPlacedPegLocksItInPlace() {
        drag(trayPeg(4), hole(0, 1));
        CounterCell peg = hole(0, 1);
        float x = centerX(peg);
        float y = centerY(peg);
        BoardTouchHandler handler = view.touchRouter;

        touch(MotionEvent.ACTION_DOWN, x, y);
        // The press is held for 900 ms, past the 850 ms threshold, before any move, so the lock is
        // already on when the move arrives.
        idle(900);
        assertTrue(handler.pressLocked.get());
        // while locked the peg does not follow the finger
        touch(MotionEvent.ACTION_MOVE, x + 20, y + 20);
        assertEquals(peg.parent.getX() + peg.homeX, peg.getX(), 0.01f);
        touch(MotionEvent.ACTION_UP, x + 20, y + 20);
        // Lifting the finger releases the lock, and the row is unchanged: a locked press neither
        // moves nor removes the peg.
        assertFalse(handler.pressLocked.get());
        assertArrayEquals(new int[] {0, 4, 0, 0}, state.board[0]);

        // a press lifted before 850 ms does not lock
        touch(MotionEvent.ACTION_DOWN, x, y);
        idle(500);
        touch(MotionEvent.ACTION_UP, x, y);
        // The later idle shows that no lock fires late for a press that was already lifted.
        idle(900);
        assertFalse(handler.pressLocked.get());
    }

    @Test
    public void j13OkScoresTheRowAndMovesToTheNext() {
        // The guess 1 3 2 5 against 1 2 3 4 has one peg in place, two right colours in wrong
        // places and one miss, which gives the marks 0, 12, 12 and 13. The marks are sorted
        // because only how many of each is checked, not which column carries which.
        state.secretCode = new int[] {1, 2, 3, 4};
        for (int col = 0; col < 3; col++) {
            drag(trayPeg(new int[] {1, 3, 2}[col]), hole(0, col));
        }
        assertFalse(okShown());
        // The fourth peg fills the row, and that is what shows OK and plays sound 9.
        drag(trayPeg(5), hole(0, 3));
        assertTrue(okShown());
        assertTrue(played(9));

        tapOk();
        int[] marks = state.marks[0].clone();
        Arrays.sort(marks);
        assertArrayEquals(new int[] {0, 12, 12, 13}, marks);
        // Scoring moves play to row 1, resets selectedCol to -1, enables row 1's cells and keeps
        // the code covered.
        assertEquals(1, state.currentRow);
        assertEquals(-1, state.selectedCol);
        assertFalse(okShown());
        assertTrue(played(10));
        assertTrue(view.getPanelTablero().cells[1].enabled.get());
        assertTrue(codeCovered());
    }

    @Test
    public void j13AllBlackWinsShowsCodeAndSetsRecord() {
        state.secretCode = new int[] {6, 2, 4, 1};
        // All four pegs in place win on row 0. selectedCol becomes 1, sound 1 plays, the code is
        // uncovered, and both the record and lastResult become 0, the index of the winning row.
        playRow(6, 2, 4, 1);
        assertEquals(1, state.selectedCol);
        assertTrue(played(1));
        assertFalse(codeCovered());
        assertFalse(okShown());
        assertEquals(0, records().getInt(RECORD_KEY, -1));
        assertEquals(0, state.lastResult);
        // board and tray no longer take pegs
        drag(trayPeg(3), hole(0, 0));
        assertEquals(6, state.board[0][0]);
    }

    @Test
    public void j13LastRowWithoutAllBlackLoses() {
        state.secretCode = new int[] {1, 2, 3, 4};
        // Ten misses use up all ten rows. currentRow stops at 9 instead of moving past the last
        // row, selectedCol is 0, sound 2 plays instead of 1, and no record is written, so getInt
        // falls back to -1.
        for (int row = 0; row < 10; row++) {
            playRow(5, 6, 5, 6);
        }
        assertEquals(0, state.selectedCol);
        assertEquals(9, state.currentRow);
        assertTrue(played(2));
        assertFalse(played(1));
        assertFalse(codeCovered());
        assertEquals(-1, records().getInt(RECORD_KEY, -1));
    }

    @Test
    public void j13WithEmptySpaceOkIsShownAlwaysAndScoresHoles() {
        // The running activity is taken down, empty space is switched on in the settings file, and
        // the three static holders are cleared before startGame. The asserts after it check that
        // the new start read the setting.
        controller.pause().stop().destroy();
        activity.getSharedPreferences("settingsMaster", 0).edit().putBoolean("ESPVC", true).commit();
        ControllerHolder.instance = null;
        InstanceHolder.instance = null;
        BoardTouchHandlerHolder.instance = null;
        startGame();
        assertTrue(state.allowZero);
        // With empty space on, OK is shown from the start, even on an empty row.
        assertTrue(okShown());

        // The guess 0 0 2 4 (only columns 2 and 3 filled) against 0 2 0 4 matches in columns 0 and
        // 3, while the 2 and one 0 are right colours in wrong places. That gives two 12s and two
        // 13s.
        state.secretCode = new int[] {0, 2, 0, 4};
        drag(trayPeg(2), hole(0, 2));
        drag(trayPeg(4), hole(0, 3));
        tapOk();
        int[] marks = state.marks[0].clone();
        Arrays.sort(marks);
        assertArrayEquals(new int[] {12, 12, 13, 13}, marks);
        assertEquals(1, state.currentRow);
        assertTrue(okShown());

        // A row with no pegs at all is still scored and moves play on to row 2.
        tapOk();
        assertEquals(2, state.currentRow);
    }

    @Test
    public void j14ShowCodeUncoversItAndBlocksTheRecordHideCoversIt() {
        assertTrue(codeCovered());
        // Show code uncovers the code and sets saveLocked, and hide covers it again. The win that
        // follows still ends the game (selectedCol 1) but writes no record and leaves lastResult
        // at -1.
        tap(view.getPanelCodigo().firstButton);
        assertFalse(codeCovered());
        assertTrue(state.saveLocked);

        tap(view.getPanelCodigo().secondButton);
        assertTrue(codeCovered());

        state.secretCode = new int[] {6, 2, 4, 1};
        playRow(6, 2, 4, 1);
        assertEquals(1, state.selectedCol);
        assertEquals(-1, records().getInt(RECORD_KEY, -1));
        assertEquals(-1, state.lastResult);
    }

    @Test
    public void j15NewGameDrawsCodeClearsBoardAndMarks() {
        state.secretCode = new int[] {1, 2, 3, 4};
        // The first row is scored and the code shown before the new game, so the new game has to
        // clear the marks and saveLocked as well as the board.
        playRow(5, 6, 5, 6);
        tap(view.getPanelCodigo().firstButton);
        // The code is overwritten before the new game, so the candidates check below looks at the
        // code the new game puts in place.
        state.secretCode = new int[] {9, 9, 9, 9};

        tap(view.getPanelCodigo().infoButton);
        assertTrue(played(10));
        assertEquals(0, state.currentRow);
        assertEquals(-1, state.selectedCol);
        assertFalse(state.saveLocked);
        // Every row of board and marks is all zeros, across all getRowCount() rows, not only the
        // rows that were played.
        for (int row = 0; row < state.getRowCount(); row++) {
            assertArrayEquals(new int[4], state.board[row]);
            assertArrayEquals(new int[4], state.marks[row]);
        }
        for (int peg : state.secretCode) {
            assertTrue(state.candidates.contains(peg));
        }
        assertTrue(codeCovered());
        assertTrue(highlighted(0));
        // Row 1 is disabled again, and a drag into row 0 works, so the new game takes pegs from
        // its first row.
        assertFalse(view.getPanelTablero().cells[1].enabled.get());

        drag(trayPeg(1), hole(0, 0));
        assertEquals(1, state.board[0][0]);
    }

    @Test
    public void j25RecordsColumnMarksBestWinAndBetterWinReplacesIt() {
        state.secretCode = new int[] {1, 2, 3, 4};
        // Two misses and then a hit win on row 2, which becomes the record.
        playRow(5, 6, 5, 6);
        playRow(5, 6, 5, 6);
        playRow(1, 2, 3, 4);
        assertEquals(2, records().getInt(RECORD_KEY, -1));

        // After a new game, the records column marks the last result's row: row 2's marker is
        // drawn with the hover bitmap and row 0's marker is not.
        tap(view.getPanelCodigo().infoButton);
        assertEquals(2, state.lastResult);
        assertTrue(view.getPanelRecords().rows[2].enabled.get());
        assertFalse(view.getPanelRecords().rows[0].enabled.get());
        CounterCell marker = recordMarker(2);
        assertSame(game.bitmapCache.hoverBitmap, game.getCellBitmap(2, marker.slot, marker.getPriority(), false));
        assertNotSame(game.bitmapCache.hoverBitmap, game.getCellBitmap(0, marker.slot, marker.getPriority(), false));

        // a worse win keeps the record
        state.secretCode = new int[] {1, 2, 3, 4};
        // A win on row 3 is worse than row 2, so the stored value stays 2.
        playRow(5, 6, 5, 6);
        playRow(5, 6, 5, 6);
        playRow(5, 6, 5, 6);
        playRow(1, 2, 3, 4);
        assertEquals(2, records().getInt(RECORD_KEY, -1));

        tap(view.getPanelCodigo().infoButton);
        state.secretCode = new int[] {1, 2, 3, 4};
        // A win on row 0 beats 2 and replaces it, and the next new game moves the enabled marker
        // row to 0.
        playRow(1, 2, 3, 4);
        assertEquals(0, records().getInt(RECORD_KEY, -1));
        tap(view.getPanelCodigo().infoButton);
        assertTrue(view.getPanelRecords().rows[0].enabled.get());
        assertFalse(view.getPanelRecords().rows[2].enabled.get());
    }

    @Test
    public void j26DraggingRecordMarkerOutOfItsRowDeletesTheRecord() {
        state.secretCode = new int[] {1, 2, 3, 4};
        // A win on row 1 sets the record, and the new game shows its marker in row 1.
        playRow(5, 6, 5, 6);
        playRow(1, 2, 3, 4);
        tap(view.getPanelCodigo().infoButton);
        assertEquals(1, state.lastResult);

        // dropped back in its row: kept
        CounterCell marker = recordMarker(1);
        // A 2-pixel move keeps the marker within its row, so the drop is refused with sound 8 and
        // the record stays.
        drag(marker, centerX(marker) + 2, centerY(marker) + 2);
        assertTrue(played(8));
        assertEquals(1, records().getInt(RECORD_KEY, -1));

        // Dropping the marker at row 5's height removes the key altogether rather than resetting
        // it. It also sets lastResult to -1 and disables the row.
        drag(marker, centerX(marker), centerY(recordMarker(5)));
        assertTrue(played(7));
        assertFalse(records().contains(RECORD_KEY));
        assertEquals(-1, state.lastResult);
        assertFalse(view.getPanelRecords().rows[1].enabled.get());
    }

    @Test
    public void j26RecordMarkerStaysOnceRow1IsPlayed() {
        state.secretCode = new int[] {1, 2, 3, 4};
        // The record is set to 0, then a new game is started and its first row played, after which
        // dragging the marker out of its row is refused.
        playRow(1, 2, 3, 4);
        tap(view.getPanelCodigo().infoButton);
        state.secretCode = new int[] {1, 2, 3, 4};
        playRow(5, 6, 5, 6);

        CounterCell marker = recordMarker(0);
        drag(marker, centerX(marker), centerY(recordMarker(5)));
        assertEquals(0, records().getInt(RECORD_KEY, -1));
        assertEquals(0, state.lastResult);
        // The marker is back at its home y within its parent, so the refused drag leaves nothing
        // drawn out of place.
        assertEquals(marker.parent.getY() + marker.homeY, marker.getY(), 0.01f);
    }

    @Test
    public void j29RowNumbersShowTheCurrentRow() {
        // Only row 0 is highlighted at the start, and each scored row passes the highlight to the
        // next one.
        assertTrue(highlighted(0));
        assertFalse(highlighted(1));
        state.secretCode = new int[] {1, 2, 3, 4};
        playRow(5, 6, 5, 6);
        assertFalse(highlighted(0));
        assertTrue(highlighted(1));
        playRow(5, 6, 5, 6);
        assertTrue(highlighted(2));
        assertFalse(highlighted(1));
    }
}
