/*
 * Handles touches on RatePromptPanel in the same way as SwipeMenuHandler: a down event highlights
 * topStars, bottomStars or classicLabel, tested in that order; a leftward swipe past a size
 * threshold, or a release on depth 96, closes the panel through isStarsDone; a release on depth
 * 129 opens that game's store page through a new SwipeMenuHandler.
 */
package game.touch;

import android.view.MotionEvent;

import app.board.BoardView;
import app.input.GameController;
import app.surface.Sprite;
import game.rate.RatePromptPanel;

/**
 * Touch handler for RatePromptPanel.
 * Handles its buttons and a swipe that closes it.
 */
public final class SwipeSelectHandler extends TouchHandler {

	public BoardView view;
	public Sprite pressedItem;
	public float swipeStartX;
	public boolean swiping;
	public boolean swipeDone;

	@Override
	public void onTouch(Sprite sprite, MotionEvent event) {
		RatePromptPanel stops= (RatePromptPanel) sprite;

		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(pressedItem==null){
					float localX= event.getX() - stops.getX();
					float localY= event.getY() - stops.getY();
					pressedItem= null;
					if(localX >= 0 && localY >= 0){
						// Each candidate is null-checked, so a panel without some of these sprites
						// still hit-tests the rest.
						Sprite star= stops.topStars;
						if(star != null && star.contains(localX, localY)){
							pressedItem= stops.topStars;
						} else{
							star= stops.bottomStars;
							if(star != null && star.contains(localX, localY)){
								pressedItem= stops.bottomStars;
							} else{
								star= stops.classicLabel;
								if(star != null && star.contains(localX, localY)){
									pressedItem= stops.classicLabel;
								}
							}
						}
					}
				}
				if(pressedItem != null){
					pressedItem.onLayout();
					stops.redraw();
				}
				swiping= false;
				break;

			case MotionEvent.ACTION_MOVE:
				float ratingX= event.getX();
				if(!swiping){
					swipeStartX= ratingX;
					swiping= true;
					return;
				}
				swipeDone= (swipeStartX - ratingX) > (controller.layoutScale.minDimension() * 20);
				if(swipeDone && pressedItem != null){
					pressedItem.onReset();
					stops.redraw();
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
				if(swipeDone){
					view.isStarsDone();
				} else if(pressedItem != null){
					pressedItem.onReset();
					GameController c= controller;
					// Here the sound plays on release, whereas SwipeMenuHandler plays it on press.
					c.playSound(4);
					stops.redraw();
					int action= pressedItem.getDepth();
					if(action == 96){
						view.isStarsDone();
					} else if(action == 129){
						SwipeMenuHandler launcher= new SwipeMenuHandler();
						// resetOnLoss is cleared only when the store page was actually opened,
						// that is when openStoreForGame returns true.
						if(launcher.openStoreForGame(129)){
							c.gameState.resetOnLoss= false;
						}
					}
				}
				break;
		}
	}
}
