/*
 * Holds the whole Mastermind game state as one lazily created instance. The constructor reads
 * settings and a saved game from two preference files and checks the saved game's sizes and
 * values. It then restores the game through loadGame, or falls back to continueGame when the data
 * is absent or invalid. Play runs through placePeg, scoreRow and recordScore. buildCandidates and
 * generateCode pick the secret code from the color sets chosen by peg count. persistGame writes
 * settings and the unfinished game back to storage, and the updateProgress flags mark whether a
 * game is active, won or finished.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.input.GameConfig;
import app.input.GameController;
import app.save.SaveData;
import ui.graphics.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton state of the Mastermind game.
 */
public final class Mastermind {
    // Base colors for the secret code generator
    public static final int[] colorSet3 = {1, 3, 2, 4, 5};
    /**
     * Each set has more colors than its peg count (5, 6, 8 and 10 for 3 to 6 pegs), so a code
     * without repeats can always be drawn.
     */
    public static final int[] colorSet4 = {1, 3, 2, 4, 5, 6};
    public static final int[] colorSet5 = {1, 3, 2, 4, 5, 6, 9, 10};
    public static final int[] colorSet6 = {1, 3, 2, 4, 5, 6, 9, 10, 8, 7};

    // Active number of pegs (3..6)
    public int pegCount = 4;
    // Allow repeated colors
    public Boolean repeatColors = false;
    // Include color 11
    public Boolean hasColor11 = false;
    // Sound effects on
    public Boolean soundOn = true;
    /**
     * Read from and written to the settings file only; no logic in this class uses it.
     */
    public Boolean showHints = false;
    // Counter incremented on each settings save
    public final int playCount;
    public boolean resetOnLoss;
    public int timePref;
    public int colorGroup;
    // Empty entry allowed (0)
    public Boolean allowZero = false;

    /**
     * Takes the value 1 or 2; isActive treats 2 as an active game, and updateProgress switches
     * between the two.
     */
    public int gameState;

    public AdHolder adHolder;

    /**
     * Holds one entry per peg; it is reallocated whenever its length stops matching pegCount.
     */
    public int[] secretCode;
    /**
     * Has getRowCount() rows of pegCount cells, where 0 marks an empty cell.
     */
    public int[][] board;
    /**
     * Has the same shape as board; scoreRow writes 13 for a black, 12 for a white, and leaves 0
     * for no mark.
     */
    public int[][] marks;
    /**
     * Raw list of Integer colors that generateCode draws from; buildCandidates and setAllowZero
     * keep it in step with the settings.
     */
    public ArrayList candidates;

    /**
     * Index of the row being filled; recordScore saves this value as the score, so lower is
     * better.
     */
    public int currentRow;
    /**
     * A value of -1 means no column is selected; placePeg refuses moves while another value is
     * set.
     */
    public int selectedCol;
    public boolean busy = false;
    public boolean saveLocked = false;
    /**
     * Receives the stored record for the current settings in saveProgress; only the no-settings
     * branch sets it to -1.
     */
    public int lastResult;

    /**
     * Loads the saved settings and game; if there is no valid game, starts one.
     */
    public Mastermind() {
        // The activity must already be set on GameController, because both preference files are
        // opened through it.
        Context context = GameController.getInstance().activity;
        SaveData savedGame = null;
        SharedPreferences settingsPrefs = null;
        SettingsSnapshot settings;
        try {
            settingsPrefs = context.getSharedPreferences("settingsMaster", Context.MODE_PRIVATE);
            // An empty file means first launch, and defaults are used below.
            if (settingsPrefs != null && !settingsPrefs.getAll().isEmpty()) {
                settings = new SettingsSnapshot();
                settings.pegCount = settingsPrefs.getInt("SZC", 4);
                settings.repeatColors = settingsPrefs.getBoolean("CLR", false);
                settings.hasColor11 = settingsPrefs.getBoolean("CEX", false);
                settings.soundOn = settingsPrefs.getBoolean("SND", true);
                settings.showHints = settingsPrefs.getBoolean("FLSH", false);
                settings.playCount = settingsPrefs.getInt("NMP", 0);
                settings.resetOnLoss = settingsPrefs.getBoolean("RST", true);
                settings.timePref = settingsPrefs.getInt("TPP", 0);
                settings.colorGroup = settingsPrefs.getInt("COLG", 0);
                settings.allowZero = settingsPrefs.getBoolean("ESPVC", false);
                settings.gameState = settingsPrefs.getInt("NUMPLY", 1);
            } else {
                settings = null;
            }
        } catch (Exception e) {
            // Corrupt settings: they are wiped
            if (settingsPrefs != null) {
                try {
                    SharedPreferences.Editor editor = settingsPrefs.edit();
                    editor.clear();
                    editor.apply();
                } catch (Exception ignored) {}
            }
            settings = null;
        }

        // playCount is final, so each branch must assign it exactly once.
        if (settings != null) {
            pegCount = settings.pegCount;
            repeatColors = settings.repeatColors;
            hasColor11 = settings.hasColor11;
            soundOn = settings.soundOn;
            showHints = settings.showHints;
            playCount = settings.playCount;
            resetOnLoss = settings.resetOnLoss;
            timePref = settings.timePref;
            colorGroup = settings.colorGroup;
            allowZero = settings.allowZero;
            gameState = settings.gameState;
        } else {
            pegCount = 4;
            repeatColors = false;
            hasColor11 = false;
            soundOn = true;
            showHints = false;
            playCount = 0;
            resetOnLoss = true;
            timePref = 0;
            lastResult = -1;
            colorGroup = 0;
            allowZero = false;
            gameState = 1;
        }

        // Snapshot of the just-loaded setting, used for every zero check while validating the
        // saved game.
        boolean zeroAllowed = allowZero;
        SharedPreferences gamePrefs = null;
        try {
            gamePrefs = context.getSharedPreferences("partidaMaster", Context.MODE_PRIVATE);
            if (gamePrefs != null && !gamePrefs.getAll().isEmpty()) {
                SaveData data = new SaveData();
                data.currentRow = gamePrefs.getInt("FJG", -1);
                data.saveLocked = gamePrefs.getBoolean("ESCOPN", false);
                int size = gamePrefs.getInt("SZC", 0);
                int rows = gamePrefs.getInt("FIL", 0);
                // currentRow may equal rows (a game whose every row was played), but it may not be
                // negative or larger.
                if (size == 0 || rows == 0 || data.currentRow < 0 || data.currentRow > rows) {
                    throw new Exception();
                }

                String codeText = gamePrefs.getString("COD", "");
                // The code text must be exactly twice the peg count long, for example 8 characters
                // for 4 pegs.
                if (codeText.equals("") || codeText.length() != size * 2) {
                    throw new Exception();
                }

                int[] code = PrefsStore.parseInts(codeText, size);
                data.secretCode = code;
                if (code == null) {
                    throw new Exception();
                }

                for (int i = 0; i < size; i++) {
                    // A 0 in the code is only legal when empty entries are allowed.
                    if (code[i] == 0 && !zeroAllowed) {
                        throw new Exception();
                    }
                }

                String[] rowTexts = new String[rows];
                for (int i = 0; i < rows; i++) {
                    if ((rowTexts[i] = gamePrefs.getString("FILTAB" + i, null)) == null) {
                        throw new Exception();
                    }
                }

                int[][] savedBoard = new int[rows][size];
                for (int i = 0; i < rows; i++) {
                    if ((savedBoard[i] = PrefsStore.parseInts(rowTexts[i], size)) == null) {
                        throw new Exception();
                    }
                }
                data.board = savedBoard;

                // Rows already played can have no holes unless 0 is allowed
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < size; j++) {
                        // Rows at or after currentRow are still unplayed, so zeros are always
                        // accepted there.
                        if (i < data.currentRow && !zeroAllowed && savedBoard[i][j] == 0) {
                            throw new Exception();
                        }
                    }
                }

                savedGame = data;
            }
        } catch (Exception e) {
            // Corrupt game: it is wiped
            if (gamePrefs != null) {
                try {
                    SharedPreferences.Editor editor = gamePrefs.edit();
                    editor.clear();
                    editor.apply();
                } catch (Exception ignored) {}
            }
        }

        if (savedGame != null) {
            try {
                // loadGame rejects a board or code whose sizes disagree with the current pegCount,
                // for example a 4-peg save loaded under 5-peg settings.
                loadGame(savedGame);
            } catch (Exception e) {
                try {
                    SharedPreferences.Editor editor = context.getSharedPreferences("partidaMaster", Context.MODE_PRIVATE).edit();
                    editor.clear();
                    // commit writes synchronously, so the wipe is done before continueGame builds
                    // a fresh game.
                    editor.commit();
                } catch (Exception ignored) {}
                continueGame();
            }
        } else {
            continueGame();
        }

        // Runs on every path so lastResult matches the settings in effect.
        saveProgress();
    }

    /**
     * Uses double-checked locking on the class, so only the first caller runs the costly
     * constructor.
     */
    public static Mastermind getInstance() {
        if (InstanceHolder.instance == null) {
            synchronized (Mastermind.class) {
                if (InstanceHolder.instance == null) {
                    InstanceHolder.instance = new Mastermind();
                }
            }
        }
        return InstanceHolder.instance;
    }

    // Places a color in the current row; returns true if the row is then complete
    public final boolean placePeg(int row, int col, int color) {
        boolean rowComplete;
        synchronized (board) {
            // Refuses the move if it targets another row, a column is selected, or the cell is
            // already filled or outside the board.
            if (row != currentRow || selectedCol != -1 || !isCellEmpty(row, col)) {
                return false;
            }
            board[row][col] = color;
            // Checked under the same lock as the write, so the result reflects this peg.
            rowComplete = isRowComplete();
        }
        return rowComplete;
    }

    public final boolean recordScore() {
        // Returns false without touching stored records while saving is locked.
        if (saveLocked) {
            return false;
        }

        SharedPreferences preferences = GameController.getInstance().activity.getSharedPreferences("recordsMastermind", Context.MODE_PRIVATE);
        GameKey key = new GameKey();
        key.state = gameState;
        key.pegCount = pegCount;
        key.repeatColors = repeatColors;
        key.hasColor11 = hasColor11;
        key.allowZero = allowZero;
        key.row = currentRow;
        // The key is built before this check, but nothing is written for row -1.
        if (this.currentRow == -1) {
            return false;
        } else {
            int currentRecord;
            SharedPreferences.Editor editor;
            // Compare with the current best and save if it improves
            try {
                // The key combines state, pegs, repeat, color-11 and zero settings with the row,
                // so each combination keeps its own best.
                currentRecord = preferences.getInt(ViewHelper.buildKey(key), -1);
            } catch (Exception e) {
                editor = preferences.edit();
                if (editor != null) {
                    try {
                        editor.remove(ViewHelper.buildKey(key));
                        editor.apply();
                    } catch (Exception ignored) {}
                }
                currentRecord = -1;
            }
            // Saves when no record exists or when the game ended on an earlier row; for example, a
            // record of 6 and a current row of 4 gives 4 < 6, so it is saved.
            boolean shouldSave = currentRecord == -1 || key.row < currentRecord;

            if (shouldSave) {
                editor = preferences.edit();
                if (editor != null) {
                    try {
                        editor.putInt(ViewHelper.buildKey(key), key.row);
                    } catch (Exception e) {
                        editor.clear();
                    } finally {
                        try {
                            editor.apply();
                        } catch (Exception ignored) {}
                    }
                }
            }

            return shouldSave;
        }
    }

    /**
     * Generates or restores the secret code.
     */
    public final void generateCode() {
        // buildCandidates must have run first, because a null list fails here.
        int candidateCount = candidates.size();

        if (secretCode == null || secretCode.length != pegCount) {
            secretCode = new int[pegCount];
        }

        Arrays.fill(secretCode, 0);
        // With repeatColors true, no duplicate check runs and the first draw is kept. With false,
        // each drawn color must not already be in the code.
        boolean valid = repeatColors;

        for (int i = 0; i < pegCount; ++i) {
            int randomIndex;
            do {
                // Pick candidates at random
                randomIndex = (int) Math.floor(Math.random() * candidateCount);

                if (!repeatColors) {
                    int candidate = (int) candidates.get(randomIndex);
                    valid = true;

                    // If repeats are not allowed, check that it is not there already
                    for (int j = 0; j < i; ++j) {
                        if (candidate == secretCode[j]) {
                            valid = false;
                            break;
                        }
                    }
                }
            } while (!valid);

            // Re-reads the candidate at the accepted index, which equals the value checked above.
            secretCode[i] = (int) candidates.get(randomIndex);
        }
    }

    // Computes the blacks/whites of a row and stores them in the state
    public final void scoreRow(int row) {
        // A working copy: each matched code peg is set to -1 so it is counted once, and no color
        // equals -1.
        int[] remaining = new int[secretCode.length];

        try {
            System.arraycopy(secretCode, 0, remaining, 0, secretCode.length);
        } catch (Exception e) {
            // Fallback in case arraycopy fails
            for (int i = 0; i < secretCode.length; i++) {
                remaining[i] = secretCode[i];
            }
        }

        // Assumes the row's marks start at 0, which allocateMarks guarantees; any earlier mark
        // would be taken for a black.
        synchronized (marks) {
            // First mark the blacks
            for (int position = 0; position < pegCount; position++) {
                if (board[row][position] == remaining[position]) {
                    marks[row][position] = 13;
                    remaining[position] = -1;
                }
            }

            // Then the whites
            for (int i = 0; i < pegCount; i++) {
                // Only unmarked guess pegs look for a white, and each stops at the first unused
                // code peg it matches.
                if (marks[row][i] == 0) {
                    for (int position = 0; position < pegCount; position++) {
                        if (board[row][i] == remaining[position]) {
                            marks[row][i] = 12;
                            remaining[position] = -1;
                            break;
                        }
                    }
                }
            }
        }

        // Shuffle the marks so that their order gives no hints
        ArrayList<Integer> scores = new ArrayList(pegCount);

        for (int k = 0; k < pegCount; k++) {
            scores.add(k, marks[row][k]);
        }

        // After shuffling, only the number of 13s and 12s carries meaning; their positions do not.
        Collections.shuffle(scores);
        int position = 0;

        for (int i = 0; i < pegCount; i++) {
            marks[row][position] = scores.get(i);
            position++;
        }
    }

    public final boolean isInBounds(int row, int col) {
        // Only the upper bounds are checked, so callers must pass indices that are not negative.
        return col < pegCount && row < getRowCount();
    }

    public final int getRowCount() {
        // Fewer pegs give fewer guesses: 3 pegs get 8 rows, 4 get 10, 5 get 12, and any other
        // count gets 15.
        return switch (pegCount) {
            case 3 -> 8;
            case 4 -> 10;
            case 5 -> 12;
            default -> 15;
        };
    }

    public void restartGame() {
        synchronized (this) {
            // Clear the board, the marks and the internal state
            allocateBoard();
            allocateMarks();
            currentRow = 0;
            selectedCol = -1;
            saveLocked = false;
            // Candidates are rebuilt before the code is drawn, so any settings change affects the
            // new code.
            buildCandidates();

            // In active mode with the game already finished the code is kept
            if (isActive() && isFinished()) {
                if (adHolder == null || !isActive()) {
                    generateCode();
                }
            } else {
                generateCode();
            }

            // Sets gameState and the flags from isActive, as the game is now in progress.
            updateProgress();
        }
    }

     // Rebuilds the list of candidates from the settings
    public final void buildCandidates() {
        // An existing list is cleared in place instead of replaced, so anyone holding it sees the
        // new colors.
        if (candidates != null) {
            synchronized (candidates) {
                candidates.clear();
            }
        } else {
            candidates = new ArrayList();
        }

        int[] colorSource = switch (pegCount) {
            case 3 -> colorSet3;
            case 4 -> colorSet4;
            case 5 -> colorSet5;
            default -> colorSet6;
        };

        for (int i = 0; i < colorSource.length; i++) {
            candidates.add(colorSource[i]);
        }

        // Extras are appended after the base set; for example, 4 pegs with color 11 and zero
        // allowed give 8 candidates.
        candidates.trimToSize();

        if (hasColor11) {
            candidates.add(11);
        }

        if (allowZero) {
            candidates.add(0);
        }
    }

    /**
     * Continues an active game or starts a new one.
     */
    public void continueGame() {
        // On an active game the board is cleared and the code is zeroed instead of drawn.
        if (isActive()) {
            allocateBoard();
            allocateMarks();

            if (secretCode == null || secretCode.length != pegCount) {
                secretCode = new int[pegCount];
            }

            Arrays.fill(secretCode, 0);
            currentRow = 0;
            selectedCol = -1;
            saveLocked = false;
            buildCandidates();
            updateProgress();

            // Leaves the game marked as finished
            if (adHolder != null && adHolder.adView != null) {
                ((AtomicBoolean) adHolder.adView).set(true);
            }
        } else {
            // Any inactive state goes through restartGame, which draws a new code.
            restartGame();
        }
    }

    public final void allocateMarks() {
        // Every call allocates new arrays, so marks already returned to callers are no longer
        // updated.
        marks = new int[getRowCount()][pegCount];

        for (int i = 0; i < getRowCount(); i++) {
            Arrays.fill(marks[i], 0);
        }
    }

    public final void updateProgress() {
        // In active mode the three flags are created once and then reset to false on each call.
        if (isActive()) {
            gameState = 2;
            busy = false;

            if (adHolder == null) {
                adHolder = new AdHolder();
                adHolder.loading = new AtomicBoolean();
                adHolder.adUnit = new AtomicBoolean();
                adHolder.adView = new AtomicBoolean();
            }

            ((AtomicBoolean) adHolder.loading).set(false);
            ((AtomicBoolean) adHolder.adUnit).set(false);
            ((AtomicBoolean) adHolder.adView).set(false);
        } else {
            gameState = 1;
            busy = false;

            // Leaving active mode drops the flags, so isWon, isFinished and isPending then return
            // false.
            if (adHolder != null) {
                synchronized (adHolder) {
                    adHolder = null;
                }
            }
        }
    }

    public final void allocateBoard() {
        // Allocates new arrays, so earlier references to board are detached from later moves.
        board = new int[getRowCount()][pegCount];

        for (int i = 0; i < getRowCount(); i++) {
            Arrays.fill(board[i], 0);
        }
    }

    public boolean isMarkFree(int row, int col) {
        // Returns false outside the board, so callers need no separate bounds check.
        return isInBounds(row, col) && marks[row][col] == 0;
    }

    public final boolean isCellEmpty(int row, int col) {
        return isInBounds(row, col) && board[row][col] == 0;
    }

    public boolean isPending() {
        // Reads the adUnit flag; it is false whenever adHolder is absent.
        return adHolder != null && ((AtomicBoolean) adHolder.adUnit).get();
    }

    public boolean isFinished() {
        // Requires both active mode and the adView flag; continueGame sets that flag to true.
        return isActive() && adHolder != null && ((AtomicBoolean) adHolder.adView).get();
    }

    public boolean isWon() {
        // Reads the loading flag, only in active mode.
        return isActive() && adHolder != null && ((AtomicBoolean) adHolder.loading).get();
    }

    public boolean hasSelection() {
        return selectedCol != -1;
    }

    public boolean isActive() {
        return gameState == 2;
    }

    public void saveProgress() {
        ViewHelper helper = new ViewHelper(GameController.getInstance().activity);
        GameKey key = new GameKey();
        key.state = gameState;
        key.pegCount = pegCount;
        key.repeatColors = repeatColors;
        key.hasColor11 = hasColor11;
        key.allowZero = allowZero;
        // The key here has no row, so the value looked up refers to the whole settings
        // combination.
        lastResult = helper.getRecord(key);
    }

    public final void loadGame(SaveData data) throws Exception {
        int[][] savedBoard = data.board;
        int[] savedCode = data.secretCode;
        // Requires that row length, code length and pegCount all agree and that the row count
        // matches getRowCount(); otherwise the caller discards the save.
        if (savedBoard[0].length == savedCode.length && savedBoard.length == getRowCount() && savedCode.length == pegCount) {
            board = savedBoard;
            secretCode = savedCode;
            currentRow = data.currentRow;
            saveLocked = data.saveLocked;
            selectedCol = -1;
            // Marks are not saved, so they are rebuilt by rescoring every row played before
            // currentRow.
            allocateMarks();

            for (int i = 0; i < currentRow; i++) {
                scoreRow(i);
            }

            buildCandidates();
            updateProgress();
        } else {
            throw new Exception();
        }
    }

    // Applies settings changes and optionally restarts
    public final void applyConfig(GameConfig config) {
        synchronized (this) {
            // Changes apply only when the config is pending and has 3 to 6 pegs; any other peg
            // count leaves every setting unchanged.
            if (config != null && config.pending) {
                int newSize = config.pegCount;
                if (newSize == 3 || newSize == 4 || newSize == 5 || newSize == 6) {
                    pegCount = newSize;
                    repeatColors = config.repeatColors;
                    hasColor11 = config.hasColor11;
                    allowZero = config.allowZero;
                    soundOn = config.soundOn;
                    showHints = config.showHints;
                    timePref = config.timePref;
                    gameState = config.gameState;
                    // Refreshes lastResult for the new settings combination.
                    saveProgress();
                }
            }
        }

        // Any non-null config, even one not applied, leads to continueGame; only a null config
        // restarts with a newly drawn code.
        if (config != null) {
            continueGame();
        } else {
            restartGame();
        }
    }

    public void setAllowZero(boolean value) {
        // Does nothing when candidates is not built yet or the value is unchanged, so allowZero
        // stays the same in those cases.
        if (candidates != null && allowZero != value) {
            try {
                if (value) {
                    if (!candidates.contains(0)) {
                        candidates.add(0);
                    }
                } else if (candidates.contains(0)) {
                    // The Integer cast removes the value 0, not the element at index 0.
                    candidates.remove((Integer) 0);
                }
            } catch (Exception ignored) {
            } finally {
                // In finally, so the setting changes even if the list update throws.
                allowZero = value;
            }
        }
    }

    public void setSoundOn(boolean enabled) {
        if (soundOn != enabled) {
            soundOn = enabled;
        }
    }

    // Without empty entries allowed, the current row is complete if it has no holes
    public final boolean isRowComplete() {
        // With empty entries allowed, 0 is a real color, so any row counts as complete.
        if (!allowZero) {
            for (int i = 0; i < pegCount; i++) {
                if (board[currentRow][i] == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public final void persistGame(int mode) {
        PrefsStore store = new PrefsStore(GameController.getInstance().activity);
        SettingsSnapshot settings = new SettingsSnapshot();
        settings.pegCount = pegCount;
        settings.repeatColors = repeatColors;
        settings.hasColor11 = hasColor11;
        settings.soundOn = soundOn;
        settings.showHints = showHints;
        settings.resetOnLoss = resetOnLoss;
        // Only the stored count grows; playCount in this instance stays fixed until the next load.
        settings.playCount = playCount + 1;
        settings.timePref = timePref;
        settings.colorGroup = colorGroup;
        settings.allowZero = allowZero;
        settings.gameState = gameState;

        // The mode sets only commitMode on the store; the data saved is the same either way.
        if (mode == 0) {
            store.commitMode = 0;
            store.saveSettings(settings);
        } else {
            store.commitMode = 1;
            store.saveSettings(settings);
        }

        // A finished game or an open column selection leaves no saved game, so the next launch
        // starts fresh.
        if (isActive() && isFinished()) {
            store.clearPrefs();
        } else if (!hasSelection()) {
            // The board and code arrays are handed to the store as they are, not copied here.
            SaveData data = new SaveData();
            data.secretCode = secretCode;
            data.currentRow = currentRow;
            data.board = board;
            data.saveLocked = saveLocked;
            if (mode == 0) {
                store.commitMode = 0;
                store.saveGame(data);
            } else {
                store.commitMode = 1;
                store.saveGame(data);
            }
        } else {
            store.clearPrefs();
        }
    }
}
