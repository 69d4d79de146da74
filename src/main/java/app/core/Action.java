package app.core;

/**
 * Type implemented by ui.graphics.ViewHelper, whose int type tells which role an instance plays.
 */
public interface Action {
}
