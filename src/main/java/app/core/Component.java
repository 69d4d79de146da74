package app.core;

/**
 * Type of GameController.component, a part the controller may hold; the game leaves it unset.
 */
public interface Component {
}
