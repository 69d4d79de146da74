/*
 * Plain holder with no logic; its arrays are held by reference as assigned.
 */
package app.save;

/**
 * A game in progress as stored in the "partidaMaster" preferences, with Mastermind's field names.
 */
public final class SaveData {
    public int currentRow;
    public boolean saveLocked;
    public int[] secretCode;
    public int[][] board;
}
