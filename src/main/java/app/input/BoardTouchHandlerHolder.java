/*
 * The fields are static and volatile, so a handler or flag set on one thread is seen by the
 * others.
 */
package app.input;

/**
 * Holds the shared BoardTouchHandler; dirty asks getInstance to build a fresh one.
 */
public abstract class BoardTouchHandlerHolder {
    public static volatile BoardTouchHandler instance;
    public static volatile boolean dirty;
}
