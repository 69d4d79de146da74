/*
 * Checks the game rules on the state object directly, without touches. The cases cover scoring a
 * row against the code, drawing the code under each setting, where placePeg accepts a peg, and
 * leaving an unfilled row unscored. They also cover the key a set of settings maps to and how
 * records are kept per key in the recordsMastermind preferences. In the marks, 13 counts an exact
 * peg, 12 a right colour in the wrong hole and 0 nothing, as the first scoring case works out.
 */
package rc4812.android.classicmastermind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.settings.GameKey;
import ui.graphics.ViewHelper;

/** The rules one-player play rests on: scoring, the drawn code, placing, and the records. */
public class OnePlayerRulesTest extends GameTest {

    /** Scores row 0 of a fresh board against the code and gives its marks sorted. */
    private int[] score(int[] code, int[] guess) {
        state.allocateMarks();
        state.secretCode = code;
        state.board[0] = guess;
        state.scoreRow(0);
        // The row is cloned before sorting, so the state's own array keeps scoreRow's order.
        int[] marks = state.marks[0].clone();
        Arrays.sort(marks);
        return marks;
    }

    private static GameKey key(int players, int pegs, boolean repeats, boolean extra, boolean empty) {
        GameKey key = new GameKey();
        key.state = players;
        key.pegCount = pegs;
        key.repeatColors = repeats;
        key.hasColor11 = extra;
        key.allowZero = empty;
        return key;
    }

    private SharedPreferences records() {
        return activity.getSharedPreferences("recordsMastermind", 0);
    }

    @Test
    public void scoringCountsEachCodePegOnceWithRepeatedColours() {
        // black before white: the exact 1 is not also counted as white
        assertArrayEquals(new int[] {0, 12, 12, 13}, score(new int[] {1, 1, 2, 3}, new int[] {1, 2, 1, 1}));
        // Only hole 0 matches; the code has a single 1, which that match uses up, so the other
        // three 1s score nothing.
        assertArrayEquals(new int[] {0, 0, 0, 13}, score(new int[] {1, 2, 3, 4}, new int[] {1, 1, 1, 1}));
        // No hole matches, but each guessed colour pairs with a code peg of the same colour
        // elsewhere: four whites.
        assertArrayEquals(new int[] {12, 12, 12, 12}, score(new int[] {2, 2, 5, 5}, new int[] {5, 5, 2, 2}));
        // Hole 0 is exact, 6 is in the code in another hole, and 1 is absent: one black and one
        // white.
        assertArrayEquals(new int[] {0, 0, 12, 13}, score(new int[] {3, 3, 4, 6}, new int[] {3, 6, 1, 1}));
        assertArrayEquals(new int[] {13, 13, 13, 13}, score(new int[] {6, 2, 4, 1}, new int[] {6, 2, 4, 1}));
    }

    @Test
    public void scoringMatchesEmptyHolesLikeAColour() {
        state.allowZero = true;
        // With empty holes allowed, 0 is matched like any colour: holes 0 and 3 are exact, and the
        // leftover 0 and 2 have swapped places.
        assertArrayEquals(new int[] {12, 12, 13, 13}, score(new int[] {0, 2, 0, 4}, new int[] {0, 0, 2, 4}));
        // The code's one 0 is used by the exact hole 2, so the other three empty guesses score
        // nothing.
        assertArrayEquals(new int[] {0, 0, 0, 13}, score(new int[] {1, 2, 0, 4}, new int[] {0, 0, 0, 0}));
        assertArrayEquals(new int[] {0, 0, 0, 0}, score(new int[] {1, 2, 3, 4}, new int[] {0, 0, 0, 0}));
    }

    @Test
    public void codeWithoutRepeatsHasDistinctCandidatesForEverySize() {
        // Indexed by peg count, so entries 0 to 2 are empty: 3 pegs draw from 5 colours, 4 from 6,
        // 5 from 8 and 6 from 10.
        int[][] colourSets = {{}, {}, {}, {1, 2, 3, 4, 5}, {1, 2, 3, 4, 5, 6},
                {1, 2, 3, 4, 5, 6, 9, 10}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}};
        state.repeatColors = false;
        for (int pegs = 3; pegs <= 6; pegs++) {
            state.pegCount = pegs;
            state.restartGame();
            Set<Integer> allowed = new HashSet<>();
            for (int colour : colourSets[pegs]) {
                allowed.add(colour);
            }
            for (int draw = 0; draw < 100; draw++) {
                state.generateCode();
                assertEquals(pegs, state.secretCode.length);
                Set<Integer> seen = new HashSet<>();
                for (int peg : state.secretCode) {
                    assertTrue(allowed.contains(peg));
                    assertTrue(seen.add(peg));
                }
            }
        }
    }

    @Test
    public void codeWithEmptyHolesAndNoRepeatsDrawsAtMostOneHole() {
        state.repeatColors = false;
        state.allowZero = true;
        state.hasColor11 = true;
        state.restartGame();
        boolean hole = false;
        boolean extra = false;
        // Every code must have distinct pegs, which limits it to one empty hole; over 300 draws,
        // both 0 and 11 have to turn up at least once.
        for (int draw = 0; draw < 300; draw++) {
            state.generateCode();
            Set<Integer> seen = new HashSet<>();
            for (int peg : state.secretCode) {
                assertTrue(seen.add(peg));
                hole |= peg == 0;
                extra |= peg == 11;
            }
        }
        assertTrue(hole);
        assertTrue(extra);
    }

    @Test
    public void codeWithRepeatsAllowedRepeatsColours() {
        state.repeatColors = true;
        state.restartGame();
        boolean repeated = false;
        // Draws until a code repeats a colour, at most 200 times; four distinct pegs make a set of
        // size 4.
        for (int draw = 0; draw < 200 && !repeated; draw++) {
            state.generateCode();
            repeated = new HashSet<>(Arrays.asList(state.secretCode[0], state.secretCode[1],
                    state.secretCode[2], state.secretCode[3])).size() < 4;
            for (int peg : state.secretCode) {
                assertTrue(state.candidates.contains(peg));
            }
        }
        assertTrue(repeated);
    }

    @Test
    public void pegsGoOnlyIntoEmptyHolesOfTheCurrentRowWhilePlaying() {
        assertFalse(state.placePeg(1, 0, 3));
        assertFalse(state.placePeg(0, 4, 3));
        // The first three placements return false yet fill their holes, as board[0] shows. Only
        // the one filling the last hole returns true, and a second peg on hole 3 is refused.
        assertFalse(state.placePeg(0, 0, 3));
        assertFalse(state.placePeg(0, 1, 3));
        assertFalse(state.placePeg(0, 2, 3));
        assertTrue(state.placePeg(0, 3, 3));
        assertFalse(state.placePeg(0, 3, 5));
        assertArrayEquals(new int[] {3, 3, 3, 3}, state.board[0]);
        assertArrayEquals(new int[4], state.board[1]);

        state.currentRow = 1;
        // A selected column makes the call return false. With none selected and empty holes
        // allowed, the all-zero row counts as complete and the call returns true.
        state.selectedCol = 1;
        assertFalse(state.placePeg(1, 0, 3));
        state.selectedCol = -1;
        state.allowZero = true;
        assertTrue(state.isRowComplete());
        assertTrue(state.placePeg(1, 0, 3));
    }

    @Test
    public void anUnfilledRowIsNotScored() {
        // The 0 in hole 3 is an unfilled hole, so advanceTurn keeps row 0, sets selectedCol to -1
        // and leaves the marks at zero.
        state.secretCode = new int[] {1, 2, 3, 4};
        state.board[0] = new int[] {1, 2, 3, 0};
        game.advanceTurn();
        assertEquals(0, state.currentRow);
        assertEquals(-1, state.selectedCol);
        assertArrayEquals(new int[4], state.marks[0]);
    }

    @Test
    public void recordKeyNamesEverySetting() {
        // Each combination maps to its own key string; with 7 pegs there is no key and buildKey
        // returns null.
        assertEquals("C4CLNRCNEXNSPV", ViewHelper.buildKey(key(1, 4, false, false, false)));
        assertEquals("MLPRC6CLRCEXSPV", ViewHelper.buildKey(key(2, 6, true, true, true)));
        assertEquals("C3CLNRCEXNSPV", ViewHelper.buildKey(key(1, 3, false, true, false)));
        assertEquals("C5CLRCNEXSPV", ViewHelper.buildKey(key(1, 5, true, false, true)));
        assertNull(ViewHelper.buildKey(key(1, 7, false, false, false)));
    }

    @Test
    public void recordKeepsTheFewestRowsPerSettings() {
        // Fewer rows win: 4 is stored, 6 is refused, and 2 replaces 4.
        state.currentRow = 4;
        assertTrue(state.recordScore());
        state.currentRow = 6;
        assertFalse(state.recordScore());
        assertEquals(4, records().getInt("C4CLNRCNEXNSPV", -1));
        state.currentRow = 2;
        assertTrue(state.recordScore());
        assertEquals(2, records().getInt("C4CLNRCNEXNSPV", -1));

        // other settings keep their own record
        state.hasColor11 = true;
        state.currentRow = 7;
        assertTrue(state.recordScore());
        assertEquals(7, records().getInt("C4CLNRCEXNSPV", -1));
        // saveProgress loads lastResult from the record of the current settings: 7 with the extra
        // colour, 2 without it.
        state.saveProgress();
        assertEquals(7, state.lastResult);
        state.hasColor11 = false;
        state.saveProgress();
        assertEquals(2, state.lastResult);

        // a peeked game sets none
        state.saveLocked = true;
        // Row 0 would beat 2, yet a locked save sets no record and the stored 2 stays.
        state.currentRow = 0;
        assertFalse(state.recordScore());
        assertEquals(2, records().getInt("C4CLNRCNEXNSPV", -1));
    }

    @Test
    public void unreadableRecordIsDropped() {
        // A string where an int is expected cannot be read: saveProgress reports -1 and removes
        // the key, and a later record is stored as an int again.
        records().edit().putString("C4CLNRCNEXNSPV", "x").commit();
        state.saveProgress();
        assertEquals(-1, state.lastResult);
        assertFalse(records().contains("C4CLNRCNEXNSPV"));

        records().edit().putString("C4CLNRCNEXNSPV", "x").commit();
        state.currentRow = 5;
        assertTrue(state.recordScore());
        assertEquals(5, records().getInt("C4CLNRCNEXNSPV", -1));
    }
}
