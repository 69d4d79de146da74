/*
 * Its fields hold the values that MenuButton.isOn compares: pegCount 3 to 6, timePref 0 to 3,
 * colorGroup 0 to 2 and gameState 1 or 2.
 */
package app.input;

/**
 * Pending copy of the game settings. MenuButtonHandler fills it from Mastermind when the settings
 * panel opens, the option buttons edit it, and StateUpdateHandler / Mastermind.applyConfig apply
 * it when the panel closes.
 */
public final class GameConfig {
    /**
     * Set when an option has been changed since the copy was made; nothing is applied while false.
     */
    public boolean pending;
    public int pegCount;
    public boolean repeatColors;
    public boolean hasColor11;
    public boolean allowZero;
    public boolean soundOn;
    public boolean showHints;
    public int timePref;
    public int colorGroup;
    public int gameState;
}
