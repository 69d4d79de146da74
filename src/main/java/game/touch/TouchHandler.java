package game.touch;

import app.input.GameController;

import android.view.MotionEvent;

import app.surface.Sprite;

/**
 * Base class for the touch handlers of the panels.
 */
public abstract class TouchHandler {

	/**
	 * Every handler shares the controller singleton, so all of them act on the same game state.
	 */
	public final GameController controller= GameController.getInstance();

	public abstract void onTouch(Sprite sprite, MotionEvent event);
}
