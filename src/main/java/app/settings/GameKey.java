/*
 * Plain holder of the fields that build a record key.
 */
package app.settings;

public final class GameKey {
    public int state;
    public int pegCount;
    public boolean repeatColors;
    public boolean hasColor11;
    public boolean allowZero;
    public int row;
}
