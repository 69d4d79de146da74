/*
 * Stores the settings and the game in progress in two SharedPreferences files, "settingsMaster"
 * and "partidaMaster". Integer arrays are written as strings of two-digit pairs by joinInts, and
 * parseInts splits such strings back into arrays. Each save clears its editor, puts every key,
 * clears the editor again if anything throws, and in every case hands the editor to commitEditor.
 * commitEditor then writes the editor asynchronously or synchronously according to commitMode.
 * clearPrefs empties only the saved-game file.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import app.save.SaveData;

/**
 * Saves the game and the settings to SharedPreferences, and clears the saved game.
 */
public final class PrefsStore {
    public final AppCompatActivity activity;
    /* 0 = apply (asynchronous), 1 = commit (synchronous) */
    public int commitMode = 1;

    public PrefsStore(AppCompatActivity activity) {
        this.activity = activity;
    }

    /** Reads {@code len} two-digit integers from the string; null if it is not valid. */
    public static int[] parseInts(String s, int len) {
        // The caller sets the array length, and n walks through s two characters per value. For
        // example, s "0312" with len 2 gives [3, 12]. If s is shorter than 2 × len or a pair does
        // not parse, the result is null; characters beyond 2 × len are ignored.
        int[] retVal = new int[len];
        StringBuilder code = new StringBuilder();
        int n = 0;
        for (int i = 0; i < len; i++) {
            try {
                code.delete(0, code.length());
                for (int digit = 0; digit < 2; digit++, n++) {
                    code.append(s.charAt(n));
                }
                retVal[i] = Integer.parseInt(code.toString());
            } catch (NumberFormatException | IndexOutOfBoundsException nfe) {
                return null;
            }
        }
        return retVal;
    }

    /** Joins the integers, with a leading zero before those under 10. */
    public static String joinInts(int[] cod) {
        StringBuilder ssb = new StringBuilder();
        for (int i : cod) {
            // The leading zero keeps each value two characters wide so parseInts can split the
            // string: [3, 12] becomes "0312". The round trip holds only for values 0 to 99.
            String firstDigit = (i < 10) ? "0" : "";
            ssb.append(firstDigit).append(i);
        }
        return ssb.toString();
    }

    public final void saveSettings(SettingsSnapshot setData) {
        SharedPreferences.Editor editor = null;
        try {
            editor = activity.getSharedPreferences("settingsMaster",
                    Context.MODE_PRIVATE).edit();
            // Clearing first means keys left by an earlier save are dropped when this editor is
            // written.
            editor.clear();
            editor.putInt("SZC", setData.pegCount);
            editor.putBoolean("CLR", setData.repeatColors);
            editor.putBoolean("CEX", setData.hasColor11);
            editor.putBoolean("SND", setData.soundOn);
            editor.putBoolean("FLSH", setData.showHints);
            editor.putInt("NMP", setData.playCount);
            editor.putBoolean("RST", setData.resetOnLoss);
            editor.putInt("TPP", setData.timePref);
            editor.putInt("COLG", setData.colorGroup);
            editor.putBoolean("ESPVC", setData.allowZero);
            editor.putInt("NUMPLY", setData.gameState);
        } catch (Exception e) {
            if (editor != null) {
                editor.clear();
            }
        } finally {
            if (editor != null) {
                commitEditor(editor);
            }
        }
    }

    public final void saveGame(SaveData gameToSave) {
        SharedPreferences.Editor editor = null;
        try {
            // Save the game in progress to the shared preferences
            editor = activity.getSharedPreferences("partidaMaster",
                    Context.MODE_PRIVATE).edit();
            if (editor != null) {
                editor.clear();
                editor.putBoolean("ESCOPN", gameToSave.saveLocked);
                editor.putInt("FJG", gameToSave.currentRow);
                int codeLength = gameToSave.secretCode.length;
                // Only SZC and FIL are stored as numbers; the code and the board rows are stored
                // as strings, and their lengths are needed to read those strings back.
                editor.putInt("SZC", codeLength);
                int rowCount = gameToSave.board.length;
                editor.putInt("FIL", rowCount);

                editor.putString("COD", joinInts(gameToSave.secretCode));
                // Encode each row of the board as a string
                String[] rowStrings = new String[gameToSave.board.length];
                int[][] board = gameToSave.board;
                for (int i = 0; i < board.length; i++) {
                    rowStrings[i] = joinInts(board[i]);
                }
                // Each row has its own key, FILTAB0, FILTAB1 and so on, with FIL holding the
                // number of rows.
                for (int i = 0; i < rowStrings.length; i++) {
                    editor.putString("FILTAB" + (i), rowStrings[i]);
                }
            }
        } catch (Exception e) {
            if (editor != null) {
                editor.clear();
            }
        } finally {
            if (editor != null) {
                commitEditor(editor);
            }
        }
    }

    public final void commitEditor(SharedPreferences.Editor editor) {
        try {
            /* commitMode == 0 → apply() asynchronous.
               otherwise      → commit() synchronous. */
            if (commitMode == 0) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (Exception e) {
            // Ignore, just trying...
        }
    }

    public final void clearPrefs() {
        try {
            // Clears the saved game.
            SharedPreferences.Editor spedit = activity.getSharedPreferences("partidaMaster",
                    Context.MODE_PRIVATE).edit();
            spedit.clear();
            // Always commits synchronously, whatever commitMode is set to.
            spedit.commit();
        } catch (Exception e) {
        }
    }
}
