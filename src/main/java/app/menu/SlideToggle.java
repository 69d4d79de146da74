/*
 * Draws a two-box slide-out panel and moves the board sideways step by step to open or close it.
 * startForward or startBackward arms an animation under the object's lock. update then advances it
 * only while the games, help and stars panels are all hidden, moving the board by one clamped step
 * at a time until it reaches limit (open) or 0 (closed). The constructor divides the sprite into
 * an upper box holding a MenuPanel child and a lower box holding theme artwork. The artwork bitmap
 * is shared between loadBitmap, recycleBitmap and onDrawContent, which all lock on the bitmap
 * object.
 */
package app.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.concurrent.atomic.AtomicBoolean;

import app.board.BoardView;
import app.board.PegPanel;
import app.graphics.TileRenderer;
import app.graphics.ThemeColors;
import app.input.GameController;
import app.surface.Sprite;
import game.touch.ExitTouchHandler;
import rc4812.android.classicmastermind.R;
import ui.graphics.ViewHelper;

public final class SlideToggle extends Sprite {
	public final GameController game = GameController.getInstance();
	public final ViewHelper viewHelper = game.settingsStore;

	public final BoardView host;
	public final Paint fillPaint;
	public final Paint strokePaint;
	public final Paint thumbPaint;
	public final Paint trackPaint;
	public final Paint trackStrokePaint;
	/**
	 * Scratch values while the constructor lays out the boxes; they end up holding the lower box's
	 * right edge, top and right edge.
	 */
	public float boundLeft;
	public float boundTop;
	public float boundRight;
	public final float[] thumbRect;
	public final float[] leftArrow;
	public final float[] upArrow;
	public final float[] innerRect;
	public final float[] closeRect;
	public final float[] trackArrow;
	public final float[] trackArrowAlt;
	public final float[] bitmapBounds;
	public final float[] knobRect;
	public Bitmap artBitmap;
	public final PegPanel template;
	public final AtomicBoolean opened;
	public final AtomicBoolean animating;
	/**
	 * Signed distance for each step of the current animation: positive (travel) when opening,
	 * negative when closing, and possibly shrunk by the clamping in update.
	 */
	public float shift;
	/**
	 * Time added up since the last step; a step runs once it reaches 4, and it then resets to 0,
	 * so any remainder is dropped.
	 */
	public float elapsed;
	public final float travel;
	/**
	 * Read when a close finishes: if true the game exits through ExitTouchHandler, otherwise the
	 * host is reset.
	 */
	public boolean returnToMenu;
	/**
	 * Template x position at which the slide counts as fully open.
	 */
	public final float limit;
	public final MenuPanel shadow;
	
	/**
	 * True from the start of an animation until the first update that runs it, so the sound plays
	 * once per open or close.
	 */
	public Boolean soundPending;
	
	/**
	 * bounds is {left, top, right, bottom} in screen space; every rectangle kept here is relative
	 * to the sprite's own origin and gets getX()/getY() added when drawn.
	 */
	public SlideToggle(float[] bounds, BoardView boardView) {
		super(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
		
		host = boardView;
		setDepth(60);
		setPriority(60);
		template = host.getPlantilla();
		opened = new AtomicBoolean(false);
		animating = new AtomicBoolean(false);
		returnToMenu = false;
		// Step size scales with the layout's smaller dimension, so the slide takes about the same
		// number of steps on any screen.
		travel = game.layoutScale.minDimension() * 17.0f;
		limit = template.getFifthBounds()[0];
		game.ensureColorTheme();
		ThemeColors themeColors = game.colorTheme;
		// Frame stroke width is 4.8% of the sprite width; it is also the margin between the boxes
		// and around them.
		float strokeWidth = getWidth() * 0.048f;
		
		fillPaint = new Paint(1);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setDither(true);
		fillPaint.setColor(themeColors.getPrimaryColor());
		
		thumbPaint = new Paint(1);
		thumbPaint.setStyle(Paint.Style.FILL);
		thumbPaint.setDither(true);
		thumbPaint.setStrokeWidth(strokeWidth);
		thumbPaint.setColor((themeColors.currentTheme.get()).accent);
		
		strokePaint = new Paint(1);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setDither(true);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor((themeColors.currentTheme.get()).accentLight);
		
		trackPaint = new Paint(1);
		trackPaint.setStyle(Paint.Style.FILL);
		trackPaint.setDither(true);
		trackPaint.setStrokeWidth(strokeWidth);
		trackPaint.setColor((themeColors.currentTheme.get()).accent);
		
		trackStrokePaint = new Paint(1);
		trackStrokePaint.setStyle(Paint.Style.STROKE);
		trackStrokePaint.setDither(true);
		trackStrokePaint.setStrokeWidth(strokeWidth);
		trackStrokePaint.setColor((themeColors.currentTheme.get()).accentLight);
		
		// Three strokes are taken from the height (top margin, gap, bottom margin) and the upper
		// box gets 68% of the rest; for example width 100 and height 200 give stroke 4.8, upper
		// box y 4.8 to 131.008, lower box y 135.808 to 195.2.
		float innerWidth = getHeight() - strokeWidth * 3.0f;
		float correctedWidth = innerWidth * 0.68f;
		boundLeft = strokeWidth;
		boundTop = strokeWidth;
		boundRight = getWidth() - strokeWidth;
		float bound = boundTop;
		boundTop = bound + correctedWidth;
		
		float[] boundsA = new float[] { boundLeft, bound, boundRight, boundTop };
		
		boundTop = boundTop + strokeWidth;
		float[] boundB = new float[] { boundLeft, boundTop, boundRight, getHeight() - strokeWidth };
		thumbRect = new float[] {
				boundsA[0] + strokeWidth / 2.0f,
				boundsA[1] + strokeWidth / 2.0f,
				boundsA[2] - strokeWidth / 2.0f,
				boundsA[3] - strokeWidth / 2.0f
		};

		// Each arrow is given as a start point plus a second point on the same edge; only the
		// start and the edge length are passed on to drawArrowhead.
		leftArrow = new float[] { boundsA[2], boundsA[1], boundsA[0], boundsA[1] };
		upArrow = new float[] { boundsA[2], boundsA[1], boundsA[2], boundsA[3] };
		innerRect = new float[] {
				boundsA[0] + strokeWidth,
				boundsA[1] + strokeWidth,
				boundsA[2] - strokeWidth,
				boundsA[3] - strokeWidth
		};

		closeRect = new float[] {
				boundB[0] + strokeWidth / 2.0f,
				boundB[1] + strokeWidth / 2.0f,
				boundB[2] - strokeWidth / 2.0f,
				boundB[3] - strokeWidth / 2.0f
		};

		trackArrow = new float[] { boundB[2], boundB[1], boundB[0], boundB[1] };
		boundLeft = boundB[2];
		boundTop = boundB[1];
		boundRight = boundB[2];
		trackArrowAlt = new float[] { boundB[2], boundB[1], boundB[2], boundB[3] };
		bitmapBounds = new float[] {
				boundB[0] + strokeWidth,
				boundB[1] + strokeWidth,
				boundB[2] - strokeWidth,
				boundB[3] - strokeWidth
		};
		// Has the same values as thumbRect; getKnobBounds returns it in screen coordinates.
		knobRect = new float[] {
				boundsA[0] + strokeWidth / 2.0f,
				boundsA[1] + strokeWidth / 2.0f,
				boundsA[2] - strokeWidth / 2.0f,
				boundsA[3] - strokeWidth / 2.0f
		};
		// Loads the artwork for the stored time preference now, so the lower box has a bitmap
		// before the first draw.
		loadBitmap(game.gameState.timePref);
		// The menu child is placed over the upper box's inner area, converted to screen
		// coordinates.
		shadow = new MenuPanel(
				getX() + innerRect[0],
				getY() + innerRect[1],
				innerRect[2] - innerRect[0],
				innerRect[3] - innerRect[1],
				boardView.getPlantilla().pegSpacing);
		addChild(shadow);
		boardView.addFrameListener(this);
	}
	
	/**
	 * Does nothing if the panel is already closed or moving; otherwise it blocks board clicks,
	 * stops the host and arms a closing run. When save is true it first calls the host's three
	 * done-check methods.
	 */
	public void startBackward(boolean save) {
		synchronized(this) {
			if(opened.get() && !animating.get()) {
				host.setClickable(false);
				host.stopped.set(true);
				if(save) {
					host.isGamesDone();
					host.isAyudaDone();
					host.isStarsDone();
				}
				
				shift = travel * -1.0f;
				animating.set(true);
				elapsed = 0.0f;
				soundPending = true;
			}
		}
	}
	
	/**
	 * Returns a new array on each call, so callers may change it freely.
	 */
	public float[] getKnobBounds() {
		return new float[] {
				getX() + knobRect[0],
				getY() + knobRect[1],
				getX() + knobRect[2],
				getY() + knobRect[3]
		};
	}
	
	/**
	 * Also true while the help panel is active but not finishing; it is false only while help is
	 * both active and finishing.
	 */
	public synchronized boolean isHelpHidden() {
		return host.getPanelAyuda() == null || !(host.getPanelAyuda().active.get()
				       && host.getPanelAyuda().finishing.get());
	}
	
	public synchronized boolean isGamesHidden() {
		return host.getPanelGames() == null || !host.getPanelGames().open.get();
	}
	
	public synchronized boolean isStarsHidden() {
		return host.getPanelStars() == null || !host.getPanelStars().open.get();
	}
	
	/**
	 * Locks on the bitmap itself, the same lock onDrawContent holds while drawing, so a bitmap is
	 * never recycled halfway through a draw; the field is always left null.
	 */
	public void recycleBitmap() {
		Bitmap current = artBitmap;
		if(current != null) {
			synchronized(current) {
				if(!artBitmap.isRecycled()) {
					artBitmap.recycle();
				}
				
				artBitmap = null;
			}
		}
	}
	
	// Scales the 438x256 artwork to cover bitmapBounds, then crops it to that size.
	public void loadBitmap(int style) {
		recycleBitmap();
		TileRenderer tileRenderer = game.bitmapCache;
		float width = bitmapBounds[2] - bitmapBounds[0];
		float height = bitmapBounds[3] - bitmapBounds[1];
		float tileWidth;
		float tileHeight;
		// Wide area: the height follows from the width at the 256/438 ratio, e.g. width 438 gives
		// 256; if that is shorter than the area, the height is used and the width is derived from
		// it instead.
		if(width >= height) {
			synchronized(tileRenderer) {
				tileHeight = width * 256.0f / 438.0f;
			}
			
			if(tileHeight < height) {
				tileHeight = height;
				tileWidth = tileRenderer.scaleRatio(438.0f, 256.0f, height);
			} else {
				tileWidth = width;
			}
		} else {
			// Tall area: the width is derived from the height first, and the width wins if the
			// result would be too narrow.
			tileWidth = tileRenderer.scaleRatio(438.0f, 256.0f, height);
			if(tileWidth < width) {
				tileHeight = tileRenderer.scaleX(width);
				tileWidth = width;
			} else {
				tileHeight = height;
			}
		}
		
		int resourceID;
		// Styles 1 to 3 choose a drawable; any other value, 0 or negative included, falls back to
		// the last one.
		if(style == 1) {
			resourceID = R.drawable.pink_on;
		} else if(style == 2) {
			resourceID = R.drawable.pink_off;
		} else if(style == 3) {
			resourceID = R.drawable.bright_on;
		} else {
			resourceID = R.drawable.bright_off;
		}
		
		Bitmap bitmap = tileRenderer.loadScaledResource(tileWidth, tileHeight, resourceID);
		Bitmap result = null;
		if(bitmap != null) {
			int rw = (int)width;
			int rh = (int)height;
			Matrix matrix = new Matrix();
			try {
				// Crops from the top-left corner, not the centre, to exactly the integer area
				// size.
				result = Bitmap.createBitmap(bitmap, 0, 0, rw, rh, matrix, true);
				// The scaled source is recycled only after a usable crop exists, so the fallback
				// below can still return it.
				if(result != null && !result.isRecycled()) {
					bitmap.recycle();
				}
			} catch(Exception | OutOfMemoryError e) {
				// falls back to the uncropped bitmap below
			}
			
			// If the crop threw or gave nothing usable, the uncropped scaled bitmap is kept; if
			// loading failed, artBitmap stays null and nothing is drawn.
			if(result == null || result.isRecycled()) {
				result = bitmap;
			}
		}
		
		artBitmap = result;
	}
	
	/**
	 * Mirror of startBackward for opening: it works only while the panel is closed and idle, and
	 * arms a run with a positive shift.
	 */
	public void startForward() {
		synchronized(this) {
			if(!opened.get() && !animating.get()) {
				host.setClickable(false);
				host.stopped.set(true);
				shift = travel;
				animating.set(true);
				elapsed = 0.0f;
				soundPending = true;
			}
		}
	}
	
	@Override
	public void update(long elapsedTime) {
		synchronized(this) {
			// The animation waits, without building up time, while any of the three overlay panels
			// is showing.
			if(animating.get() && isGamesHidden() && isHelpHidden() && isStarsHidden()) {
				if(soundPending) {
					game.playSound(9);
					soundPending = false;
					
					if(game.isBoardReady()) {
						host.getPanelPistasOK().setShown(false);
					}
				}
				
				elapsed = elapsed + (float)elapsedTime;
				if(elapsed >= 4.0f) {
					elapsed = 0.0f;
					if(!opened.get()) {
						// Clamps the last step so it lands on limit; for example travel 34,
						// template x 90 and limit 100 give a step of 10.
						if(template.getX() + shift > limit) {
							shift = limit - template.getX();
						}
						
						// Completion depends on the position scaleAll returns, not on the
						// template's x.
						if(host.scaleAll(shift) >= limit) {
							animating.set(false);
							opened.set(true);
							host.stopped.set(false);
							host.setClickable(true);
							if(game.isBoardReady()) {
								host.getPanelPistasOK().onOpened();
							}
							
							host.getPanelCodigo().refreshFrames();
						}
					} else {
						// Clamps the closing step so the template stops at x 0 and does not go
						// past it.
						if(template.getX() + shift < 0.0f) {
							shift = template.getX() * -1.0f;
						}
						
						// Unlike the opening branch, this one does not set host.stopped back to
						// false or make the host clickable again.
						if(host.scaleAll(shift) <= 0.0f) {
							animating.set(false);
							opened.set(false);
							host.refreshPanels();
							if(game.isBoardReady()) {
								host.getPanelPistasOK().onClosed();
							}
							
							if(returnToMenu) {
								new ExitTouchHandler().exitGame();
							} else {
								host.reset();
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public void release() {
		// Frees the artwork and the child menu panel along with the sprite.
		super.release();
		recycleBitmap();
		if(shadow != null) {
			shadow.release();
		}
	}
	
	@Override
	public void onDrawContent(Canvas canvas) {
		float posl;
		float post;
		float posr;
		float posb;
		// A null canvas draws nothing. Paint order is the background, the upper frame and its
		// arrows, the lower frame and its arrows, then the artwork on top.
		if(canvas != null) {
			canvas.drawRect(getX(), getY(), getX() + getWidth(), getY() + getHeight(), fillPaint);
			posl = getX() + thumbRect[0];
			post = getY() + thumbRect[1];
			posr = getX() + thumbRect[2];
			posb = getY() + thumbRect[3];
			canvas.drawRect(posl, post, posr, posb, strokePaint);
			float posx = getX() + leftArrow[0];
			posb = getY() + leftArrow[1];
			posr = leftArrow[0];
			float l = leftArrow[2];
			Paint paint = thumbPaint;
			// Passes the arrow's start point in screen space and the upper box's width as the
			// length.
			ViewHelper.drawArrowhead(posx, posb, posr - l, paint, canvas, 0, 4);
			posl = getX() + upArrow[0];
			post = getY() + upArrow[1];
			posr = upArrow[1];
			posb = upArrow[3];
			paint = thumbPaint;
			// Here the length is the upper box's height, taken from the top and bottom y values of
			// upArrow.
			ViewHelper.drawArrowhead(posl, post, posb - posr, paint, canvas, 1, 7);
			posl = getX() + closeRect[0];
			post = getY() + closeRect[1];
			posr = getX() + closeRect[2];
			posb = getY() + closeRect[3];
			canvas.drawRect(posl, post, posr, posb, trackStrokePaint);
			posl = getX() + trackArrow[0];
			post = getY() + trackArrow[1];
			posr = trackArrow[0];
			posb = trackArrow[2];
			paint = trackPaint;
			ViewHelper.drawArrowhead(posl, post, posr - posb, paint, canvas, 0, 4);
			posl = getX() + trackArrowAlt[0];
			post = getY() + trackArrowAlt[1];
			posr = trackArrowAlt[1];
			posb = trackArrowAlt[3];
			paint = trackPaint;
			ViewHelper.drawArrowhead(posl, post, posb - posr, paint, canvas, 1, 7);
			// Copies the field to a local first, so a recycleBitmap call that nulls it during the
			// draw cannot cause a null dereference.
			Bitmap art = artBitmap;
			if(art != null && bitmapBounds != null) {
				// Same lock as recycleBitmap, so the bitmap is checked and drawn before it can be
				// recycled.
				synchronized(art) {
					if(!art.isRecycled()) {
						posl = getX() + bitmapBounds[0];
						post = getY() + bitmapBounds[1];
						canvas.drawBitmap(art, posl, post, null);
					}
				}
			}
		}
	}
}
