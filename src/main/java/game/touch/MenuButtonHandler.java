/*
 * Routes touches on the menu buttons by an action code taken from the sprite. Codes 91 to 95 act
 * only while the settings panel exists. Codes 55, 57 and 90 toggle that panel: opening it copies
 * the live settings into a fresh GameConfig held in the controller's pendingScreen, and closing
 * hands that config to StateUpdateHandler, so the two classes share the pending config through the
 * controller.
 */
package game.touch;

import android.view.MotionEvent;

import java.util.concurrent.atomic.AtomicReference;

import app.board.BoardView;
import app.input.ControllerTask;
import app.input.GameConfig;
import app.input.GameController;
import app.menu.MenuPanel;
import app.menu.SlideToggle;
import app.settings.Mastermind;
import app.surface.Sprite;
import board.BoardPanel;
import game.rate.RatePromptPanel;
import sprite.LabelSprite;

/**
 * Touch handler for the menu buttons.
 * Opens and closes the settings panel and the dialogs reached from it.
 */
public final class MenuButtonHandler extends TouchHandler {

	public final BoardView view;

	public MenuButtonHandler() {
		this.view= controller.boardView;
	}

	@Override
	public void onTouch(Sprite sprite, MotionEvent event) {
		SlideToggle menu= view.getPanelSettings();
		// A sprite with priority 57 counts as action 57 whatever its depth; otherwise the depth is
		// the code.
		int action= sprite.getPriority() == 57 ? 57 : sprite.getDepth();

		if(action != 55 && action != 57){
			switch(action){
				case 90:
					// This break leaves only the switch, unlike the returns of the other cases, so
					// code 90 goes on to the open/close logic below like 55 and 57.
					break;

				case 91:
					if(menu != null){
						controller.enableAds();
						// 91 applies the pending config before closing; 92 sets returnToMenu
						// and closes without applying it, so closing leaves the game.
						new StateUpdateHandler().applyState(controller.pendingScreen.get());
						menu.startBackward(false);
					}
					return;

				case 92:
					if(menu != null){
						controller.enableAds();
						menu.returnToMenu= true;
						menu.startBackward(false);
					}
					return;

				case 93:
					if(menu != null){
						String ayudaText= LabelSprite.getStringOrDefault(2131820586, "", controller.activity);
						view.showAyuda(ayudaText);
					}
					return;

				case 94:
					if(menu != null){
						view.showGames();
					}
					return;

				case 95:
					if(menu != null){
						// The panelStars check is repeated inside the lock, so a second touch
						// handled after the first releases it finds the panel set and adds no
						// second dialog.
						synchronized(view){
							if(view.panelStars == null){
								SlideToggle settingsPanel= view.panelSettings;
								if(settingsPanel != null){
									RatePromptPanel dialog= view.panelStars
											= new RatePromptPanel(settingsPanel.getKnobBounds(), view);
									view.addLayer(0, dialog);
									// The settings panel is disabled while the rating dialog is
									// open.
									if(view.panelSettings!=null) view.panelSettings.setEnabled(false);
									view.game.playSound(9);
									dialog.startOpen();
								}
							}
						}
					}
					return;

				default:
					return;
			}
		}

		if(menu == null){
			// open the settings panel with a copy of the current settings
			GameController c= controller;
			// The reference is created on first use; each opening then replaces the config it
			// holds.
			if(c.pendingScreen == null){
				c.pendingScreen= new AtomicReference<GameConfig>(null);
			}
			c.pendingScreen.set(new GameConfig());
			Mastermind settings= c.gameState;
			GameConfig config= c.pendingScreen.get();
			if(config != null){
				config.pegCount= settings.pegCount;
				config.repeatColors= settings.repeatColors;
				config.hasColor11= settings.hasColor11;
				config.soundOn= settings.soundOn;
				config.showHints= settings.showHints;
				// A fresh copy is marked not pending; StateUpdateHandler skips layout and mode
				// work for configs whose pending flag is false.
				config.pending= false;
				config.timePref= settings.timePref;
				config.colorGroup= settings.colorGroup;
				config.allowZero= settings.allowZero;
				config.gameState= settings.gameState;
			}
			GameConfig state= c.pendingScreen.get();

			c.gameState.busy= false;
			BoardPanel guess= c.boardView.panelCodigo;
			if(guess != null) guess.startAnimation();
			if(c.snackbar != null) c.snackbar.play(3);

			MenuPanel shadow= view.ensurePanelSettings().shadow;
			if(shadow != null){
				// timePref picks the labels: 1 numbers, 2 letters, 3 shapes, any other value
				// colors.
				if(state.timePref == 1){
					shadow.showNumberLabels();
				} else if(state.timePref == 2){
					shadow.showLetterLabels();
				} else if(state.timePref == 3){
					shadow.showShapeLabels();
				} else{
					shadow.showColorLabels();
				}
			}
			GameController owner= controller;
			if(owner.adManager != null){
				// With an ad manager, ControllerTask 1 is posted with no delay; StateUpdateHandler
				// posts task 0 after applying settings.
				owner.pendingRunnable.set(new ControllerTask(owner, 1));
				BoardView board= owner.boardView;
				Runnable task= owner.pendingRunnable.get();
				if(task != null) board.postTask(task, 0L);
			}
		} else{
			controller.enableAds();
			new StateUpdateHandler().updateState(controller.pendingScreen.get());
			menu.startBackward(true);
		}
	}
}
