/*
 * Saves the game and shuts the app down on touch: the state is persisted, the board view is made
 * unclickable, flagged stopped and paused, and the sound manager is released under its own lock
 * before the activity finishes and the process exits.
 */
package game.touch;

import android.view.MotionEvent;

import app.board.BoardView;
import app.input.GameController;
import app.surface.Sprite;

/**
 * Touch handler that saves the game state and exits the app.
 */
public final class ExitTouchHandler extends TouchHandler {

	@Override
	public void onTouch(Sprite sprite, MotionEvent event) {
		exitGame();
	}

	public void exitGame() {
		try {
			controller.gameState.persistGame(1);
			BoardView view= controller.boardView;
			view.setClickable(false);
			view.stopped.set(true);
			controller.boardView.pauseRender();
			GameController c= controller;
			if(c.soundManager != null){
				synchronized(c.soundManager){
					c.soundManager.release();
					c.soundManager= null;
				}
			}
		} catch(Exception e){ /* ignore */ }
		// Each stage has its own try block, so a failure while saving or releasing sound still
		// lets the activity finish and the process exit.
		try {
			controller.activity.finish();
		} catch(Exception e){ /* ignore */ }
		try {
			System.exit(0);
		} catch(SecurityException e){ /* ignore */ }
	}
}
