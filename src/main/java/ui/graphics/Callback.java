package ui.graphics;

/**
 * Type implemented by ViewHelper, whose int type tells which role an instance plays.
 */
public interface Callback {
}
