/*
 * Plain mutable holder with no behaviour of its own; every field keeps Java's default of 0 or
 * false until a caller assigns it.
 */
package app.settings;

/**
 * Settings read from and written to the "settingsMaster" preferences, with Mastermind's field
 * names.
 */
public final class SettingsSnapshot {
    public int pegCount;
    public boolean repeatColors;
    public boolean hasColor11;
    public boolean soundOn;
    public boolean showHints;
    public int playCount;
    public boolean resetOnLoss;
    public int timePref;
    public int colorGroup;
    public boolean allowZero;
    public int gameState;
}
