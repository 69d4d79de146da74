/*
 * Checks what survives a restart: settings written into state, a game in progress, and the rules
 * under which a saved game is loaded or replaced by a new one. restart takes a callback that runs
 * before the game starts again. loads uses that callback to write a hand-built save into
 * partidaMaster and then reports whether the new start took it. A refused save must leave row 0,
 * an empty board and an emptied save file.
 */
package rc4812.android.classicmastermind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;

import java.util.Arrays;
import java.util.function.Consumer;

/** J30 settings and J31 the game in progress survive a restart; the ways a save is refused. */
public class SavesTest extends GameTest {

    @Test
    public void j30SettingsSurviveRestart() {
        // Each start adds one to playCount, so after the restart below it must be one higher than
        // now.
        int playCount = state.playCount;
        // Five pegs go with twelve rows, so board.length of 12 after the restart shows the peg
        // count was applied on load, not only stored.
        state.pegCount = 5;
        state.repeatColors = true;
        state.hasColor11 = true;
        state.soundOn = false;
        state.showHints = true;
        state.resetOnLoss = false;
        state.timePref = 2;
        state.colorGroup = 1;
        state.allowZero = true;
        state.gameState = 2;
        restart(() -> { });
        assertEquals(5, state.pegCount);
        assertEquals(12, state.board.length);
        assertTrue(state.repeatColors);
        assertTrue(state.hasColor11);
        assertFalse(state.soundOn);
        assertTrue(state.showHints);
        assertFalse(state.resetOnLoss);
        assertEquals(2, state.timePref);
        assertEquals(1, state.colorGroup);
        assertTrue(state.allowZero);
        assertEquals(2, state.gameState);
        assertEquals(playCount + 1, state.playCount);
    }

    @Test
    public void j31GameInProgressSurvivesRestart() {
        int[] code = state.secretCode.clone();
        for (int col = 0; col < 4; col++) {
            // Each hole gets the code's next colour, shifted by one place. With repeats off the
            // colours all differ, so none lands in place and all four marks come out as 12.
            state.placePeg(0, col, code[(col + 1) % 4]);
        }
        game.advanceTurn();
        assertEquals(1, state.currentRow);
        state.placePeg(1, 2, code[0]);
        state.saveLocked = true;
        // Each row is cloned, because cloning only the outer array would share the row arrays with
        // state, and the comparison could then never fail.
        int[][] board = new int[10][];
        for (int row = 0; row < 10; row++) {
            board[row] = state.board[row].clone();
        }
        restart(() -> { });
        assertArrayEquals(code, state.secretCode);
        assertArrayEquals(board, state.board);
        assertEquals(1, state.currentRow);
        assertTrue(state.saveLocked);
        assertArrayEquals(new int[] {12, 12, 12, 12}, state.marks[0]);
        // Row 1 is not scored yet, so its marks stay zero even though it holds a peg.
        assertArrayEquals(new int[4], state.marks[1]);
    }

    /** Starts again on a save of code 1 2 3 4, row 0 played (5 6 1 2), changed by damage. */
    private boolean loads(boolean allowZero, Consumer<SharedPreferences.Editor> damage) {
        restart(() -> {
            // ESPVC goes into the settings file before the save is written, so the load checks the
            // save against this empty-space setting.
            activity.getSharedPreferences("settingsMaster", 0).edit().putBoolean("ESPVC", allowZero).commit();
            // The file is cleared first so that keys left by an earlier call cannot leak into this
            // save. Each row string has two digits per peg, so "05060102" is 5 6 1 2.
            SharedPreferences.Editor save = activity.getSharedPreferences("partidaMaster", 0).edit().clear()
                    .putInt("FJG", 1).putBoolean("ESCOPN", false).putInt("SZC", 4).putInt("FIL", 10)
                    .putString("COD", "01020304").putString("FILTAB0", "05060102");
            for (int row = 1; row < 10; row++) {
                save.putString("FILTAB" + row, "00000000");
            }
            // damage runs after the valid save is built, so each test changes or removes single
            // keys of a save that would otherwise load.
            damage.accept(save);
            save.commit();
        });
        // Row 0 was played in the save, so a loaded game resumes on row 1; any other row means the
        // save was refused.
        boolean loaded = state.currentRow == 1;
        if (!loaded) {
            assertEquals(0, state.currentRow);
            assertTrue(Arrays.stream(state.board).allMatch(row -> Arrays.equals(row, new int[4])));
            assertTrue(activity.getSharedPreferences("partidaMaster", 0).getAll().isEmpty());
        }
        return loaded;
    }

    @Test
    public void savesThatDoNotFitTheSettingsGiveANewGame() {
        // The undamaged save loads exactly, with its code and its first row.
        assertTrue(loads(false, save -> { }));
        assertArrayEquals(new int[] {1, 2, 3, 4}, state.secretCode);
        assertArrayEquals(new int[] {5, 6, 1, 2}, state.board[0]);
        // Five pegs, twelve rows: a whole save of the wrong size.
        assertFalse(loads(false, save -> {
            save.putInt("SZC", 5).putInt("FIL", 12).putString("COD", "0102030405").putString("FILTAB0", "0506010203");
            for (int row = 1; row < 12; row++) {
                save.putString("FILTAB" + row, "0000000000");
            }
        }));
        // Four pegs but twelve rows.
        assertFalse(loads(false, save -> save.putInt("FIL", 12).putString("FILTAB10", "00000000")
                .putString("FILTAB11", "00000000")));
    }

    @Test
    public void aZeroNeedsEmptySpace() {
        // A 00 pair in the code or in a row is refused while empty space is off, and is read as
        // colour 0 while it is on.
        assertFalse(loads(false, save -> save.putString("COD", "01020300")));
        assertFalse(loads(false, save -> save.putString("FILTAB0", "05060100")));
        assertTrue(loads(true, save -> save.putString("COD", "01020300")));
        assertArrayEquals(new int[] {1, 2, 3, 0}, state.secretCode);
        assertTrue(loads(true, save -> save.putString("FILTAB0", "05060100")));
        assertArrayEquals(new int[] {5, 6, 1, 0}, state.board[0]);
    }

    @Test
    public void missingOrDamagedSavesGiveANewGame() {
        // A missing row, a missing FJG or an FJG of 11, zero rows, a non-digit, or a code or row
        // string of the wrong length each cause the save to be dropped.
        assertFalse(loads(false, save -> save.remove("FILTAB9")));
        assertFalse(loads(false, save -> save.remove("FJG")));
        assertFalse(loads(false, save -> save.putInt("FJG", 11)));
        assertFalse(loads(false, save -> save.putInt("FIL", 0)));
        assertFalse(loads(false, save -> save.putString("COD", "0102030x")));
        assertFalse(loads(false, save -> save.putString("COD", "010203")));
        assertFalse(loads(false, save -> save.putString("FILTAB3", "0102")));
        assertFalse(loads(false, save -> save.putString("FILTAB3", "0102xx04")));
    }
}
