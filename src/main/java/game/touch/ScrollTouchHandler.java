/*
 * Scrolls a SlidingBanner vertically and presses its top and bottom buttons. A down event
 * hit-tests the buttons in banner-local coordinates; while a button is pressed, moves do nothing.
 * Otherwise the first move records a start Y and later moves add the step to the banner offset,
 * clamped to its scroll range, replaying a scroll sound at most once per 340 of elapsedMs.
 */
package game.touch;

import android.view.MotionEvent;

import app.board.BoardView;
import app.surface.Sprite;
import panel.SlidingBanner;
import sprite.ImageSprite;

/**
 * Touch handler for SlidingBanner.
 * Drag to scroll its content, tap on its two buttons.
 */
public final class ScrollTouchHandler extends TouchHandler {

	public ImageSprite pressedItem;
	public float touchX;
	public float touchY;
	public boolean dragStarted;
	public float dragStartY;
	public BoardView board;

	@Override
	public void onTouch(Sprite sprite, MotionEvent event) {
		SlidingBanner stops= (SlidingBanner) sprite;
		touchX= event.getX();
		touchY= event.getY();

		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(pressedItem==null){
					// Local coordinates relative to the banner; a negative value means the touch
					// is left of or above it, so no button is hit.
					float localX= touchX - stops.getX();
					float localY= touchY - stops.getY();
					pressedItem= null;
					if(localX >= 0 && localY >= 0){
						if(stops.topButton.contains(localX, localY)){
							pressedItem= stops.topButton;
						} else if(stops.bottomButton.contains(localX, localY)){
							pressedItem= stops.bottomButton;
						}
					}
				}
				if(pressedItem != null){
					pressedItem.onLayout();
					// Depth 96 marks the button that plays sound 4 on press and calls
					// board.isAyudaDone on release.
					if(pressedItem.getDepth() == 96){
						controller.playSound(4);
					}
					stops.redraw();
				}
				dragStarted= false;
				break;

			case MotionEvent.ACTION_MOVE:
				if(pressedItem != null){
					// button pressed - highlight only, no drag
					return;
				}

				if(!dragStarted){
					dragStarted= true;
					dragStartY= touchY;
					return;
				}

				float dragDelta= touchY - dragStartY;
				// A zero step stops the scroll sound and sets elapsedMs to 340 so the next real
				// movement replays it at once.
				if(dragDelta == 0){
					stops.app.stopSound(stops.pendingId);
					stops.elapsedMs= 340L;
				} else {
					float newOffset= stops.offset + dragDelta;
					// The offset never goes above 0 or below getHeight() minus bounds.offsetY;
					// e.g. height 500 and offsetY 800 give a floor of -300, and offset -10 with a
					// step of +15 snaps to 0.
					if(newOffset >= 0){
						stops.offset= 0;
					} else if(newOffset + stops.bounds.offsetY <= stops.getHeight()){
						stops.offset= stops.getHeight() - stops.bounds.offsetY;
					} else {
						if(stops.elapsedMs >= 340){
							stops.elapsedMs= 0L;
							stops.pendingId= stops.app.playSound(9);
						}
						stops.offset += dragDelta;
					}
					stops.redraw();
				}
				// Moving the start to the current Y makes each move add only the step since the
				// previous move.
				dragStartY= touchY;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
				if(pressedItem != null){
					pressedItem.onReset();
					stops.redraw();
					if(pressedItem.getDepth() == 96){
						board.isAyudaDone();
					}
				} else {
					stops.app.stopSound(stops.pendingId);
				}
				break;
		}
	}
}
