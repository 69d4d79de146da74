/*
 * Copies a pending GameConfig into the Mastermind settings and refreshes the board to match.
 * applyState does the full rebuild with rendering paused, resuming it and posting ControllerTask 0
 * (when an ad manager exists) in a finally block. updateState compares the pending config with the
 * live settings and either calls applyState or applies sound, hints, zero and repeat flags and the
 * display mode one by one, ending with updateMode. The public methods lock this handler instance,
 * so the lock is per instance.
 */
package game.touch;

import android.view.MotionEvent;

import com.google.android.gms.ads.MobileAds;

import app.board.BoardView;
import app.input.ControllerTask;
import app.input.GameConfig;
import app.input.GameController;
import app.settings.Mastermind;
import app.surface.Sprite;

/**
 * Touch handler that applies pending settings changes to the game state.
 */
public final class StateUpdateHandler extends TouchHandler {

	public final BoardView view;
	public final Mastermind settings;

	public StateUpdateHandler() {
		this.settings= Mastermind.getInstance();
		this.view= controller.boardView;
	}

	@Override
	public void onTouch(Sprite sprite, MotionEvent event) {
		// A touch applies null: no pending flag, so only applyConfig(null) and the refresh calls
		// run, with no layout or mode work.
		applyState(null);
	}

	/**
	 * Apply the pending settings to the live game state and rebuild the panels.
	 */
	public void applyState(GameConfig settingsRef) {
		synchronized(this){
			view.pauseRender();
			try {
			boolean pegCountChanged= false;
			boolean modeChanged= false;
			if(settingsRef != null && settingsRef.pending){
				pegCountChanged= settingsRef.pegCount != settings.pegCount;
				// True when old and new timePref differ in being 0, 3, 1 or 2; e.g. 1 to 2 is a
				// change, while 4 to 5 is not since neither value matches any of them.
				modeChanged= (settingsRef.timePref==0) != (settings.timePref==0)
						|| (settingsRef.timePref==3) != (settings.timePref==3)
						|| (settingsRef.timePref==1) != (settings.timePref==1)
						|| (settingsRef.timePref==2) != (settings.timePref==2);
				// The active row is refreshed only for an active game whose pending gameState is
				// 1.
				if(settings.isActive() && settingsRef.gameState == 1){
					controller.refreshActiveRow();
				}
			}

			view.hideOK();
			view.clearPistasOK();
			// The changes were measured before applyConfig runs, so they compare old settings with
			// new ones.
			settings.applyConfig(settingsRef);

			if(settingsRef != null && settingsRef.pending){
				view.layoutPanels(pegCountChanged);
			}

			controller.refreshPanels();
			controller.updateBoardTiles();
			controller.updateHintPanel();
			GameController game= controller;
			Sprite panelPegs= game.boardView.getPanelPegs();
			game.clearPendingCell();
			panelPegs.setEnabled(true);
			controller.updateNumberPanel();
			controller.updateRecordsPanel();

			if(settingsRef != null && settingsRef.pending){
				boolean soundOn= settings.soundOn;
				GameController c= controller;
				if(c.adManager != null){
					try {
						MobileAds.setAppMuted(!soundOn);
						MobileAds.setAppVolume(soundOn ? 1f : 0f);
					} catch(Exception ignore){}
				}

				// When the peg count also changed, the cache rebuild is skipped here.
				if(!pegCountChanged && modeChanged){
					controller.bitmapCache.rebuildCaches();
				}
			}

			controller.updateBoardState();
			controller.onBoardAction();
			} finally{
				// Rendering resumes even if a step above throws, balancing the pauseRender call.
				view.resumeRender();
				GameController c= controller;
				if(c.adManager != null){
					c.pendingRunnable.set(new ControllerTask(c, 0));
					BoardView board= c.boardView;
					Runnable task= c.pendingRunnable.get();
					if(task != null) board.postTask(task, 0L);
				}
			}
		}
	}

	/**
	 * Apply the pending settings, rebuilding the board only when needed.
	 */
	public void updateState(GameConfig state) {
		synchronized(this){
			// Nothing is applied for a null or non-pending config; only the animation is stopped
			// for a finished game or one with a selection.
			if(state == null || state.pending == false){
				if(settings.isFinished() || settings.hasSelection()){
					controller.stopAnimation();
				}
				return;
			}

			// Changes to peg count, color 11 or game state need the full applyState rebuild; the
			// zero and repeat flags count too unless the game is finished.
			boolean colorSetChanged= state.pegCount != settings.pegCount
					|| state.hasColor11 != settings.hasColor11.booleanValue()
					|| state.gameState != settings.gameState;

			// For a finished game, zero and repeat changes do not force a rebuild; they are stored
			// directly further down.
			if(!colorSetChanged && !settings.isFinished()){
				colorSetChanged= state.allowZero != settings.allowZero.booleanValue()
						|| state.repeatColors != settings.repeatColors.booleanValue();
			}
			if(colorSetChanged){
				applyState(state);
			} else {
				settings.setSoundOn(state.soundOn);

				boolean showHints= state.showHints;
				if(settings.showHints.booleanValue() != showHints){
					settings.showHints= showHints;
				}

				// Apply the sound setting to the ads SDK
				GameController c= controller;
				boolean soundOn= settings.soundOn;
				if(c.adManager != null){
					try {
						MobileAds.setAppMuted(!soundOn);
						MobileAds.setAppVolume(soundOn ? 1f : 0f);
					} catch(Exception ignore){}
				}

				// Worked out before the finished branch writes repeatColors and allowZero, so it
				// still compares new against old.
				boolean prevZeroOrRepeat= state.allowZero != settings.allowZero.booleanValue()
						|| state.repeatColors != settings.repeatColors.booleanValue();
				if(prevZeroOrRepeat){
					view.getPanelCodigo().actionRow.redraw();
				}

				// In a finished game, progress is saved and records refreshed only if zero or
				// repeat changed.
				if(settings.isFinished()){
					boolean repeat= state.repeatColors;
					if(settings.repeatColors.booleanValue() != repeat){
						settings.repeatColors= repeat;
					}
					settings.setAllowZero(state.allowZero);
					controller.stopAnimation();
					if(prevZeroOrRepeat){
						settings.saveProgress();
						controller.updateRecordsPanel();
					}
				} else if(settings.hasSelection()){
					controller.stopAnimation();
				}

				updateMode(state);
			}
		}
	}

	/**
	 * Apply a change of the display mode and refresh the cached bitmaps.
	 */
	public void updateMode(GameConfig state) {
		boolean modeChanged= false;
		// Only targets 0, 3, 1 and 2 are handled, each only when it differs from the current mode;
		// e.g. current 1 and target 3 set mode 3 and rebuild the caches, while any other target
		// leaves the mode and caches alone.
		if(state.timePref == 0 && settings.timePref != 0){
			if(settings.timePref != 0) settings.timePref= 0;
			modeChanged= true;
		} else if(state.timePref == 3 && settings.timePref != 3){
			if(settings.timePref != 3) settings.timePref= 3;
			modeChanged= true;
		} else if(state.timePref == 1 && settings.timePref != 1){
			if(settings.timePref != 1) settings.timePref= 1;
			modeChanged= true;
		} else if(state.timePref == 2 && settings.timePref != 2){
			if(settings.timePref != 2) settings.timePref= 2;
			modeChanged= true;
		}
		if(modeChanged){
			controller.bitmapCache.rebuildCaches();
		}
	}
}
