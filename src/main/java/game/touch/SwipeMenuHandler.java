/*
 * Handles touches on MainMenuScene. A down event highlights the bottom bar or the first item under
 * the touch; a leftward swipe past a size threshold, or a release on depth 96, closes the scene
 * through isGamesDone, and a release on any other item passes its depth to openStoreForGame. That
 * method maps the depth to a package name, checks the network, and opens the store page, or posts
 * a snackbar message when there is no connection.
 */
package game.touch;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;

import app.board.BoardView;
import app.input.GameController;
import app.menu2.MainMenuScene;
import app.message.SnackbarTask;
import app.surface.Sprite;
import sprite.IconCaptionSprite;
import sprite.LabelSprite;

/**
 * Touch handler for MainMenuScene.
 * A tap on an item opens the store page of that game.
 */
public final class SwipeMenuHandler extends TouchHandler {

	public float swipeStartX;
	public boolean swiping;
	public boolean swipeDone;
	public final AppCompatActivity activity;
	public final BoardView view;
	public Sprite pressedItem;

	public SwipeMenuHandler() {
		GameController c= controller;
		this.activity= c.activity;
		this.view= c.boardView;
		this.pressedItem= null;
	}

	@Override
	public void onTouch(Sprite sprite, MotionEvent event) {
		MainMenuScene stops= (MainMenuScene) sprite;

		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(pressedItem==null){
					float localX= event.getX() - stops.getX();
					float localY= event.getY() - stops.getY();
					pressedItem= null;
					if(localX >= 0 && localY >= 0){
						// The bottom bar is tested before the items, and the first item containing
						// the point wins.
						if(stops.bottomBar.contains(localX, localY)){
							pressedItem= stops.bottomBar;
						} else{
							for(IconCaptionSprite item : stops.items){
								if(item.contains(localX, localY)){
									pressedItem= item;
									break;
								}
							}
						}
					}
				}
				if(pressedItem != null){
					pressedItem.onLayout();
					controller.playSound(4);
					stops.redraw();
				}
				swiping= false;
				break;

			case MotionEvent.ACTION_MOVE:
				float touchX= event.getX();
				if(!swiping){
					// The first move only records the start X and returns, so swipeDone is
					// measured from the second move on.
					swipeStartX= touchX;
					swiping= true;
					return;
				}
				// Only leftward travel counts; e.g. minDimension 20 gives a 400 threshold, so a
				// start at 900 and a touch at 450 (450 > 400) makes swipeDone true.
				swipeDone= (swipeStartX - touchX) > (controller.layoutScale.minDimension() * 20);
				if(swipeDone && pressedItem != null){
					pressedItem.onReset();
					stops.redraw();
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
				// swipeDone is checked first, so a swipe begun on an item closes the scene instead
				// of opening a store page.
				if(swipeDone){
					view.isGamesDone();
				} else if(pressedItem != null){
					pressedItem.onReset();
					stops.redraw();
					int action= pressedItem.getDepth();
					if(action == 96){
						view.isGamesDone();
					} else{
						openStoreForGame(action);
					}
				}
				break;
		}
	}

	public boolean openStoreForGame(int action){
		String packageStr;
		// Codes 121 to 129 map to package names; any other code leaves packageStr empty, so
		// nothing is opened and false is returned.
		if(action == 121){
			packageStr= "example.androidsudoku";
		} else if(action == 122){
			packageStr= "example.android.bubbleLines";
		} else if(action == 123){
			packageStr= "example.android.rubik2d";
		} else if(action == 124){
			packageStr= "example.android.solitario";
		} else if(action == 125){
			packageStr= "example.android.minesweeper";
		} else if(action == 126){
			packageStr= "example.android.classicSudoku";
		} else if(action == 127){
			packageStr= "example.android.senku";
		} else if(action == 129){
			packageStr= "example.android.classicmastermind";
		} else if(action == 128){
			packageStr= "example.android.mastermind";
		} else{
			packageStr= "";
		}
		boolean done= false;
		if(!packageStr.equals("")){
			// Breaking out of this labeled block skips to the no-connection message; that happens
			// when there is no active network, it is not connected, or the lookup throws.
			connected: {
				try {
					NetworkInfo info= ((ConnectivityManager) activity.getSystemService("connectivity"))
							.getActiveNetworkInfo();
					if(info == null){
						break connected;
					}
					if(!info.isConnected()){
						break connected;
					}
				} catch(Exception exc){
					break connected;
				}
				try {
					// This turns redirect following on for every HttpURLConnection in the process,
					// as the flag is static.
					if(!HttpURLConnection.getFollowRedirects()){
						HttpURLConnection.setFollowRedirects(true);
					}
				} catch(Exception exc){}
				boolean opened;
				boolean notFound;
				try {
					Intent intent= new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=".concat(packageStr)));
					// When no activity resolves, opened is false without an exception, so the
					// market fallback is not tried and false is returned with no message.
					if(intent.resolveActivity(activity.getPackageManager()) != null){
						activity.startActivity(intent);
						opened= true;
					} else{
						opened= false;
					}
					notFound= false;
				} catch(ActivityNotFoundException exc){
					opened= false;
					notFound= true;
				}
				// The market URI, bound to the Play Store package, is tried only after
				// startActivity threw ActivityNotFoundException.
				if(notFound){
					// fall back to the Play Store app
					try {
						Intent intent= new Intent("android.intent.action.VIEW");
						intent.setData(Uri.parse("market://details?id=".concat(packageStr)));
						intent.setPackage("com.android.vending");
						if(intent.resolveActivity(activity.getPackageManager()) != null){
							activity.startActivity(intent);
							return true;
						}
					} catch(ActivityNotFoundException exc){
						return done;
					}
				}
				return opened;
			}
			// no network connection: tell the user
			GameController c= controller;
			// The message comes from a string resource with an English default; the snackbar plays
			// cue 3 and the SnackbarTask is posted to the main handler after 100 ms.
			String message= LabelSprite.getStringOrDefault(2131820771, "Could not connect to Google Play.", c.activity);
			if(c.snackbar != null) c.snackbar.play(3);
			c.mainHandler.postDelayed(new SnackbarTask(c, -1, 1, message), 100L);
		}
		// Reached only for an unknown code or no connection, so the result is false.
		return done;
	}
}
