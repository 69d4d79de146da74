/*
 * Being volatile, the field shows the published controller to every thread.
 */
package app.input;

/**
 * Holds the single GameController built by GameController.getInstance.
 */
public abstract class ControllerHolder {
    public static volatile GameController instance;
}
