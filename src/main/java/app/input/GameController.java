/*
 * Central game controller: a shared instance, obtained through getInstance, holds the game model,
 * board view, theme, bitmap cache, sound, ads and activity in public fields that other classes set
 * and read. The handle methods take a source and a target CounterCell, check the move against
 * currentRow and the model state, change board, marks or secretCode in place, and play sound 6 or,
 * on rejection, 8. advanceTurn scores a complete row, stores the result in selectedCol and moves
 * to the next row, while resetGame clears the model and refreshes the panels. onPause, onResume
 * and release pause, restart and tear down rendering, sounds and ad views. Most methods use
 * gameState and boardView without null checks, so both must be set first.
 */
package app.input;

import app.sound.SnackbarView;
import app.sound.Snackbar;
import app.sound.SoundManager;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.R;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.ads.AdManager;
import app.ads.AdLoader;
import app.ads.AdSlot;
import app.ads.AdBanner;

import app.board.BoardView;
import app.board.ScreenBounds;
import app.board.PegPanel;

import app.core.Component;

import grid.GridPanel;

import app.settings.AdHolder;
import app.settings.Mastermind;

import app.graphics.ThemeColors;
import app.graphics.TileRenderer;
import app.graphics.TileData;

import app.surface.RenderThread;
import app.surface.Sprite;

import app.score.CounterBase;
import app.score.CounterCell;
import app.score.ScoreLabel;

import pegs.PegsPanel;
import pegs.Child;

import confirm.OkPanel;
import confirm.PistasOkPanel;

import app.menu.SlideToggle;
import app.menu2.MainMenuScene;
import app.level.LevelSelectorScene;
import hints.HintPanel;

import game.rate.RatePromptPanel;
import game.touch.ExitTouchHandler;
import game.touch.StateUpdateHandler;

import board.BoardPanel;

import sprite.ImageSprite;
import sprite.LabelSprite;

import ui.SpriteGroup;
import ui.graphics.ViewHelper;

/**
 * The public fields are shared state filled in by other classes. gameState and boardView are
 * dereferenced directly by nearly every game method, and activity by the resource and font
 * helpers, so they must be assigned before those methods run.
 */
public final class GameController {

	/**
	 * Fallback font for the snackbar text. Both font loaders also return it when no asset font is
	 * chosen or loading fails.
	 */
	public static final Typeface defaultTypeface = Typeface.SANS_SERIF;

	public RelativeLayout backgroundView = null;
	public RelativeLayout overlayLayout = null;
	
	
	/**
	 * Runnable that onPause and release pass to boardView.cancelTask and then reset to null, so a
	 * second pause or release finds nothing left to cancel.
	 */
	public final AtomicReference<Runnable> pendingRunnable = new AtomicReference<>();
	/**
	 * Screen config read by maybeShowAd and applied through StateUpdateHandler.updateState when
	 * non-null. The constructor sets it to a fresh reference holding null.
	 */
	public AtomicReference<GameConfig> pendingScreen;
	/**
	 * Raw reference to the selected CounterCell. clearPendingCell casts its content back to
	 * CounterCell, deselects it and empties it.
	 */
	public final AtomicReference pendingCell;
		
	public TileRenderer bitmapCache = null;
	public ThemeColors colorTheme = null;
	public Component component = null;
	public Mastermind gameState = null;
	public BoardView boardView;
	/**
	 * Created lazily by playSound the first time a ControllerTask must be posted, then reused.
	 */
	public Handler delayedHandler;
	public ScreenBounds layoutScale;
	public AdManager adManager;

	public Snackbar snackbar;
	public final Handler mainHandler;
	public SoundManager soundManager = null;
	public AppCompatActivity activity = null;
	/**
	 * Type 7 helper whose target is the activity; MainActivity builds it and retargets it.
	 */
	public ViewHelper settingsStore = null;
	
	/**
	 * Nulls the shared fields and gives pendingScreen and pendingCell fresh empty references, so
	 * nothing from an earlier controller carries over.
	 */
	public GameController() {
	    bitmapCache = null;
	    colorTheme = null;
        component = null;
	    soundManager = null;
	    gameState = null;
	    pendingScreen = new AtomicReference<>(null);
	    pendingCell = new AtomicReference<>(null);
	    activity = null;
	    // mainHandler uses the constructing thread's looper when that thread has one, so a
	    // controller built on a looper thread posts there; otherwise it falls back to the main
	    // looper.
	    Looper mainLooper = Looper.getMainLooper();
	    if (Looper.myLooper() != null) {
	        mainLooper = Looper.myLooper();
	        Objects.requireNonNull(mainLooper);
	    }
	    this.mainHandler = new Handler(mainLooper);
	}
	
	/**
	 * Returns true when the default locale's language matches one of the listed codes, when the
	 * language is null or empty, or when the lookup throws. Any other language, such as en, gives
	 * false. loadMainTypeface loads an asset font only on false.
	 */
	public static boolean isLatinScriptLanguage() {
	    try {
	        String language = Locale.getDefault().getLanguage();
	        if (language == null || language.isEmpty()) return true;
	        return language.equals(new Locale("be").getLanguage()) ||
	                language.equals(new Locale("ru").getLanguage()) ||
	                language.equals(new Locale("uk").getLanguage()) ||
	                language.equals(new Locale("bg").getLanguage()) ||
	                language.equals(new Locale("sr").getLanguage()) ||
	                language.equals(new Locale("kk").getLanguage()) ||
	                language.equals(new Locale("el").getLanguage()) ||
	                language.equals(new Locale("he").getLanguage()) ||
	                language.equals(new Locale("iw").getLanguage()) ||
	                language.equals(new Locale("ar").getLanguage()) ||
	                language.equals(new Locale("fa").getLanguage()) ||
	                language.equals(new Locale("th").getLanguage()) ||
	                language.equals(new Locale("hi").getLanguage()) ||
	                language.equals(new Locale("ja").getLanguage()) ||
	                language.equals(new Locale("ko").getLanguage()) ||
	                language.equals(new Locale("vi").getLanguage()) ||
	                language.equals(new Locale("zh").getLanguage());
	    } catch (Exception ignored) {}
	    return true;
	}
	
	/**
	 * Any failure is swallowed. snackbar is set to null first, so it stays null when building
	 * fails.
	 */
	public static void showSnackbar(final GameController controller, final String text, final int duration) {
		controller.snackbar = null;
	    try {
	        // maxWidth comes from the template panel's width, so boardView must already hold that
	        // panel. Any exception here or below ends in the catch, and no snackbar is shown.
	        int maxWidth = (int) controller.boardView.getPlantilla().getWidth();
	        View rootView = controller.activity.findViewById(android.R.id.content);
	        controller.snackbar = Snackbar.make(rootView, "" + text, duration);
	        // The cast assumes the snackbar view's first child is a SnackbarContentLayout. Any
	        // other child throws ClassCastException, which the catch swallows.
	        SnackbarContentLayout contentLayout = (SnackbarContentLayout) controller.snackbar.view.getChildAt(0);
	        contentLayout.getMessageView().setTextColor(Color.WHITE);
	        ColorStateList bgColor = ColorStateList.valueOf(Color.DKGRAY);
	        controller.snackbar.view.setBackgroundTintList(bgColor);
	        contentLayout.getMessageView().setMaxLines(10);
	        contentLayout.setMaxInlineActionWidth(maxWidth);
	        controller.snackbar.view.setAnimationMode(1);
	        SnackbarView view = controller.snackbar.view;
	        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
	        // Gravity is centred for CoordinatorLayout or FrameLayout params. Other params types
	        // fail the FrameLayout cast and end in the catch. The width is then forced to
	        // maxWidth, so the bar matches the template panel.
	        if (layoutParams != null) {
	            if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
	                ((CoordinatorLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
	            } else {
	                ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
	            }
	            layoutParams.width = maxWidth;
	            view.setLayoutParams(layoutParams);
	        }
	        AppCompatTextView textView = (AppCompatTextView) view.findViewById(R.id.snackbar_text);
	        if (textView != null) {
	            textView.setTypeface(defaultTypeface);
	            // Text size is given in pixels and scales with the layout's smaller dimension. For
	            // example, a minDimension() of 2.0 gives 30 px text.
	            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, controller.layoutScale.minDimension() * 15.0f);
	            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
	            textView.setGravity(Gravity.CENTER);
	            textView.setMaxWidth(maxWidth);
	        }
	        controller.snackbar.show();
	    } catch (Exception ignored) {}
	}
	
	/**
	 * Lazily creates the controller stored in ControllerHolder.instance. The second null check
	 * under the class lock stops two threads that both saw null from each building one.
	 */
	public static GameController getInstance() {
		if(ControllerHolder.instance== null ) {
			synchronized(GameController.class) {
				if(ControllerHolder.instance==null)
					ControllerHolder.instance= new GameController();
			}
		}
		return ControllerHolder.instance;	
	}
	
	/**
	 * Maps 1 through 15 to their decimal strings. Any other value, such as 0 or 16, returns an
	 * empty string.
	 */
	public static String formatNumber(int value) {
	    String string = "";
	    switch (value) {
	        case 1: string = "1"; break;
	        case 2: string = "2"; break;
	        case 3: string = "3"; break;
	        case 4: string = "4"; break;
	        case 5: string = "5"; break;
	        case 6: string = "6"; break;
	        case 7: string = "7"; break;
	        case 8: string = "8"; break;
	        case 9: string = "9"; break;
	        case 10: string = "10"; break;
	        case 11: string = "11"; break;
	        case 12: string = "12"; break;
	        case 13: string = "13"; break;
	        case 14: string = "14"; break;
	        case 15: string = "15"; break;
	    }
	    return string;
	}
	
	
	/**
	 * Returns true for the listed language codes, for a null or empty language, and when the
	 * lookup throws. loadTypeface keeps the default font on true, but only when its caller asks
	 * for the fallback.
	 */
	public static boolean isFontSafeLanguage() {
	    try {
	        String language = Locale.getDefault().getLanguage();
	        if (language == null || language.isEmpty()) return true;
	        return language.equals(new Locale("ru").getLanguage()) ||
	                language.equals(new Locale("uk").getLanguage()) ||
	                language.equals(new Locale("bg").getLanguage()) ||
	                language.equals(new Locale("be").getLanguage()) ||
	                language.equals(new Locale("el").getLanguage()) ||
	                language.equals(new Locale("lv").getLanguage()) ||
	                language.equals(new Locale("kk").getLanguage()) ||
	                language.equals(new Locale("sv").getLanguage()) ||
	                language.equals(new Locale("ro").getLanguage()) ||
	                language.equals(new Locale("sk").getLanguage()) ||
	                language.equals(new Locale("sl").getLanguage()) ||
	                language.equals(new Locale("cs").getLanguage()) ||
	                language.equals(new Locale("pl").getLanguage()) ||
	                language.equals(new Locale("hu").getLanguage()) ||
	                language.equals(new Locale("tr").getLanguage()) ||
	                language.equals(new Locale("sr").getLanguage()) ||
	                language.equals(new Locale("iw").getLanguage()) ||
	                language.equals(new Locale("he").getLanguage()) ||
	                language.equals(new Locale("ar").getLanguage()) ||
	                language.equals(new Locale("fa").getLanguage()) ||
	                language.equals(new Locale("ko").getLanguage()) ||
	                language.equals(new Locale("ja").getLanguage()) ||
	                language.equals(new Locale("th").getLanguage()) ||
	                language.equals(new Locale("hi").getLanguage()) ||
	                language.equals(new Locale("zh").getLanguage()) ||
	                language.equals(new Locale("vi").getLanguage());
	    } catch (Exception ignored) {}
	    return true;
	}
	
	/**
	 * True only when the game is active and the pistas OK panel both exists and is visible.
	 * handleDropCell and clearCell require this before touching marks.
	 */
	public final boolean isBoardReady() {
	    return gameState.isActive() &&
	            boardView.panelPistasOK != null &&
	            boardView.panelPistasOK.visible.get();
	}
	
	/**
	 * Returns null when the activity is unset or the resource lookup throws, so callers must check
	 * for null. The lookup is held under the LabelSprite class lock, which keeps it from running
	 * alongside other code that locks that class.
	 */
	public final String[] getStringArray(int id) {
        AppCompatActivity ctx = activity;
        String[] strings = null;
        synchronized (LabelSprite.class) {
            try {
                strings = ctx.getResources().getStringArray(id);
            } catch (Exception ignored) {}
        }
        return strings;
    }

	/**
	 * Moves a colour between two slots of secretCode. The source must be non-zero and the target
	 * 0. Example: secretCode {3,0,5,0} with slot1 0 and slot2 1 becomes {0,3,5,0} and plays sound
	 * 6; with slot2 2 the target is occupied, so nothing moves and sound 8 plays.
	 */
	public final void handleSwapCells(CounterCell cell1, CounterCell cell2) {
	    // Returns silently, with no sound, unless the game is finished and the code panel reports
	    // done.
	    if (!gameState.isFinished() || !boardView.getPanelCodigo().isDone()) return;
	    int soundId = 6;
	    // A missing target, or a cell dropped on itself, is rejected with sound 8.
	    if (cell2 == null || cell1.equals(cell2) || !gameState.isFinished()) {
	        soundId = 8;
	    } else {
	        int slot1 = cell1.slot;
	        int slot2 = cell2.slot;
	        int[] secretCode = gameState.secretCode;
	        if (slot1 != slot2 && slot1 >= 0 && slot1 < secretCode.length && slot2 >= 0 && slot2 < secretCode.length) {
	            int colorValue = secretCode[slot1];
	            if (colorValue != 0 && secretCode[slot2] == 0) {
	                secretCode[slot1] = 0;
	                secretCode[slot2] = colorValue;
	            } else {
	                soundId = 8;
	            }
	        } else {
	            soundId = 8;
	        }
	    }
	    playSound(soundId);
	}

	/**
	 * Moves a peg within the board row at currentRow. Both cells must sit in currentRow, the
	 * source must hold a peg and the target must be empty; otherwise sound 8 plays. Example: row
	 * {2,0,0,4} with slot1 0 and slot2 2 becomes {0,0,2,4}.
	 */
	public final void handleMoveCell(CounterCell cell1, CounterCell cell2) {
	    int currentRow = gameState.currentRow;
	    int soundId = 6;
	    // A finished game rejects the move here, while handleSwapCells requires the game to be
	    // finished.
	    if (gameState.isFinished() || cell2 == null || cell1.equals(cell2)) {
	        soundId = 8;
	    } else {
	        int row1 = cell1.parent.row;
	        if (row1 != currentRow || cell2.parent.row != currentRow || gameState.isCellEmpty(row1, cell1.slot) || !gameState.isCellEmpty(cell2.parent.row, cell2.slot)) {
	            soundId = 8;
	        } else {
	            int slot1 = cell1.slot;
	            int slot2 = cell2.slot;
	            int[][] board = gameState.board;
	            int[] row = board[gameState.currentRow];
	            if (slot1 != slot2 && slot1 >= 0 && slot1 < row.length && slot2 >= 0 && slot2 < row.length
	                    && row[slot1] != 0 && row[slot2] == 0) {
	                // The two writes run under the board array's lock, so other code synchronized
	                // on that array sees either the old or the new row.
	                synchronized (board) {
	                    int colorValue = row[slot1];
	                    row[slot1] = 0;
	                    row[slot2] = colorValue;
	                }
	            }
	        }
	    }
	    playSound(soundId);
	}

	/**
	 * Same move as handleMoveCell, but on the marks row of currentRow, with isMarkFree deciding
	 * occupancy. It only runs when isBoardReady holds and the game is won; otherwise it returns
	 * with no sound.
	 */
	public final void handleDropCell(CounterCell cell1, CounterCell cell2) {
	    if (!isBoardReady() || !gameState.isWon()) return;
	    int currentRow = gameState.currentRow;
	    int soundId = 6;
	    if (cell2 == null || cell1.equals(cell2) || cell1.parent.row != currentRow || cell2.parent.row != currentRow
	            || gameState.isMarkFree(cell1.parent.row, cell1.slot)
	            || !gameState.isMarkFree(cell2.parent.row, cell2.slot)) {
	        soundId = 8;
	    } else {
	        int slot1 = cell1.slot;
	        int slot2 = cell2.slot;
	        int[] markRow = gameState.marks[gameState.currentRow];
	        if (slot1 != slot2 && slot1 >= 0 && slot1 < markRow.length && slot2 >= 0 && slot2 < markRow.length) {
	            int markValue = markRow[slot1];
	            if (markValue != 0 && markRow[slot2] == 0) {
	                markRow[slot1] = 0;
	                markRow[slot2] = markValue;
	            }
	        }
	    }
	    playSound(soundId);
	}
	
	/**
	 * Sets gameState.busy before calling resume on the code panel under the board view lock. Once
	 * busy is set, getCellBitmap stops covering type 40 cells of an unfinished game with the
	 * overlay bitmap.
	 */
	public final void stopAnimation() {
	    gameState.busy = true;
	    BoardView boardView = this.boardView;
	    synchronized (boardView) {
	        BoardPanel panelCodigo = boardView.panelCodigo;
	        if (panelCodigo != null)
	            panelCodigo.resume();
	    }
	}
	
	/**
	 * Pause steps run in this order: drop the layer held by the touch handler, pause the three ad views,
	 * cancel the pending runnable, pause sounds, clear the selected cell, stop rendering, and
	 * finally persist the game.
	 */
	public final void onPause() {
        // The touch handler is locked while its pending target is cleaned up and the gesture
        // cancelled, so other code synchronized on the handler waits until both are done.
        BoardTouchHandler touchHandler = BoardTouchHandler.getInstance();
        synchronized (touchHandler) {
            try {
                Sprite layer = (Sprite) touchHandler.pendingTarget.get();
                // Depth 36 marks the layer as a CounterCell, and the cast relies on that. A
                // removable cell is taken off the view; any other is only put back. Exceptions
                // are ignored so that cancelGestureLocked() still runs.
                if (layer != null && layer.getDepth() == 36) {
                    CounterCell counterCell = (CounterCell) layer;
                    if (counterCell.removable) {
                        touchHandler.host.removeLayer(counterCell);
                    } else {
                        counterCell.reset();
                    }
                }
            } catch (Exception ignored) {}
            touchHandler.cancelGestureLocked();
        }
        // Ad views are paused only when an ad manager exists. The pending runnable is cancelled
        // inside the same block, so with no ad manager it is left in place.
        AdManager adManager = this.adManager;
        if (adManager != null) {
            AdLoader adLoader = adManager.loader;
            if (adLoader != null) {
                AdHolder firstHolder = adLoader.firstHolder;
                if (firstHolder != null) {
                    AdView adView = (AdView) firstHolder.adView;
                    if (adView != null) adView.pause();
                }
                AdHolder secondHolder = adLoader.secondHolder;
                if (secondHolder != null) {
                    AdView adView = (AdView) secondHolder.adView;
                    if (adView != null) adView.pause();
                }
                AdHolder thirdHolder = adLoader.thirdHolder;
                if (thirdHolder != null) {
                    AdView adView = (AdView) thirdHolder.adView;
                    if (adView != null) adView.pause();
                }
            }
            AtomicReference runnableRef = this.pendingRunnable;
            if (runnableRef.get() != null) {
                boardView.cancelTask((Runnable) runnableRef.get());
                runnableRef.set(null);
            }
        }
        // Sounds are paused only when sound is on. onResume applies the same check before
        // auto-resuming the pool.
        if (gameState.soundOn) {
            SoundManager manager = soundManager;
            if (manager != null) manager.pauseAll();
        }
        clearPendingCell();
        boardView.stopRender();
        gameState.persistGame(0);
    }

	/**
	 * Returns the stream id from the sound manager, or 0 when sound is off or there is no manager;
	 * stopSound treats 0 as nothing to stop. Like handleCommit and getCellBitmap, it is
	 * synchronized on the controller.
	 */
	public final synchronized int playSound(int soundId) {
		SoundManager manager;
		int streamId;
		if (gameState.soundOn && (manager = soundManager) != null) {
			streamId = manager.play(soundId);
		} else {
			streamId = 0;
		}
		// For sound 3 with showHints (Flash) on and no selection, a ControllerTask is also posted.
		if (gameState.showHints && soundId == 3 && !gameState.hasSelection() && gameState.showHints) {
			try {
				// The delayed handler is bound to the calling thread's looper if that thread has
				// one, otherwise to the main looper.
				if (delayedHandler == null) {
					Looper looper;
					if (Looper.myLooper() != null) {
						looper = Looper.myLooper();
						Objects.requireNonNull(looper);
					} else {
						looper = Looper.getMainLooper();
					}
					delayedHandler = new Handler(looper);
				}
				// ControllerTask receives this controller and runs later on the handler's looper,
				// not inside this call.
				ControllerTask task = new ControllerTask(this);
				delayedHandler.post(task);
			} catch (Exception ignored) {}
		}
		return streamId;
	}

	/**
	 * Removes a view from overlayLayout under the overlay's lock. A null overlay or view does
	 * nothing, and any exception from the removal is swallowed.
	 */
	public final void removeOverlayView(View view) {
		try {
			RelativeLayout overlay = this.overlayLayout;
			if (overlay != null && view != null) {
				synchronized (overlay) {
					this.overlayLayout.removeView(view);
				}
			}
		} catch (Exception ignored) {}
	}
	
	/**
	 * Mirrors onPause: resumes the sound pool when sound is on, restarts rendering, then resumes
	 * the same three ad views.
	 */
	public final void onResume() {
        if (gameState.soundOn) {
            SoundManager manager = soundManager;
            if (manager != null) {
                // currentOrPool is cast to SoundPool, as in stopSound. autoResume restarts streams
                // that the pool paused through autoPause.
                SoundPool soundPool = (SoundPool) manager.currentOrPool;
                if (soundPool != null) soundPool.autoResume();
            }
        }
        BoardView board = this.boardView;
        // Clearing the pressed layer drops any press state left from before the pause.
        board.setPressedLayer(null);
        synchronized (board) {
            // A RenderThread is created only if none exists. releaseLock, the stopped flag and the
            // running flag are all set before start is called.
            if (board.renderThread == null) {
                board.renderThread = new RenderThread(board, board.holder);
            }
            board.renderThread.releaseLock();
            board.stopped.set(false);
            board.setClickable(true);
            board.renderThread.running.set(true);
            // Calling start on a thread that has already been started throws
            // IllegalThreadStateException. It is ignored here, so an existing thread is kept with
            // its flags reset.
            try {
                board.renderThread.start();
            } catch (IllegalThreadStateException ignored) {}
        }
        AdManager adManager = this.adManager;
        if (adManager != null) {
            AdLoader adLoader = adManager.loader;
            if (adLoader != null) {
                AdHolder firstHolder = adLoader.firstHolder;
                if (firstHolder != null) {
                    AdView adView = (AdView) firstHolder.adView;
                    if (adView != null) adView.resume();
                }
                AdHolder secondHolder = adLoader.secondHolder;
                if (secondHolder != null) {
                    AdView adView = (AdView) secondHolder.adView;
                    if (adView != null) adView.resume();
                }
                AdHolder thirdHolder = adLoader.thirdHolder;
                if (thirdHolder != null) {
                    AdView adView = (AdView) thirdHolder.adView;
                    if (adView != null) adView.resume();
                }
            }
        }
    }

	/**
	 * Deselects the stored cell and empties the reference. When nothing is stored it does nothing,
	 * so it may be called repeatedly.
	 */
	public final void clearPendingCell() {
	    AtomicReference pendingToken = this.pendingCell;
	    if (pendingToken.get() != null) {
	        CounterCell cell = (CounterCell) pendingToken.get();
	        cell.setSelected(false);
	        pendingToken.set(null);
	    }
	}
	
	/**
	 * Writes the source cell's value into the target slot of secretCode. This happens only when
	 * the game is finished, the code panel is done, the slot holds 0 and candidates contains the
	 * value; success plays 6 and anything else plays 8. Example: a cell valued 4, secretCode[2] of
	 * 0 and candidates holding 4 set secretCode[2] to 4.
	 */
	public final void showHint(CounterCell cell, CounterCell cell2) {
		int soundId = 8;
		if(!gameState.isFinished() ||! boardView.getPanelCodigo().isDone())
			return;
		if(cell2==null)
			playSound(soundId);
		else {
			// The value comes through getValueOf, so the source cell's priority selects which
			// model array is read.
			int value= getValueOf(cell);
			boolean valid = gameState.isFinished()
					&& gameState.secretCode[cell2.slot]==0
					&& gameState.candidates.contains(value);	
			if(valid) {
				gameState.secretCode[cell2.slot]= value;
				soundId=6;
			}
			playSound(soundId);
		}
	}

	/**
	 * Sound 6 plays before placement is attempted. OK appears when placePeg returns true and
	 * allowZero is off.
	 */
	public final synchronized void handleCommit(CounterCell cell, CounterCell cell2) {
        if (cell2 != null && !gameState.isFinished()) {
            // row and col come from the target cell. placePeg receives the source cell's value to
            // put at that position.
            int row = cell2.parent.row;
            int col = cell2.slot;
            if (gameState.isCellEmpty(row, col)) {
                int value = getValueOf(cell);
                playSound(6);
                if (gameState.placePeg(row, col, value) && !gameState.allowZero) {
                    boardView.showOK(gameState.currentRow);
                }
            } else {
                playSound(8);
            }
        } else {
            playSound(8);
        }
    }
	
	/**
	 * A stream id of 0, which playSound returns when nothing played, is ignored, as is a missing
	 * manager or pool.
	 */
	public final void stopSound(int streamId) {
		SoundManager manager = soundManager;
		if(manager != null && streamId != 0) {
			SoundPool soundPool = (SoundPool) manager.currentOrPool;
			if (soundPool != null && streamId != 0)
				soundPool.stop(streamId);
		}
	}
	
	/**
	 * Checks the ayuda, stars and games panels in that order and stops at the first that reports
	 * done. If none did and a settings panel exists, ads are enabled, any pending screen is
	 * applied and the settings panel is driven backward. The game exits only when neither
	 * happened.
	 */
	public final void maybeShowAd() {
        // Any gesture in progress is cancelled before the panels are checked.
        BoardTouchHandler.getInstance().cancelGestureLocked();
        boolean dismissed = boardView.isAyudaDone();
        if (!dismissed) dismissed = boardView.isStarsDone();
        if (!dismissed) dismissed = boardView.isGamesDone();
        if (!dismissed) {
            GameController controller = getInstance();
            SlideToggle settings = controller.boardView.getPanelSettings();
            if (settings != null) {
                controller.enableAds();
                GameConfig screen = controller.pendingScreen.get();
                if (screen != null) {
                    new StateUpdateHandler().updateState(screen);
                }
                synchronized (settings) {
                    // A panel that is already both animating and opened is left alone. Otherwise
                    // animating is cleared, opened is set and startBackward(false) is called.
                    if (!settings.animating.get() || !settings.opened.get()) {
                        settings.animating.set(false);
                        settings.opened.set(true);
                        settings.startBackward(false);
                    }
                }
                dismissed = true;
            }
        }
        if (!dismissed) {
            new ExitTouchHandler().exitGame();
        }
    }
	
	/**
	 * Accepts only modes 0, 1 and 2 that differ from the current colorGroup, and returns true
	 * after applying one. Example: with colorGroup 1, mode 1 returns false and so does mode 3,
	 * while mode 2 stores 2, re-themes and returns true.
	 */
	public final boolean setBoardMode(int mode) {
	    if (mode == gameState.colorGroup || (mode != 0 && mode != 1 && mode != 2)) {
	        return false;
	    }
	    gameState.colorGroup = mode;
	    // Rendering is paused while the theme and board are rebuilt. resumeRender sits in finally,
	    // so a throw from applyTheme does not leave rendering paused.
	    boardView.pauseRender();
	    try {
	        colorTheme.applyTheme();
	        View background = backgroundView;
	        if (background != null) {
	            background.setBackgroundColor(colorTheme.getPrimaryColor());
	        }
	        boardView.applyTheme();
	        // Sound is switched off around updateBoardState and then restored to its earlier
	        // value, so the rebuild runs with soundOn false.
	        boolean soundWasOn = gameState.soundOn;
	        gameState.setSoundOn(false);
	        updateBoardState();
	        gameState.setSoundOn(soundWasOn);
	    } finally {
	        boardView.resumeRender();
	    }
	    return true;
	}
	
	/**
	 * Acts only in active mode: disables the score label, moves the info button from depth 99 to
	 * 91 with the normal frames, then selects and enables currentRow on the tablero.
	 */
	public final void refreshActiveRow() {
        if (gameState.isActive()) {
            BoardPanel boardPanel = boardView.getPanelCodigo();
            ScoreLabel scoreLabel = boardPanel.scoreLabel;
            if (scoreLabel != null) {
                synchronized (scoreLabel) {
                    boardPanel.scoreLabel.setEnabled(false);
                }
            }
            ImageSprite imageSprite = boardPanel.infoButton;
            // Depth works as a flag here, because resetGame and refreshPanels switch between 91
            // and 99 along with the frame set. The check prevents switching frames twice.
            if (imageSprite != null && imageSprite.getDepth() == 99) {
                Bitmap[] frames = boardPanel.frames;
                if (frames != null) {
                    imageSprite.setFrames(frames);
                }
                imageSprite.setDepth(91);
            }
            int row = gameState.currentRow;
            boardView.getPanelTablero().setSelected(row);
            boardView.getPanelTablero().setEnabled(true);
        }
    }
	
	/**
	 * Completes a turn once isRowComplete holds. It scores the row if the row has no marks yet,
	 * stores the result in selectedCol, advances currentRow, and reveals the new row before
	 * offering OK or ending play. selectedCol ends as 1 for a solved code, 0 when play stops
	 * unsolved, and -1 to continue.
	 */
	public final void advanceTurn() {
        boolean rowFilled;
        boolean solved = false;
        boolean allMarked = true;
        boolean hasMarks = false;
        // hasMarks is computed only in active mode. It becomes true when any of the first pegCount
        // marks of currentRow is non-zero.
        if (gameState.isActive()) {
            int col = 0;
            while (true) {
                if (col >= gameState.pegCount) {
                    break;
                } else if (gameState.marks[gameState.currentRow][col] != 0) {
                    hasMarks = true;
                    break;
                } else {
                    col++;
                }
            }
        }
        rowFilled = gameState.isRowComplete();
        // a row already holding marks is not scored again
        if (rowFilled && !hasMarks) {
            gameState.scoreRow(gameState.currentRow);
        }
        if (rowFilled) {
            // Inactive mode compares the row with secretCode peg by peg. A full match sets 1 and
            // records the score; a mismatch sets -1, except on the last row, where it sets 0.
            // Example: with 10 rows, a mismatch on row 9 gives 0.
            if (!gameState.isActive()) {
                int col = 0;
                while (true) {
                    if (col >= gameState.pegCount) {
                        gameState.selectedCol = 1;
                        if (gameState.recordScore()) {
                            // lastResult stores the index of the solving row when recordScore
                            // returns true. getCellBitmap and updateRecordsPanel read it.
                            gameState.lastResult = gameState.currentRow;
                        }
                        break;
                    } else if (gameState.board[gameState.currentRow][col] != gameState.secretCode[col]) {
                        int currentRow = gameState.currentRow;
                        if (currentRow < gameState.getRowCount() - 1) {
                            gameState.selectedCol = -1;
                            break;
                        } else {
                            gameState.selectedCol = 0;
                            break;
                        }
                    } else {
                        col++;
                    }
                }
            } else {
                // In active mode solved is set when the row matches secretCode peg for peg.
                // allMarked stays true only when every mark in the row is 13. A match gives 1, and
                // all-13 marks without a match give 0.
                int col = 0;
                while (true) {
                    if (col >= gameState.pegCount) {
                        solved = true;
                        break;
                    } else if (gameState.board[gameState.currentRow][col] != gameState.secretCode[col]) {
                        break;
                    } else {
                        col++;
                    }
                }
                int markCol = 0;
                while (true) {
                    if (markCol >= gameState.pegCount) {
                        break;
                    } else if (gameState.marks[gameState.currentRow][markCol] != 13) {
                        allMarked = false;
                        break;
                    } else {
                        markCol++;
                    }
                }
                if (solved || allMarked) {
                    gameState.selectedCol = solved ? 1 : 0;
                    // lastResult is set only for a solve, never for the all-13 case.
                    if (gameState.selectedCol == 1 && gameState.recordScore()) {
                        gameState.lastResult = gameState.currentRow;
                    }
                } else if (gameState.currentRow >= gameState.getRowCount() - 1) {
                    gameState.selectedCol = 0;
                } else {
                    gameState.selectedCol = -1;
                }
            }
            // The row advances, then steps back if it ran past the last row or hasSelection() now
            // returns true. Example: with 10 rows and a result of -1, row 3 becomes 4, while row 9
            // becomes 10 and drops back to 9.
            gameState.currentRow++;
            if (gameState.currentRow >= gameState.getRowCount() || gameState.hasSelection()) {
                gameState.currentRow--;
            }
        }
        if (rowFilled) {
            int row = gameState.currentRow;
            GridPanel panelTablero = boardView.getPanelTablero();
            // The new row's board cells and its pistas counter cells are unhidden. The
            // number-panel highlight then moves from the previous row to this one.
            CounterBase counterBase = panelTablero.cells[row].counter;
            for (int i = 0; i < counterBase.cells.length; i++) {
                counterBase.cells[i].setHidden(false);
            }
            CounterBase markCounter = (ScoreLabel) boardView.getPanelPistas().slots[row].counter;
            for (int i = 0; i < markCounter.cells.length; i++) {
                markCounter.cells[i].setHidden(false);
            }
            int previousRow = row - 1;
            if (previousRow >= 0) {
                boardView.getPanelNumeros().setSlotSelected(previousRow, false);
            }
            boardView.getPanelNumeros().setSlotSelected(row, true);
            playSound(10);
            if (!gameState.isActive()) {
                boardView.hideOK();
            }
            // While play continues, the row is selected and OK is shown only when zero is allowed
            // or the row is already complete, and both branches return. Otherwise the input panels
            // are disabled, animation is stopped and the selection cleared, and sound 1 plays for
            // a solve or 2 for any other result.
            if (!gameState.hasSelection()) {
                panelTablero.setSelected(row);
                if (gameState.allowZero || gameState.isRowComplete()) {
                    boardView.showOK(row);
                    return;
                }
                return;
            }
            boardView.getPanelPegs().setEnabled(false);
            panelTablero.setEnabled(false);
            stopAnimation();
            clearPendingCell();
            playSound(gameState.selectedCol != 1 ? 2 : 1);
        }
    }
	
	/**
	 * Clears one mark at the cell's row and slot. This happens only when isBoardReady holds, the
	 * game is won and the position is in bounds. Sound 7 plays only if a non-zero mark was
	 * actually removed.
	 */
	public final void clearCell(CounterCell cell) {
	    if (!isBoardReady() || !gameState.isWon()) return;
	    Mastermind gameState = this.gameState;
	    int row = cell.parent.row;
	    int[][] marks = gameState.marks;
	    if (marks == null) return;
	    int col = cell.slot;
	    if (!gameState.isInBounds(row, col)) return;
	    int[] rowMarks = marks[row];
	    if (rowMarks[col] != 0) {
	        rowMarks[col] = 0;
	        playSound(7);
	    }
	}
	
	
	/**
	 * Tears down in order: board callbacks and tasks, rendering, listener and layer lists, each
	 * panel, cached bitmaps, the touch handler singleton, then ads. The board, cache and ad steps
	 * each skip when their owner is null.
	 */
	public final void release() {
	    BoardView boardView = this.boardView;
	    if (boardView != null) {
	        CopyOnWriteArrayList pendingTasks = boardView.pendingTasks;
	        if (pendingTasks != null && !pendingTasks.isEmpty()) {
	            try {
	                // Each pending runnable is removed from the view's message queue before the
	                // list is cleared, so queued tasks are dropped. Collection exceptions are
	                // swallowed.
	                for (Runnable runnable : boardView.pendingTasks) {
	                    if (runnable != null) {
	                        boardView.removeCallbacks(runnable);
	                    }
	                }
	                boardView.pendingTasks.clear();
	            } catch (UnsupportedOperationException | ClassCastException | NullPointerException ignored) {}
	        }
	        boardView.stopRender();
	        try {
	            boardView.frameListeners.clear();
	        } catch (UnsupportedOperationException | ClassCastException | NullPointerException ignored) {}
	        try {
	            boardView.layersByOrder.clear();
	        } catch (UnsupportedOperationException | ClassCastException | NullPointerException ignored) {}
	        if (boardView.touchRouter != null) {
	            boardView.touchRouter = null;
	        }
	        PegPanel pegPanel = boardView.plantilla;
	        if (pegPanel != null) pegPanel.release();
	        GridPanel boardGrid = boardView.tablero;
	        if (boardGrid != null) boardGrid.release();
	        HintPanel pistasPanel = boardView.panelPistas;
	        if (pistasPanel != null) pistasPanel.release();
	        PegsPanel pegsPanel = boardView.panelPegs;
	        if (pegsPanel != null) pegsPanel.release();
	        BoardPanel boardPanel = boardView.panelCodigo;
	        if (boardPanel != null) boardPanel.release();
	        Sprite sprite = boardView.panelNumeros;
	        if (sprite != null) sprite.release();
	        SpriteGroup spriteGroup = boardView.panelRecords;
	        if (spriteGroup != null) spriteGroup.release();
	        MainMenuScene mainMenuScene = boardView.panelGames;
	        if (mainMenuScene != null) mainMenuScene.release();
	        RatePromptPanel ratePromptPanel = boardView.panelStars;
	        if (ratePromptPanel != null) ratePromptPanel.release();
	        SlideToggle slideToggle = boardView.panelSettings;
	        if (slideToggle != null) slideToggle.release();
	        OkPanel okPanel = boardView.panelOK;
	        if (okPanel != null) okPanel.release();
	        PistasOkPanel pistasOkPanel = boardView.panelPistasOK;
	        if (pistasOkPanel != null) pistasOkPanel.release();
	    }
	    // Bitmaps are recycled under the cache's lock, through the cache's own slot, bitmap and
	    // cache helpers.
	    TileRenderer bitmapCache = this.bitmapCache;
	    if (bitmapCache != null) {
	        synchronized (bitmapCache) {
	            bitmapCache.recycleSlot(bitmapCache.focusSlot);
	            bitmapCache.recycleSlot(bitmapCache.dragSlot);
	            bitmapCache.recycleSlot(bitmapCache.hintSlot);
	            bitmapCache.recycleSlot(bitmapCache.activeSlot);
	            bitmapCache.recycleBitmap(bitmapCache.overlayBitmap);
	            bitmapCache.recycleCache(bitmapCache.bitmapCache);
	            bitmapCache.recycleCache(bitmapCache.largeBitmapCache);
	            bitmapCache.recycleCache(bitmapCache.smallBitmapCache);
	            bitmapCache.recycleBitmap(bitmapCache.iconOne);
	            bitmapCache.recycleBitmap(bitmapCache.iconTwo);
	            bitmapCache.recycleBitmap(bitmapCache.hoverBitmap);
	            bitmapCache.recycleBitmap(bitmapCache.whiteMarkBitmap);
	            bitmapCache.recycleBitmap(bitmapCache.blackMarkBitmap);
	            TileData tileData = bitmapCache.cachedShape;
	            if (tileData != null) {
	                bitmapCache.recycleBitmap(tileData.bitmap);
	            }
	        }
	    }
	    // getInstance is called before invalidateInstance; the returned handler is not used.
	    BoardTouchHandler.getInstance();
	    BoardTouchHandler.invalidateInstance();
	    // Ad teardown cancels the pending runnable, disables the manager, deactivates the loader,
	    // destroys the three ad views and detaches the banner slot listeners. It then nulls the
	    // manager, so a later onPause or onResume skips ads.
	    if (adManager != null) {
	        AtomicReference runnableRef = this.pendingRunnable;
	        if (runnableRef.get() != null) {
	            this.boardView.cancelTask((Runnable) runnableRef.get());
	            runnableRef.set(null);
	        }
	        AdManager adManager = this.adManager;
	        adManager.enabled.set(false);
	        AdLoader adLoader = adManager.loader;
	        if (adLoader != null) {
	            adLoader.setActive(false);
	            AdHolder firstHolder = adLoader.firstHolder;
	            if (firstHolder != null) {
	                AdView adView = (AdView) firstHolder.adView;
	                if (adView != null) adView.destroy();
	            }
	            AdHolder secondHolder = adLoader.secondHolder;
	            if (secondHolder != null) {
	                AdView adView = (AdView) secondHolder.adView;
	                if (adView != null) adView.destroy();
	            }
	            AdHolder thirdHolder = adLoader.thirdHolder;
	            if (thirdHolder != null) {
	                AdView adView = (AdView) thirdHolder.adView;
	                if (adView != null) adView.destroy();
	            }
	        }
	        AdBanner adBanner = adManager.banner;
	        if (adBanner != null) {
	            try {
	                AdSlot firstSlot = adBanner.firstSlot;
	                if (firstSlot != null) {
	                    firstSlot.setListener(null);
	                }
	                AdSlot secondSlot = adBanner.secondSlot;
	                if (secondSlot != null) {
	                    secondSlot.setListener(null);
	                }
	                AdSlot thirdSlot = adBanner.thirdSlot;
	                if (thirdSlot != null) {
	                    thirdSlot.setListener(null);
	                }
	            } catch (Exception ignored) {}
	        }
	        this.adManager = null;
	    }
	}
	
	/**
	 * Chooses a cell's bitmap by type code. 57 gets hoverBitmap only on the lastResult row and is
	 * null elsewhere. 106 gets overlayBitmap unless pending, when its code value is drawn. 40 is
	 * covered while neither busy nor finished. 50 uses the large or small bitmap by selection, 107
	 * to 109 use base bitmaps, and other types use the general cache.
	 */
	public final synchronized Bitmap getCellBitmap(int row, int col, int cellType, boolean selected) {
		Bitmap cellBitmap = null;
		if(cellType == 57){
			if(row==gameState.lastResult)
				cellBitmap= bitmapCache.hoverBitmap;
		}
		else if(cellType == 106 && !gameState.isPending()){
			cellBitmap= bitmapCache.overlayBitmap;	
		}
		else {
			if(cellType == 40 && !gameState.busy && !gameState.isFinished()){ // CELDA CÓDIGO SECRETO CUBIERTO
				return bitmapCache.overlayBitmap;	
			}
			int value = getCellValue(row, col, cellType);
			if (cellType == 50) { // FICHAS DE COLOR GRANDE
				if (selected)
					cellBitmap = bitmapCache.getLargeBitmap(value);
				else
					cellBitmap = bitmapCache.getSmallBitmap(value); // FICHA DE COLOR PEQUEÑO
			}
			else if(cellType!=109 && cellType!=108 && cellType!=107)
				cellBitmap= bitmapCache.getCachedBitmap(value);
			else
				cellBitmap= bitmapCache.getBaseBitmap(value);
		}	
		return cellBitmap;
	}
	
	/**
	 * Returns defaultTypeface when fallbackToDefault is set and isFontSafeLanguage is true;
	 * otherwise it loads fontName from assets. A failed or null load also gives defaultTypeface.
	 * Example: with fallbackToDefault false, the asset is loaded whatever the language.
	 */
	public final Typeface loadTypeface(String fontName, boolean fallbackToDefault) {
	    Typeface defaultFont = defaultTypeface;
	    try {
	        Typeface customFont = defaultFont;
	        if (!fallbackToDefault || !isFontSafeLanguage()) {
	            customFont = Typeface.createFromAsset(activity.getAssets(), fontName);
	        }
	        if (customFont != null) {
	            defaultFont = customFont;
	        }
	    } catch (Exception ignored) {}
	    return defaultFont;
	}

	/**
	 * Loads one of two asset fonts, chosen by useAltFont, only when isLatinScriptLanguage returns
	 * false. Otherwise, or on any failure, it returns defaultTypeface.
	 */
	public final Typeface loadMainTypeface(boolean useAltFont) {
	    Typeface defaultFont = defaultTypeface;
	    try {
	        Typeface customFont = defaultFont;
	        if (!isLatinScriptLanguage()) {
	            String fontPath = useAltFont ? "shadow.otf" : "CabbagetownStoneStd.ttf";
	            customFont = Typeface.createFromAsset(activity.getAssets(), fontPath);
	        }
	        if (customFont != null) {
	            defaultFont = customFont;
	        }
	    } catch (Exception ignored) {}
	    return defaultFont;
	}
	
	/**
	 * Reads the model value behind a cell by type. 50 takes candidates at index row, 30 and 107
	 * the mark, 22 the board peg, 40 and 106 the secret code at col, while 108 and 109 are fixed
	 * at 12 and 13. Out-of-range positions for 22, 30, 40, 106 and 107, and unknown types, give 0.
	 */
	public final int getCellValue(int row, int col, int cellType) {
		int c = 0;
		switch(cellType) {
		case 50: //FICHAS DE COLOR GRANDE Y PEQUEÑO
			c = (Integer) gameState.candidates.get(row);
			break;
		
		case 107: //MARCAS
		case 30:	
			if (gameState.isInBounds(row, col))
				c = gameState.marks[row][col];
			break;
		case 108:
			c = 12;
			break;
		case 109:
			c = 13;
			break;
		case 22:
			if (gameState.isInBounds(row, col))
				c = gameState.board[row][col];
			break;
		case 40: //CÓDIGO SECRETO
		case 106:
			if (col >= 0 && col < gameState.pegCount) {
				try {
					c = gameState.secretCode[col];
				} catch (Exception ignored) {}
			}
			break;
		}
		return c;
	}
	

	/**
	 * The cell's priority serves as its type code, so it decides which array getCellValue reads.
	 */
	public final int getValueOf(CounterCell c) {
		return getCellValue(c.parent.row, c.slot,c.getPriority());
	}
	
	/**
	 * Reactivates the ad loader if both a manager and a loader exist. release sets the same loader
	 * inactive.
	 */
	public final void enableAds() {
	    AdManager manager = this.adManager;
	    if (manager != null) {
	        AdLoader loader = manager.loader;
	        if (loader != null) {
	            loader.setActive(true);
	        }
	    }
	}
	
	
	/**
	 * Creates the theme once; later calls keep the existing instance.
	 */
	public final void ensureColorTheme() {
		if(colorTheme==null)
			colorTheme= new ThemeColors(this);
	}
	
	
	/**
	 * Acts only in active mode. It sets the ad-holder flags, hides the OK panels, restores the
	 * info button to depth 99, zeroes board, marks and secret code, resets the row and the result,
	 * refreshes tiles, hints and numbers, and re-enables the pegs and the score label.
	 */
	public final void resetGame() {
	    if (!gameState.isActive()) return;
	    if (gameState.adHolder != null) {
	        // adHolder's fields are cast to AtomicBoolean. adView is set true, and when the game
	        // is won, adUnit and loading are set false and busy is cleared.
	        AtomicBoolean adFlag = (AtomicBoolean) gameState.adHolder.adView;
	        if (adFlag != null) adFlag.set(true);
	    }
	    if (gameState.isWon()) {
	        if (gameState.adHolder != null) {
	            ((AtomicBoolean) gameState.adHolder.adUnit).set(false);
	            gameState.busy = false;
	        }
	        if (gameState.adHolder != null) {
	            ((AtomicBoolean) gameState.adHolder.loading).set(false);
	        }
	        boardView.hidePistasOK();
	    }
	    boardView.hideOK();
	    BoardPanel boardPanel = boardView.getPanelCodigo();
	    ImageSprite imageSprite = boardPanel.infoButton;
	    if (imageSprite != null && imageSprite.getDepth() == 91) {
	        Bitmap[] frames = boardPanel.alternateFrames;
	        if (frames != null) imageSprite.setFrames(frames);
	        imageSprite.setDepth(99);
	    }
	    Mastermind gameState = this.gameState;
	    // Clearing runs under gameState's lock, so other code synchronized on it sees the arrays
	    // and row fields change together.
	    synchronized (gameState) {
	        for (int i = 0; i < gameState.getRowCount(); i++) {
	            Arrays.fill(gameState.board[i], 0);
	        }
	        for (int i = 0; i < gameState.getRowCount(); i++) {
	            Arrays.fill(gameState.marks[i], 0);
	        }
	        Arrays.fill(gameState.secretCode, 0);
	        gameState.currentRow = 0;
	        // -1 is the continue value that advanceTurn uses, so the new game starts with no
	        // result.
	        gameState.selectedCol = -1;
	        gameState.saveLocked = false;
	    }
	    // The panels are refreshed after the reset, so they read currentRow 0: only row 0 stays
	    // enabled on the tablero and unhidden in the hint panel.
	    updateBoardTiles();
	    updateHintPanel();
	    updateNumberPanel();
	    Sprite sprite = boardView.getPanelPegs();
	    clearPendingCell();
	    sprite.setEnabled(true);
	    boardPanel.enableScoreLabel();
	}
	
	/**
	 * Sets the code panel title from a string resource chosen by pegCount 3, 4, 5 or 6, with a
	 * separate one for any other count. It then adjusts the info button frames for the mode and
	 * starts or stops the code panel animation.
	 */
	public final void refreshPanels() {
	    BoardPanel boardPanel = boardView.getPanelCodigo();
	    int pegCount = gameState.pegCount;
	    boardPanel.setTitle(LabelSprite.getResourceText((pegCount == 3 ? 2131820645 : pegCount == 4 ? 2131820644 : pegCount == 5 ? 2131820646 : pegCount == 6 ? 2131820643 : 2131820584), activity));
	    boolean active = gameState.isActive();
	    ImageSprite imageSprite = boardPanel.infoButton;
	    // Active mode builds the alternate icon pair once and keeps it. Inactive mode switches the
	    // button back to the normal frames at depth 91 and recycles the alternate pair.
	    if (active) {
	        if (boardPanel.alternateFrames == null) {
	            boardPanel.alternateFrames = boardPanel.factory.createIconPair(2131230942, 2131230943, boardPanel.buttonSize);
	        }
	    } else {
	        if (imageSprite != null && imageSprite.getDepth() == 99) {
	            Bitmap[] frames = boardPanel.frames;
	            if (frames != null) imageSprite.setFrames(frames);
	            imageSprite.setDepth(91);
	        }
	        BoardPanel.recycleFrames(boardPanel.alternateFrames);
	        boardPanel.alternateFrames = null;
	    }
	    // A finished game hides OK and switches the button to the alternate frames at depth 99. In
	    // inactive mode those frames were just set to null, so only the depth changes.
	    if (gameState.isFinished()) {
	        boardView.hideOK();
	        if (imageSprite != null && imageSprite.getDepth() == 91) {
	            Bitmap[] alternateFrames = boardPanel.alternateFrames;
	            if (alternateFrames != null) imageSprite.setFrames(alternateFrames);
	            imageSprite.setDepth(99);
	        }
	        boardPanel.enableScoreLabel();
	    }
	    // The animation runs only while the game is unfinished and hasSelection() is false;
	    // otherwise stopAnimation also sets busy.
	    if (!gameState.isFinished() && !gameState.hasSelection()) {
	        BoardPanel codePanel = boardView.panelCodigo;
	        if (codePanel != null) codePanel.startAnimation();
	    } else {
	        stopAnimation();
	    }
	}
	
	 /**
	  * Rebuilds the OK panel for currentRow under the board view lock, then shows it when there is
	  * no result and the game is neither finished nor won. It also requires that either zero is
	  * allowed or the row is complete.
	  */
	 public final void updateBoardState() {
	        BoardView boardView = this.boardView;
	        int activeRow = gameState.currentRow;
	        synchronized (boardView) {
	            if (boardView.panelOK != null) {
	                boardView.clearOK();
	            }
	            boardView.createPanelOK(activeRow);
	        }
	        if (gameState.hasSelection() || gameState.isFinished() || gameState.isWon()) return;
	        if (gameState.allowZero || (!gameState.allowZero && gameState.isRowComplete())) {
	            this.boardView.showOK(gameState.currentRow);
	        }
	    }
	    /**
	     * Highlights only the slot at currentRow, under the lock of the slots array. A finished
	     * game also deselects that slot.
	     */
	    public final void updateNumberPanel() {
	        LevelSelectorScene levelSelectorScene = boardView.getPanelNumeros();
	        int activeRow = gameState.currentRow;
	        LabelSprite[] labelSpriteArr = levelSelectorScene.slots;
	        if (labelSpriteArr != null) {
	            synchronized (labelSpriteArr) {
	                for (int i = 0; i < levelSelectorScene.slots.length; i++) {
	                    LabelSprite labelSprite = levelSelectorScene.slots[i];
	                    if (labelSprite != null) {
	                        labelSprite.setHighlighted(i == activeRow);
	                    }
	                }
	            }
	        }
	        if (gameState.isFinished()) {
	            levelSelectorScene.setSlotSelected(gameState.currentRow, false);
	        }
	    }
	    /**
	     * Hides the hint counters of every row after currentRow, shows those up to it, then
	     * disables the hint panel. Example: currentRow 2 shows rows 0 to 2 and hides row 3 onward.
	     */
	    public final void updateHintPanel() {
	        HintPanel pistasPanel = boardView.getPanelPistas();
	        int activeRow = gameState.currentRow;
	        for (int row = 0; row < gameState.getRowCount(); row++) {
	            for (int peg = 0; peg < gameState.pegCount; peg++) {
	                Child child = pistasPanel.slots[row];
	                boolean hidden = row > activeRow;
	                CounterBase counterBase = (ScoreLabel) child.counter;
	                for (int i = 0; i < counterBase.cells.length; i++) {
	                    counterBase.cells[i].setHidden(hidden);
	                }
	            }
	        }
	        pistasPanel.setEnabled(false);
	    }
	    
	    /**
	     * In active mode it creates the pistas OK panel for currentRow. Once the game is won, it
	     * also hides OK, disables the row's board cells and selects that row's pista. A pending
	     * game also stops the animation. Outside active mode it only clears the pistas OK panel.
	     */
	    public final void onBoardAction() {
	        if (gameState.isActive()) {
	            boardView.createPistasOK(gameState.currentRow);
	            if (gameState.isWon()) {
	                boardView.hideOK();
	                int row = gameState.currentRow;
	                boardView.getPanelTablero().cells[row].setEnabled(false);
	                boardView.selectPista(gameState.currentRow);
	            }
	            if (gameState.isPending()) {
	                stopAnimation();
	                return;
	            }
	            return;
	        }
	        boardView.clearPistasOK();
	    }
	    
	    /**
	     * Enables only the record row equal to lastResult, and only while currentRow is 0. Every
	     * other row is disabled, and then the group itself is enabled.
	     */
	    public final void updateRecordsPanel() {
	        SpriteGroup spriteGroup = boardView.getPanelRecords();
	        for (int i = 0; i < gameState.getRowCount(); i++) {
	            boolean enabled = true;
	            Sprite sprite = spriteGroup.rows[i];
	            if (i != gameState.lastResult || gameState.currentRow != 0) {
	                enabled = false;
	            }
	            sprite.setEnabled(enabled);
	        }
	        spriteGroup.setEnabled(true);
	    }
	    /**
	     * Enables board rows up to currentRow, disables later ones, then enables the grid.
	     * Example: currentRow 0 after resetGame leaves only row 0 enabled.
	     */
	    public final void updateBoardTiles() {
	        GridPanel boardGrid = boardView.getPanelTablero();
	        int activeRow = gameState.currentRow;
	        for (int row = 0; row < gameState.getRowCount(); row++) {
	            for (int peg = 0; peg < gameState.pegCount; peg++) {
	                Sprite sprite = boardGrid.cells[row];
	                boolean enabled = true;
	                if (row > gameState.currentRow) {
	                    enabled = false;
	                }
	                sprite.setEnabled(enabled);
	            }
	        }
	        boardGrid.setEnabled(true);
	    }
	    
	    /**
	     * Type 22 is editable when its board cell is empty and 107 when its mark is free. 41 is
	     * editable when the game is not finished, or when its secret slot is 0; an index error
	     * counts as not editable. Every other type is editable.
	     */
	    public final boolean isCellEditable(int row, int col, int cellType) {
	       switch(cellType) {
	       case 22: //BLOQUE NORMAL () board
	            return gameState.isCellEmpty(row, col);	      
	       case 107: //PISTAS
	            return gameState.isMarkFree(row, col);   
	       case 41: //CÓDIGO SECRETO
	            if( gameState.isFinished()){
	            	boolean free = false;
	            	try {
	            		free = gameState.secretCode[col] == 0;
	            	}
	            	catch(Exception ignored) { }
	            	return free;
	            }
	            return true;
	       default:
	       	return true;
	       }
	    }
}
