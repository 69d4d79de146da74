/*
 * Builds a rating prompt that slides in and out horizontally over the board, and animates it. The
 * constructor sizes a framed background, lays out the content once and registers the panel with
 * the BoardView for frame updates. startOpen and startClose only pick a direction and raise the
 * animation flag. update then moves offsetX one step at a time, and onDraw shifts every part by
 * offsetX, so everything moves as one. When a slide-out ends, the panel parks off-screen and asks
 * the BoardView to clear its stars. Animation state changes run under the panel's monitor, and the
 * text bitmap and shape block are also locked between drawing and release.
 */
package game.rate;

import ui.graphics.ViewHelper;

import app.sound.SoundHandler;

import app.surface.Sprite;

import sprite.ImageSprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;

import java.util.concurrent.atomic.AtomicBoolean;

import app.input.GameController;

import app.graphics.ShapeParams;
import app.graphics.TileData;
import app.graphics.TileRenderer;

import sprite.IconCaptionSprite;
import sprite.LabelSprite;

import app.board.BoardView;

public final class RatePromptPanel extends Sprite
{
	/* =========================
	 *  SINGLETON / CONFIG
	 * ========================= */
	public final GameController app = GameController.getInstance();
	public final TileRenderer assets = this.app.bitmapCache;
	public Paint paint;
	/**
	 * Distance moved per animation step: startOpen uses it as a positive speed and startClose as a
	 * negative one.
	 */
	public final float margin;
	/**
	 * Inset between the frame edge and the content, equal to twice the board template's peg
	 * spacing.
	 */
	public final float padding;
	public final BoardView callback;

	/**
	 * Gives the direction of the current slide or the resting state: false while hidden or sliding
	 * in, true while shown or sliding out.
	 */
	public final AtomicBoolean open;
	/**
	 * Set during both slides, not only closing. update moves the panel only while this is true,
	 * and startOpen and startClose refuse to start while it is.
	 */
	public final AtomicBoolean closing;

	/**
	 * Signed step size: positive while sliding in, negative while sliding out.
	 */
	public float speed;
	/**
	 * Delta time gathered since the last step; each step resets it to 0, so any surplus is
	 * dropped.
	 */
	public float elapsed;

	/* =========================
	 *  BACKGROUND / GEOMETRY
	 * ========================= */
	public Bitmap backgroundBitmap;
	public final TileData background;
	public Bitmap shadowBitmap;
	/**
	 * Horizontal offset added to every drawn part: minus the frame width when hidden, 0 when fully
	 * shown.
	 */
	public float offsetX;
	/**
	 * Used as a moving layout cursor: buildLayout advances it band by band, so after layout it
	 * holds the label's position, not the content origin.
	 */
	public float contentX;
	public float contentY;
	public float buttonSize;

	/* =========================
	 *  CONTENT: BITMAP ICONS
	 * ========================= */
	public ImageSprite topStars;
	// Text asking for a rating (Bitmap)
	public Bitmap ratingBitmap;
	/**
	 * Top-left of ratingBitmap before the slide offset is added.
	 */
	public float[] ratingBitmapPos;
	public TileData ratingBlock;
	/**
	 * Top-left of ratingBlock before the slide offset is added.
	 */
	public float[] textPos;
	// Row of five icons (below)
	public ImageSprite bottomStars;

	/* =========================
	 *  CONTENT: TEXT/SPRITES
	 * ========================= */
	// Icon and name of the game
	public IconCaptionSprite classicLabel;

	/* =========================
	 *  CTOR / LIFECYCLE
	 * ========================= */
	public RatePromptPanel(final float[] bounds, final BoardView callback)
	{
		// bounds is read as {left, top, right, bottom}.
		super(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
		synchronized( this )
		{
			this.callback = callback;
			this.setDepth(102);
			this.setPriority(102);
			this.open = new AtomicBoolean(false);
			this.closing = new AtomicBoolean(false);
			this.margin = 19f * app.layoutScale.minDimension();
			this.padding = 2 * app.boardView.getPlantilla().pegSpacing;
			// The frame covers only 80% of the sprite width; the shadow strip, 5% of the frame
			// width, is drawn just right of it.
			final float widthPanel = this.getWidth() * 0.8f;
			this.background = this.assets.createFrame(widthPanel, this.getHeight(), this.padding);
			this.backgroundBitmap = this.background.bitmap;
			this.shadowBitmap = this.assets.loadScaledResource(widthPanel * 0.05f, this.getHeight(), 2131231048);
			// rotateBitmap recycles the loaded copy once it has a rotated one, so the field must
			// be reassigned to the result.
			this.shadowBitmap = ViewHelper.rotateBitmap(this.shadowBitmap, 180);

			// Without a frame bitmap, onDraw fills a rectangle in the theme's primary colour
			// instead, so paint stays null whenever the bitmap exists.
			if( this.backgroundBitmap == null )
			{
				this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				this.paint.setStyle(Paint.Style.FILL);
				this.paint.setDither(true);
				app.ensureColorTheme();
				this.paint.setColor(app.colorTheme.currentTheme.get().primary);
			}
			// Starts the panel entirely left of x = 0: the frame spans offsetX to offsetX plus its
			// width.
			this.offsetX = 0f - this.background.offsetX;
			// The layout is built before the first redraw so every part exists when drawn;
			// registration for frame updates comes last.
			this.buildLayout();
			this.redraw();
			callback.addFrameListener(this);
		}
	}

	/**
	 * Splits the padded frame into bands from top to bottom: a buttonSize row for the top icons
	 * and the shape block, then three equal bands of (hCont - buttonSize) / 3 for the message, the
	 * star row and the label. For example, hCont 400 and buttonSize 60 give bands of about 113.3.
	 */
	public final void buildLayout()
	{
		final ViewHelper store = app.settingsStore;
		// background.values is read as the frame's {left, top, right, bottom}.
		this.contentX = this.background.values[0] + this.padding;
		this.contentY = this.background.values[1] + this.padding;
		final float contentRight = this.background.values[2] - this.padding;
		final float contentBottom = this.background.values[3] - this.padding;

		final float wCont = contentRight - this.contentX;
		final float hCont = contentBottom - this.contentY;
		this.buttonSize = 30f * app.layoutScale.minDimension();

		app.layoutScale.minDimension();

		final float s = this.buttonSize;
		final TileRenderer helper = this.assets;
		final Bitmap[] icons = helper.createIconPair(2131230845, 2131230846, s);
		// The top icons are a buttonSize square at the content's top-left corner.
		this.topStars = new ImageSprite(this.contentX, this.contentY, s, s, icons);
		this.topStars.setDepth(96);

		int idx = 0;
		final float targetH = hCont / 6f;

		// Lowers the height one by one until the width fits in half the content
		ShapeParams spec;
		do {
			spec = this.assets.panelSpec;
			// idx is post-incremented, so buildShape gets targetH - (idx - 1), the height that
			// just fitted. For example, targetH 60 with widths too wide at 60 and 59 leaves idx at
			// 3 and builds at 58.
			final float width = this.assets.scaleRatio(spec.strokeWidth, spec.alpha, targetH - idx++);
			if( width > wCont / 2f ) continue;
			this.ratingBlock = this.assets.buildShape(spec, width, targetH - (idx - 1));
			break;
		} while( true );

		// Centers the block horizontally, reading ratingBlock.offsetX as its width; it shares the
		// top row with the top icons.
		this.textPos = new float[] { this.contentX + (wCont - this.ratingBlock.offsetX) / 2f, this.contentY };
		this.contentY += this.buttonSize + this.padding / 2f;

		// The remaining height is shared by three equal bands: message, star row and label.
		final float ratingH = (hCont - this.buttonSize) / 3f;
		String text = "Did you like the game?\nRate it with 5 stars, thanks.";
		text = LabelSprite.getStringOrDefault(2131820828, text, app.activity);
		final float textSize = 15f * app.layoutScale.minDimension();
		try {
			final Typeface typeface = app.loadTypeface("shadow.otf", true);
			app.ensureColorTheme();
			final int color = app.colorTheme.currentTheme.get().accentDark;

			// The width is fixed at wCont, but the rendered height follows the text and may exceed
			// ratingH.
			this.ratingBitmap = store.renderText(text, wCont, ratingH, Gravity.CENTER, textSize, typeface, color);
		} catch( final Exception e1 ) { this.ratingBitmap = null; } finally {
			// Because this runs in finally, it also runs after a render failure. An oversized
			// render is stretched to exactly wCont by ratingH, not scaled proportionally, and
			// scaleBitmap recycles the original.
			if( this.ratingBitmap != null )
			{
				if( this.ratingBitmap.getHeight() > ratingH || this.ratingBitmap.getWidth() > wCont )
				this.ratingBitmap = store.scaleBitmap(this.ratingBitmap, wCont, ratingH);
				// Centered horizontally and aligned to the bottom of the message band.
				this.ratingBitmapPos = new float[] { this.contentX + (wCont - this.ratingBitmap.getWidth()) / 2f, this.contentY + ratingH - this.ratingBitmap.getHeight() };
			}
		}
		this.contentY += ratingH;

		// Row of five icons, horizontal or vertical as the space allows
		final TileRenderer bitmapCache = app.bitmapCache;
		final float rowScale = 0.95f;
		// For example, wCont 400 and ratingH 100 give a horizontal row, since 380 > 100. Icons are
		// min(100, 76) = 76 px, the row bitmap is 380 by 76, and the stars land at x 0, 76, 152,
		// 228 and 304.
		final boolean horizontal = rowScale * wCont > ratingH;
		float iconSize = horizontal ? Math.min(ratingH, rowScale * wCont / 5f) : Math.min(rowScale * wCont, ratingH / 5f);
		final Bitmap starRow = horizontal ? bitmapCache.createBitmap((int) (rowScale * wCont), (int) iconSize) : bitmapCache.createBitmap((int) iconSize, (int) ratingH);
		final Canvas rowCanvas = new Canvas(starRow);
		final Bitmap star = bitmapCache.loadScaledResource(iconSize, iconSize, 2131230946);
		float startX = 0;
		float startY = 0;
		for( int i = 0; i < 5; i++ ) { rowCanvas.drawBitmap(star, startX, startY, null); if( horizontal ) startX += iconSize; else startY += iconSize; }
		// The single star is recycled once copied into the row; the row bitmap itself stays with
		// bottomStars.
		bitmapCache.recycleBitmap(star);
		// The sprite gets the full band size, which can differ from the row bitmap's own size.
		this.bottomStars = new ImageSprite(this.contentX, this.contentY, wCont, ratingH, starRow);
		this.bottomStars.setDepth(129);

		// "Classic Mastermind" label
		this.contentX += (wCont - ratingH) / 2f; this.contentY += ratingH;
		String classicText = "Classic Mastermind";
		classicText = LabelSprite.getStringOrDefault(2131820584, classicText, app.activity);
		app.ensureColorTheme();
		final int color = app.colorTheme.currentTheme.get().accentDark;
		// contentX was moved right by (wCont - ratingH) / 2, which centers this ratingH square in
		// the third band.
		this.classicLabel = new IconCaptionSprite(this.contentX, this.contentY, ratingH, ratingH, 129, 2131230907, classicText, color);
	}

	/* =========================
	 *  OPEN / CLOSE
	 * ========================= */
	public final void startClose()
	{
		// Starts the slide-out only from the fully open, idle state. It plays sound 3 when a
		// handler exists and turns input off; input stays off while the panel is hidden.
		synchronized( this )
		{
			if( this.open.get() && !this.closing.get() )
			{
				final SoundHandler snackbar = app.snackbar;
				if( snackbar != null ) snackbar.play(3);
				this.speed = -1f * this.margin;
				this.closing.set(true);
				this.elapsed = 0f;
				this.setEnabled(false);
			}
		}
	}

	/**
	 * Marks the panel open and idle, then calls startClose, whose check now always passes. It
	 * returns false only when a slide-out is already running (open and closing both true); a
	 * slide-in in progress is cut short and reversed.
	 */
	public final boolean tryOpen()
	{
		synchronized( this )
		{
			if( !this.closing.get() || !this.open.get() )
			{
				this.closing.set(false);
				this.open.set(true);
				this.startClose();
				return true;
			}
			return false;
		}
	}

	/**
	 * Starts the slide-in only from the hidden, idle state; input stays off until update finishes
	 * the slide.
	 */
	public final void startOpen()
	{
		synchronized( this )
		{
			if( !this.open.get() && !this.closing.get() )
			{
				this.speed = this.margin;
				this.closing.set(true);
				this.elapsed = 0f;
				this.setEnabled(false);
			}
		}
	}

	/* =========================
	 *  UPDATE / RELEASE
	 * ========================= */
	@Override
	public final void update(final long deltaTime)
	{
		// Steps only once more than 9 units of delta time have gathered. For example, with frame
		// width 500 and margin 20, sliding in from -500 takes 24 moves to reach -20; the next step
		// sees -20 + 20 >= 0, snaps to 0 and turns input back on.
		synchronized( this )
		{
			if( this.closing.get() )
			{
				this.elapsed += deltaTime;
				if( this.elapsed > 9f )
				{
					this.elapsed = 0f;
					if( !this.open.get() )
					{
						// Snapping to 0 stops the panel overshooting when the width is not a
						// multiple of the step.
						if( this.offsetX + this.speed >= 0f )
						{
							this.offsetX = 0f;
							this.closing.set(false);
							this.open.set(true);
							this.setEnabled(true);
						}
						else this.offsetX += this.speed;
					}
					else
					if( this.offsetX + this.background.offsetX + this.speed > 0f )
					this.offsetX += this.speed;
					else
					{
						// The slide-out ends once another step would put the frame's right edge at
						// or left of 0. The panel is then parked at minus its width.
						this.closing.set(false);
						this.open.set(false);
						this.offsetX = 0f - this.background.offsetX;
						this.callback.clearStars();
					}
					this.redraw();
				}
			}
		}
	}

	@Override
	public final void release()
	{
		// The parent is released first; then each child sprite and owned bitmap is released or
		// recycled and nulled.
		super.release();
		synchronized( this )
		{
			if( this.topStars != null ) this.topStars.release();
			// The text bitmap and shape block are recycled under the same locks onDraw holds while
			// drawing them, so a draw already under way finishes first.
			if( this.ratingBitmap != null )
			synchronized( this.ratingBitmap )
			{
				if( !this.ratingBitmap.isRecycled() ) this.ratingBitmap.recycle();
				this.ratingBitmap = null;
			}
			if( this.bottomStars != null ) this.bottomStars.release();
			if( this.classicLabel != null ) this.classicLabel.release();
			if( this.backgroundBitmap != null )
			synchronized( this.backgroundBitmap )
			{
				if( !this.backgroundBitmap.isRecycled() ) this.backgroundBitmap.recycle();
				this.backgroundBitmap = null;
			}
			if( this.shadowBitmap != null )
			synchronized( this.shadowBitmap )
			{
				if( !this.shadowBitmap.isRecycled() ) this.shadowBitmap.recycle();
				this.shadowBitmap = null;
			}
			// ratingBlock is cleared only when it holds a bitmap.
			if( this.ratingBlock != null && this.ratingBlock.bitmap != null )
			synchronized( this.ratingBlock )
			{
				if( !this.ratingBlock.bitmap.isRecycled() ) this.ratingBlock.bitmap.recycle();
				this.ratingBlock = null;
			}
		}
	}

	/* =========================
	 *  DRAW
	 * ========================= */
	@Override
	public final void onDraw(final Canvas canvas)
	{
		// Draw order sets the stacking: background or fallback rectangle, shadow, then the content
		// bands. Only x is shifted; each sprite's x is reset from its stored origin every frame,
		// so it moves with the frame.
		if( canvas == null ) return;
		if( this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled() ) canvas.drawBitmap(this.backgroundBitmap, this.offsetX, 0f, null);
		else if( this.paint != null ) canvas.drawRect(this.offsetX, 0f, this.offsetX + this.background.offsetX, this.background.offsetY, this.paint);

		// The shadow sits at the frame's right edge, offsetX plus the frame width.
		if( this.shadowBitmap != null && !this.shadowBitmap.isRecycled() ) canvas.drawBitmap(this.shadowBitmap, this.offsetX + this.background.offsetX, 0f, null);

		// 1) Top icons
		if( this.topStars != null ) { this.topStars.setX(this.offsetX + this.topStars.originX); this.topStars.draw(canvas); }

		// 2) Scaled shape block
		if( this.ratingBlock != null && !this.ratingBlock.bitmap.isRecycled() && this.textPos != null )
		synchronized( this.ratingBlock )
		{ canvas.drawBitmap(this.ratingBlock.bitmap, this.offsetX + this.textPos[0], this.textPos[1], null); }

		// 3) Rating message (precomputed bitmap)
		if( this.ratingBitmap != null && !this.ratingBitmap.isRecycled() && this.ratingBitmapPos != null )
		synchronized( this.ratingBitmap )
		{ canvas.drawBitmap(this.ratingBitmap, this.offsetX + this.ratingBitmapPos[0], this.ratingBitmapPos[1], null); }

		// 4) Bottom row of icons
		if( this.bottomStars != null ) { this.bottomStars.setX(this.offsetX + this.bottomStars.originX); this.bottomStars.draw(canvas); }

		// 5) "Classic Mastermind" label
		if( this.classicLabel != null ) { this.classicLabel.setX(this.offsetX + this.classicLabel.startX); this.classicLabel.draw(canvas); }
	}
}
