/*
 * Draws a background, an edge strip, two buttons and an optional icon, all shifted by an offset,
 * and acts as a frame listener. The constructor sizes the frame, lays out the parts, starts with
 * the offset equal to the height and registers with the panel. restart and beginScroll set the
 * active and finishing flags and a step. update then moves the offset each tick of more than 9 ms,
 * plays sound 9 at most every 340 ms, and calls panel.clearAyuda() once the offset reaches the
 * height.
 */
package panel;

import ui.graphics.ViewHelper;

import app.surface.Sprite;

import sprite.ImageSprite;

import app.input.GameController;

import app.graphics.TileData;
import app.graphics.TileRenderer;

import app.board.BoardView;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Overlay that slides vertically over the board, shows an optional image
 * between two buttons and tells the panel once it has slid back out.
 */
public final class SlidingBanner extends Sprite {

    public final BoardView panel;

	public Bitmap background;
	public Bitmap icon;

	public ImageSprite bottomButton;

	public Paint paint;
	public float[] anchor;
	public float left;
	public float top;
	public float bottom;

	public final AtomicBoolean finishing;
	public final AtomicBoolean active;
	public final float speed;

	public Bitmap overlay;
	public final TileData bounds;

	public final float margin;
	public final TileRenderer factory;

	public ImageSprite topButton;
	public float offset;
	public float step;
	public float elapsed;
	public float iconSize;
	public long elapsedMs;
	public final GameController app;

	public int pendingId;

	/** Creates the banner overlay and configures its slide animation state. */
	public SlidingBanner(float[] coords, BoardView panel, Bitmap icon) {
		super(coords[0], coords[1], coords[2] - coords[0], coords[3] - coords[1]);
		// Starting at 340 lets the first moving step play the sound at once.
		this.elapsedMs = 340L;
		this.icon = icon;
		this.app = GameController.getInstance();
		this.factory = this.app.bitmapCache;
		synchronized(this) {
			this.panel = panel;
			this.setDepth(100);
			this.setPriority(100);
			this.active = new AtomicBoolean(false);
			this.finishing = new AtomicBoolean(false);
			// Step per tick, 19 times the minimum dimension.
			this.speed = this.app.layoutScale.minDimension() * 19.0F;
			this.margin = this.app.boardView.getPlantilla().pegSpacing * 2.0F;
			float frameHeight = this.getHeight();
			// An icon at least as tall as the sprite makes the frame the icon height plus two
			// margins, so an icon of 250 with a margin of 10 gives 270; otherwise the sprite's
			// height is used.
			if (icon != null && !(icon.getHeight() < frameHeight)) {
				frameHeight = icon.getHeight() + this.margin * 2.0F;
			} else {
				frameHeight = this.getHeight();
			}

			this.bounds = this.factory.createFrame(this.getWidth(), frameHeight, this.margin);
			this.background = this.bounds.bitmap;
			float width = this.getWidth();
			Bitmap edge = this.factory.loadScaledResource(width * 0.05F, this.getWidth(), 2131231048);
			this.overlay = ViewHelper.rotateBitmap(edge, 90.0F);
			// Without a frame bitmap, onDraw fills a rectangle with this paint in the theme's
			// accent color.
			if (this.background == null) {
				this.paint = new Paint(1);
				this.paint.setStyle(Paint.Style.FILL);
				this.paint.setDither(true);
				GameController game = this.app;
				game.ensureColorTheme();
				this.paint.setColor(game.colorTheme.currentTheme.get().accent);
			}

			// An offset equal to the height is the same resting point an exit ends at.
			this.offset = this.getHeight();
			this.layout();
			this.redraw();
			panel.addFrameListener(this);
		}
	}

	/** Resolves the banner margins and button placement from the frame bounds. */
	public final void layout() {
		float inset = this.margin;
		this.left = this.bounds.values[0] + inset;
		this.top = this.bounds.values[1] + inset;
		this.bottom = this.bounds.values[3] - inset;
		// With bounds from 0 to 300, a margin of 10 and an iconSize of 60, the buttons sit at y 10
		// and 230, and the shift of 65 narrows the icon area to 75..225.
		float size = this.iconSize = this.app.layoutScale.minDimension() * 30.0F;
		Bitmap[] frames = this.factory.createIconPair(2131230845, 2131230846, size);
		this.topButton = new ImageSprite(this.left, this.top, this.iconSize, this.iconSize, frames);
		this.topButton.setDepth(96);
		frames = this.factory.createIconPair(2131230845, 2131230846, this.iconSize);
		this.bottomButton = new ImageSprite(this.left, this.bottom - this.iconSize, this.iconSize, this.iconSize, frames);
		this.bottomButton.setDepth(96);
		float shift = this.iconSize + this.margin / 2.0F;
		this.bottom = this.bottom - shift;
		this.top = this.top + shift;
		this.anchor = new float[]{this.left, this.top};
		BoardView board = this.panel;
		// The icon area ends left of getPlantilla() by 12.75 percent of its width (0.17 times
		// 0.75).
		float right = board.getPlantilla().getX() - board.getPlantilla().getWidth() * 0.17F * 0.75F;
		this.icon = this.app.settingsStore.scaleBitmap(this.icon, right - this.left, this.bottom - this.top);
	}

	/** Starts scrolling the banner off-screen when it is currently visible. */
	public final void beginScroll() {
		synchronized(this) {
			// Starts only a banner that is active and not already moving, and disables it while it
			// moves.
			if (this.active.get() && !this.finishing.get()) {
				this.step = this.speed;
				this.finishing.set(true);
				this.elapsed = 0.0F;
				this.setEnabled(false);
			}

		}
	}

	/** Starts sliding the banner out unless that is already under way. */
	public final synchronized boolean restart() {
		// Returns false when an exit is already under way; otherwise it marks the banner active so
		// that beginScroll accepts it, and returns true.
		if (this.finishing.get() && this.active.get()) {
			return false;
		} else {
			this.finishing.set(false);
			this.active.set(true);
			this.beginScroll();
			return true;
		}
	}

	/** Advances the full slide-in and slide-out motion for the banner. */
	@Override
	public final void update(long delta) {
		synchronized(this) {
			// elapsedMs grows on every call, even when idle, and is used to space out the sounds.
			this.elapsedMs += delta;
			if (this.finishing.get()) {
				this.elapsed += (float)delta;
				if (this.elapsed > 9.0F) {
					this.elapsed = 0.0F;
					// When not active, the offset settles at exactly 0 once a step reaches or
					// passes it, and the banner is enabled.
					if (!this.active.get()) {
						float next = this.offset;
						next += this.step;
						if (next <= 0.0F) {
							this.offset = 0.0F;
							this.finishing.set(false);
							this.active.set(true);
							this.setEnabled(true);
						} else {
							this.offset += this.step;
						}
					} else {
						float next = this.offset;
						next += this.step;
						// When active, the offset grows by step until the next step would reach
						// the height; it then clamps to the height, clears both flags and calls
						// clearAyuda on the panel.
						if (next >= this.getHeight()) {
							this.finishing.set(false);
							this.active.set(false);
							this.offset = this.getHeight();
							this.panel.clearAyuda();
						} else {
							this.offset += this.step;
							if (this.elapsedMs >= 340L) {
								this.elapsedMs = 0L;
								this.app.playSound(9);
							}
						}
					}

					this.redraw();
				}
				return;
			}

		}
	}

	/** Releases all banner bitmaps and helper sprites. */
	@Override
	public final void release() {
		super.release();
		synchronized(this) {
			// Stops the sound held in pendingId before freeing resources.
			this.app.stopSound(this.pendingId);
			ImageSprite button = this.topButton;
			if (button != null) {
				button.release();
			}

			button = this.bottomButton;
			if (button != null) {
				button.release();
			}

			Bitmap bitmap = this.background;
			if (bitmap != null) {
				// Each bitmap is recycled under its own lock unless already recycled, then set to
				// null.
				synchronized(bitmap) {
					if (!this.background.isRecycled()) {
						this.background.recycle();
					}

					this.background = null;
				}
			}

			bitmap = this.overlay;
			if (bitmap != null) {
				synchronized(bitmap) {
					if (!this.overlay.isRecycled()) {
						this.overlay.recycle();
					}

					this.overlay = null;
				}
			}

			bitmap = this.icon;
			if (bitmap != null) {
				synchronized(bitmap) {
					if (!this.icon.isRecycled()) {
						this.icon.recycle();
					}

					this.icon = null;
				}
			}

		}
	}

	/** Draws the banner background and current scroll offset. */
	@Override
	public final void onDraw(Canvas canvas) {
		if (canvas != null) {
			Bitmap bitmap = this.background;
			if (bitmap != null && !bitmap.isRecycled()) {
				canvas.drawBitmap(this.background, 0.0F, this.offset, (Paint)null);
			} else {
				// Fallback when there is no background bitmap: a rectangle from (0, offset) to
				// bounds.offsetX, bounds.offsetY.
				canvas.drawRect(0.0F, this.offset, this.bounds.offsetX, this.bounds.offsetY, this.paint);
			}

			bitmap = this.overlay;
			float y;
			float height;
			if (bitmap != null && !bitmap.isRecycled()) {
				y = this.offset;
				bitmap = this.overlay;
				height = (float)bitmap.getHeight();
				// The edge strip sits just above the banner's top edge and moves with it.
				canvas.drawBitmap(bitmap, 0.0F, y - height, (Paint)null);
			}

			ImageSprite button = this.topButton;
			if (button != null) {
				// Buttons are moved to originY plus the offset on each draw.
				y = this.offset + button.originY;
				button.moveTo(button.getX(), y);
				this.topButton.draw(canvas);
			}

			button = this.bottomButton;
			if (button != null) {
				y = this.offset + button.originY;
				button.moveTo(button.getX(), y);
				this.bottomButton.draw(canvas);
			}

			bitmap = this.icon;
			if (bitmap != null && !bitmap.isRecycled()) {
				// The icon is drawn at the anchor, shifted by the offset.
				float[] position = this.anchor;
				if (position != null) {
					canvas.drawBitmap(this.icon, position[0], position[1] + this.offset, (Paint)null);
				}
			}

		}
	}
}
