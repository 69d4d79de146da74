/*
 * LabelSprite renders one line of text in a box and is disabled at construction, so hit tests pass
 * over it. The constructor sets up a transparent background paint and a text paint, either the one
 * given or a default black sans-serif one, and clamps the text size to the box. setText shrinks
 * that paint until the text fits and places it according to gravity, but does not redraw by
 * itself. onDraw paints in bitmap coordinates and onDrawContent paints at the sprite's position on
 * the parent canvas. The static helpers fetch string resources and fall back to a default.
 */
package sprite;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.atomic.AtomicReference;

import app.surface.Sprite;

/**
 * All App text is rendered by the Labels
 * which present themselves as a Sprite.
 */
public final class LabelSprite extends Sprite {

	/**
	 * The text starts as "" and setText never stores null.
	 */
	public  final AtomicReference<String>   text                  ;

	/**
	 * The size only shrinks in setText, so a short text set after a long one keeps the smaller
	 * size.
	 */
	public        float                     textSize              ;
	public        int                  maxHeight             ;
	public  final int                  textColor             ;
	public        int                  maxWidth              ;
	public Paint backgroundPaint                                      ;
	public        float[]                   textPos               ;
	public  final Paint               textPaint                       ;
	/**
	 * The margin is fixed at 0, so maxWidth and maxHeight are the box size truncated to int.
	 */
	public  final float                     margin                     ;
	public  final int gravity                     ;

	public LabelSprite(
			float  x                          ,
			float  y                          ,
			float  w                          ,
			float  h                          ,
			Paint  tPaint                     ,
			final int gravity) {
		super (x,y,w,h)  ;
		// Being disabled makes isTouchable false, so deepestAt passes over labels.
		this.setEnabled ( false)      ;
		this.text       =
				new AtomicReference<>("")      ;
		this.backgroundPaint  = null ;
		this.margin           = 0    ;
		this.gravity = gravity      ;

		// The background is transparent. onDraw paints it over the whole bitmap, while
		// onDrawContent fills only the sprite's rectangle.
		this.backgroundPaint =
				new Paint (Paint.ANTI_ALIAS_FLAG)    ;
		this.backgroundPaint .setColor
				(Color.TRANSPARENT)              ;
		this.backgroundPaint .setStyle
				(Paint.Style.FILL)               ;
		this.backgroundPaint .setDither              (true) ;

		if (tPaint == null) {
			this.textPaint =
					new Paint ()             ;
			this.textPaint.setColor             (Color.BLACK)   ;
			this.textPaint.setTypeface           (Typeface.SANS_SERIF) ;
			this.textPaint.setTextSize              (0f)           ;
			this.textPaint.setStyle                 (Paint.Style.FILL) ;                }
		else           {
			// A paint passed in is used as is, not copied, so size and colour changes made here
			// also reach the caller's paint.
			this.textPaint = tPaint             ;                }
		this.textPaint.getAlpha ()                        ;
		this.textPaint.setAntiAlias           (true)    ;
		this.textPaint.setDither               (true)    ;
		this.textPaint.setTextAlign            (Paint.Align.LEFT);
		this.maxWidth            = (int)(this.getWidth()      - this.margin)   ;
		this.maxHeight           = (int)(this.getHeight()     - this.margin)  ;
		if     (this.maxWidth  <= 1)   {
			this.maxWidth          = (int)this.getWidth()       ;
		}
		if     (this.maxHeight <= 1)   {
			this.maxHeight         = (int)this.getHeight()      ;
		}
		// A paint size of 0, or one larger than the box, is replaced by the box's smaller side: 0
		// or 80 in a 200 by 40 box both become 40.
		this.textSize            = this.textPaint
				.getTextSize  ()  ;
		if  (this.textSize      <= 0  ||
				this.textSize       > this.maxWidth ||
				this.textSize       > this.maxHeight ) {
			this.textSize          =
					Math    .min            (
							this.maxWidth      ,
							this.maxHeight    ) ;                                        }
		this.textPaint.setTextSize    (this.textSize)   ;
		// The colour is kept so that setHighlighted can restore it.
		this.textColor = this.textPaint.getColor () ;
	}



	@SuppressWarnings  ("unused")
	public static synchronized String getResourceText(final int resourceID, AppCompatActivity activity)
	{
		return LabelSprite
				.getStringOrDefault (
						resourceID, " ", activity);
	}

	/**
	 * A null default becomes "". A missing resource, or one that resolves to an empty string,
	 * returns the fallback.
	 */
	public static synchronized String getStringOrDefault(
			final int    id               ,
			final String defaultString    , AppCompatActivity activity)                 {
		final String fallback = defaultString == null ? "" : defaultString ;
		String resourceText = fallback ;
		try           {
			resourceText    = activity.getString (id)          ;
			if      (resourceText
					.equals("")) {
				resourceText  = 								fallback                           ;  }}
		catch  (final Resources.NotFoundException ignored) {}
		return resourceText ;                        }

	/**
	 * This changes only the paint. A label drawn from its bitmap shows the change after its next
	 * redraw.
	 */
	public  final void setHighlighted(boolean s) {
		synchronized (this.textPaint)       {
			this.textPaint
					.setColor (s
							? Color.LTGRAY
							: this.textColor);
		}                                    }

	public  final void setText (
			String text) {
		this.text.set  (text == null ? "" : text) ;
		final Paint paint = this.textPaint;
		final String currentText = this.text.get();
		// The position is reset to 0,0 first, so empty text, or a failure during fitting, leaves
		// the text at the origin.
		this.textPos  =
				new float[]{0F, 0F} ;
		if   (! (currentText == null ? ""
				: currentText)  .equals("")         )  {
			try                                     {
				final Rect textBounds = new Rect ();
				boolean    inside            ;
				// The size drops by one point per pass until the text bounds fit within maxWidth
				// by maxHeight.
				do                                  {
					paint.getTextBounds
							(currentText             ,
									0                      ,
									currentText.length()     ,
									textBounds)            ;
					inside            =
							textBounds.width()  <= this.maxWidth &&
									textBounds.height() <= this.maxHeight    ;
					if (! inside         )             {
						paint.setTextSize            (this.textSize -= 1f)                 ;
					}                                              }
				while (! inside)                            ;
				// This centres the text box vertically: a height of 40, bounds height 20 and
				// bottom 4 give (40+20)/2-4 = 26.
				float baseline              = (this.getHeight() +
						textBounds  .height ()) * 0.5f -
						textBounds  .bottom          ;
				final float textWidth  =
						paint .measureText(currentText) ;
				float hpos      = 0f  ;
				float wpos      = 0f  ;
				// 0: left, 2: right, 3: centered at the bottom, otherwise centered.
				switch (this.gravity)                 {
					case 0               :
						wpos         = this.margin         ;
						hpos         = baseline                  ;
						break;
					case 2               :
						// Right alignment in a box 200 wide with text 80 wide puts x at 120.
						wpos         = (this.getWidth() -
								textWidth) - this.margin     ;
						hpos         = baseline                  ;
						break;
					case 3               :
						wpos         = (this.getWidth() -
								textWidth) * 0.5f            ;
						// The baseline is raised by the descent above the bottom edge, so a height
						// of 40 with bottom 4 gives 36.
						hpos         = (this.getHeight  () -
								textBounds.
										bottom -
								this.margin        ) ;
						break;
					default              :
						wpos = (this.getWidth() -
								textWidth) * 0.5f            ;
						hpos         = baseline                  ;
						break;
				}                                           ;
				this.textPos  =
						new float[]{wpos, hpos}     ;
			} catch                (final Exception x) {}
		}                                      }

	@Override
	public final void onDraw     (           Canvas g) {
		if   (g                      == null) return     ;
		if   (this.backgroundPaint   != null) {
			g.drawPaint (this.backgroundPaint)   ;  }
		else             {
			g.drawColor (Color.TRANSPARENT)   ;  }
		if   (this.text !=  null && this.textPos  != null &&
				this.text.get() != null          ) {
			g.drawText  (this.text.get() ,
					this.textPos [0] ,
					this.textPos [1] ,
					this.textPaint);  }                 }

	/**
	 * Unlike onDraw, this adds the sprite position because it draws on the parent's canvas.
	 */
	@Override
	public final void onDrawContent  (Canvas g){
		if    (g != null)                         {
			if (this.backgroundPaint != null)       {
				g.drawRect (
						this.getX  ()            ,
						this.getY  ()            ,
						this.getX  () +
								this.getWidth ()    ,
						this.getY  () +
								this.getHeight()    ,
						this.backgroundPaint)        ;                                       }
			if   (this.text != null && this.textPos != null &&
					this.text.get  () != null      )        {
				g.drawText (this.text.get()       ,
						this.getX  () +
								this.textPos  [0] ,
						this.getY  () +
								this.textPos  [1] ,
						this.textPaint  )       ;}}                 }
}
