/*
 * IconCaptionSprite builds a tile from an icon bitmap and a caption of up to two rows. The icon is
 * scaled to a square centred in the top three quarters of the tile. The caption's first word and
 * the rest of its words each get their own row in the bottom quarter, with the text shrunk until
 * it fits the row. The constructor works out all draw positions in the sprite's own bitmap
 * coordinates, keeps copies of them as home values and calls redraw. onLayout nudges everything by
 * half the padding and onReset restores the home values, and both redraw afterwards. release
 * recycles the icon under the same lock that onDraw holds.
 */
package sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.input.GameController;
import app.surface.Sprite;

public final class IconCaptionSprite extends Sprite {
	/**
	 * These hold an x and a baseline y in bitmap coordinates, and the home arrays keep the
	 * constructor's values for onReset. They stay null when their text is empty or fitting it
	 * threw.
	 */
	public        float[] firstLinePos       ;
	public        float[] firstLineHome      ;
	public        String  firstWord          ;
	public        float[] remainderPos       ;
	public        float[] remainderHome      ;
	public        String  remainder          ;
	public  final float   startX             ;
	public        float   iconX              ;
	public        float   iconY              ;
	public  final float   homeX              ;
	public  final float   homeY              ;
	public        float   baseline           ;
	public  final Paint  textPaint           ;
	public        Paint remainderPaint       ;
	/**
	 * The padding is 2% of the width, used as the side inset of the text and as the gap between
	 * the rows.
	 */
	public  final float padding              ;
	public        Bitmap icon                ;

	private final static String spc          = " " ;

	public IconCaptionSprite (
			float  x             ,
			float  y             ,
			float  w             ,
			float  h             ,
			int    depth         ,
			int    icnRGB        ,
			String text          ,
			int    fgRGB         ) {
		super(x,y,w,h);
		this.firstWord = "" ;
		this.remainder = "" ;
		this.setDepth (depth);
		this.startX   = x   ;
		GameController controller         =
				GameController.getInstance() ;
		// The icon side is 80% of the smaller of the width and three quarters of the height. For
		// w=200 and h=160 that is min(200,120)*0.8, which is 96.
		final float dimension             =
				Math.min
						(w,h*.75f) * .8f           ;
		this.icon     =
				controller.bitmapCache      .loadScaledResource
						(dimension, dimension, icnRGB) ;
		// This centres the icon horizontally, giving (200-96)/2 = 52 in the example, and
		// vertically within the top three quarters, giving (120-96)/2 = 12.
		this.homeX    = this.iconX =
				(w - dimension) * 0.5f      ;
		this.homeY    = this.iconY =
				(h * 0.75f - dimension) * 0.5f ;
		this.padding  = 0.02f * w          ;
		// The text width is the full width less padding on both sides. Each row gets half of the
		// bottom quarter less the padding: w=200 and h=160 give padding 4, width 192 and row
		// height (40-4)/2 = 18.
		final float pixWidth        =
				w - 2 * this.padding       ;
		float pixHeight       =
				h - (h * 0.75f)               ;
		pixHeight  = (pixHeight - this.padding) * 0.5f ;
		// Splitting on one space means that a leading space leaves firstWord empty, which skips
		// the first row. A double space leaves an empty token that is rejoined as an extra space
		// in the remainder.
		String splitString[]       =
				text.split (IconCaptionSprite.spc)    ;
		this.remainder = this.
				firstWord = "";
		if    (splitString.length > 0)      {
			this.firstWord = splitString[0] ;
			int index = 1                   ;
			while (index < splitString.length) {
				this.remainder =
						this.remainder.concat (
								splitString[index])     ;
				if ( ++index < splitString.length) {
					this.remainder =
							this.remainder
									.concat(IconCaptionSprite.spc);  }            }       }
		// The starting size is 95% of the smaller row dimension, so min(192,18)*0.95 gives 17.1 in
		// the example.
		float pointSize       =
				Math.min         (
						pixWidth, pixHeight ) * 0.95f        ;
		this.textPaint        = new Paint (Paint.ANTI_ALIAS_FLAG) ;
		this.textPaint        .setStyle (Paint.Style.FILL)        ;
		this.textPaint        .setDither (true)                   ;
		this.textPaint        .setTextAlign (Paint.Align.LEFT)    ;
		this.textPaint        .setColor (fgRGB)                   ;
		this.textPaint        .setTypeface (
				GameController.defaultTypeface) ;
		this.textPaint        .setTextSize (pointSize)            ;
		Rect  bounds           = new Rect     ()                  ;
		boolean insideBounds ;
		// The baseline starts at the top of the caption area, three quarters of the way down.
		this.baseline  = h * 0.75f                  ;
		if    (! this.firstWord.equals("")) {
			try {
				do {
					this.textPaint .getTextBounds  (
							this.firstWord            ,
							0                         ,
							this.firstWord.length()   ,
							bounds)                     ;
					insideBounds = (
							pixWidth  >= bounds.width () &&
									pixHeight >= bounds.height())    ;
					if (! insideBounds         ) {
						this.textPaint.setTextSize  (
								pointSize -= 1.0f) ;  }            }
				while (! insideBounds)               ;
				float wordWidth    =
						this.textPaint.measureText (
								this.firstWord)           ;
				this.firstLinePos  = new float [2]  ;
				// The text box is centred in the row, and subtracting bounds.bottom moves from the
				// box bottom to the baseline. For a row of 18, bounds height 12, bottom 3 and top
				// 120, this gives (18+12)/2-3+120 = 132.
				this.firstLinePos [1]  =
						(pixHeight + bounds.height())
								* 0.5f - bounds.bottom      +
								this.baseline                   ;
				this.firstLinePos [0]  =
						(w - wordWidth) * 0.5f          ;
				this.firstLineHome = this.firstLinePos.clone();               }
			// control flows onward after exception
			catch (final Exception ignored) {}
		}
		// The second row starts one row plus half the padding lower, so 120+18+2 = 140 in the
		// example.
		if   (! this.remainder.equals("")) {
			try {
				this.baseline    +=
						pixHeight + this.padding * 0.5f ;
				// The copied paint starts at the first row's final size and pointSize keeps
				// shrinking from there, so the second row is never larger than the first.
				this.remainderPaint = new Paint(this.textPaint);
				do {
					this.remainderPaint.getTextBounds  (
							this.remainder             ,
							0                          ,
							this.remainder.length()    ,
							bounds)                      ;
					insideBounds = (
							pixWidth >= bounds.width()     &&
									pixHeight >= bounds.height())     ;
					if   (! insideBounds          ) {
						this.remainderPaint.setTextSize (
								pointSize -= 1.0f) ;  }              }
				while (! insideBounds)               ;
				float wordWidth = this
						.remainderPaint.measureText
								(this.remainder)         ;
				this.remainderPos    =
						new float[2] ;
				this.remainderPos[1] = (
						pixHeight + bounds.height()     ) *
								0.5f   - bounds.bottom      +
								this.baseline                   ;
				this.remainderPos[0] = (
						w - wordWidth) * 0.5f          ;
				this.remainderHome   = this.remainderPos.clone ();  }
			catch (final Exception ignored) {}
		}
		this.redraw () ;
	}

	@Override
	public final void onReset()       {
		this.iconX = this.homeX            ;
		this.iconY = this.homeY            ;
		if (this.firstLinePos != null    ) {
			this.firstLinePos[0] = this.firstLineHome [0];
			this.firstLinePos[1] = this.firstLineHome [1] ;
		}
		if (this.remainderPos != null)    {
			this.remainderPos [0] = this.remainderHome[0]   ;
			this.remainderPos [1] = this.remainderHome[1]  ;
		}
		this.redraw() ;
	}
	/**
	 * super.release runs first to drop the sprite's own bitmap, and the icon is then recycled and
	 * cleared under its own monitor.
	 */
	@Override
	public final void release() {
		super.release()       ;
		if(this.icon != null){
			synchronized (     this.icon) {
			if (! this.icon.isRecycled()) {
				this.icon.recycle() ;
			}		this.icon = null;

			}
		}
	}

	@Override
	public final void onDraw (Canvas g) {
		// Taking a local copy means that release setting the field to null mid-draw cannot cause a
		// null dereference here.
		final Bitmap icon = this.icon ;
		if(icon                  == null) return;
		// Same lock as release, which recycles the icon under it.
		synchronized (icon             ) {
		if (icon.isRecycled())         return;
		// Colour 0 is fully transparent ARGB, so this clears the bitmap before the icon and text
		// are painted.
		g.drawColor    (0)              ;
		g.drawBitmap   (icon     ,
				this.iconX, this.iconY, null) ;
		if (! this.firstWord.equals("") && this.firstLinePos != null) {
			g.drawText (
					this.firstWord               ,
					this.firstLinePos        [0] ,
					this.firstLinePos        [1] ,
					this.textPaint)              ;
		} if (! this.remainder.equals ("") && this.remainderPos != null) {
			g.drawText (this.remainder       ,
					this.remainderPos[0] ,
					this.remainderPos[1] ,
					this.remainderPaint)   ;                                          }
	}}

	/**
	 * The shifts add up on each call, 2 px right and down for a padding of 4, until onReset
	 * restores the home values.
	 */
	@Override
	public final void onLayout() {
		this.iconX  += this.padding * 0.5f ;
		this.iconY  += this.padding * 0.5f ;
		if (this.firstLinePos != null) {
			this.firstLinePos[0] += this.padding * 0.5f ;
			this.firstLinePos[1] += this.padding * 0.5f ;}
		if (this.remainderPos != null) {
			this.remainderPos[0] += this.padding * 0.5f ;
			this.remainderPos[1] += this.padding * 0.5f ;}
		this.redraw () ;
	}
}
