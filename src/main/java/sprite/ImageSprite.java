/*
 * ImageSprite draws one of up to three frame bitmaps, each held in its own atomic reference,
 * straight onto the parent's canvas through onDrawContent. The current field points at one of
 * those references rather than at a bitmap, so setting that frame later changes what is drawn. The
 * constructor centres the current frame within the bounds and clamps the offsets at zero for
 * frames larger than the sprite. onLayout switches to the second frame, or nudges the first one
 * when there is no second. onReset returns to the first frame and the home offsets. replaceFrames
 * and release recycle bitmaps that are no longer held.
 */
package sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.surface.Sprite;

/**
 * The ImageSprite draws one of up to three
 * frame bitmaps, centered within its bounds.
 */
public final class ImageSprite extends Sprite {
	public  final AtomicReference <Bitmap>        frame0            ;
	public  final AtomicReference <Bitmap>        frame1            ;
	public  final AtomicReference <Bitmap>        frame2            ;
	/**
	 * Since this is one of the frame references itself, a set on that frame shows on the next draw
	 * without reassigning current.
	 */
	public        AtomicReference <Bitmap>        current           ;
	/**
	 * The bitmap size is read from the current frame at construction and stays 0 when there is
	 * none.
	 */
	public        float                           bitmapWidth       ;
	public        float                           bitmapHeight      ;
	@SuppressWarnings({"FieldCanBeLocal"})
	public  final float                           originX           ;
	@SuppressWarnings({"FieldCanBeLocal"})
	public  final float                           originY           ;
	public        float                           homeX             ;
	public        float                           homeY             ;
	public  final boolean                         cycling           ;
	/**
	 * These are offsets from the sprite's top-left corner at which the frame is drawn. The home
	 * values keep the constructor's results for onReset.
	 */
	public        float                           offsetX           ;
	public        float                           offsetY           ;

	public ImageSprite (
			float  x             ,
			float  y             ,
			float  w             ,
			float  h             ,
			Bitmap source  ) {
		// The single bitmap is wrapped in a three-slot array because replaceFrames reads indices 0
		// to 2.
		this (
				x, y, w, h, new Bitmap [] {
						source , null  , null  });  }
	/**
	 * A non-null array must have at least three slots, or indexing it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public ImageSprite (
			float     x             ,
			float     y             ,
			float     w             ,
			float     h             ,
			Bitmap [] source  ) {
		super (x, y, w, h)          ;
		this.originX    = x         ;
		this. originY   = y         ;
		this.cycling    = true      ;
		this. current   =
				new AtomicReference<> (null);
		this. frame0    =
				new AtomicReference<> (null);
		this. frame1    =
				new AtomicReference< > (null);
		this. frame2    =
				new AtomicReference< > (null);
		if (source  != null) {
			this.replaceFrames (
					source)     ;  }
		if (this.current.get() != null) {
			this.bitmapWidth  =
					this.current.get().getWidth ()  ;
			this.bitmapHeight =
					this.current.get().getHeight()  ;  }
		// This centres the frame. A width of 100 with a 60-wide bitmap gives 20, while a 140-wide
		// bitmap gives -20, which is clamped to 0 so the frame overhangs only the right and bottom
		// edges.
		this.offsetX = this.homeX         =
				(this. getWidth ()
						- this.bitmapWidth) * .5f    ;
		this.offsetY = this.homeY         =
				(this. getHeight()
						- this.bitmapHeight) * .5f   ;
		if (this.offsetX         < 0f){
			this.homeX          = 0f;
			this.offsetX        = 0f       ;
		}
		if (this.offsetY         < 0f) {
			this.homeY          = 0f;
			this.offsetY        = 0f          ;                   }           }

	@Override
	public final void onReset () {
		if (this.cycling               ) {
			if (this.frame0 != null      ) {
				this.current = this.frame0 ;
			}
			this.offsetX = this.homeX      ;
			this.offsetY = this.homeY      ;                      }               }

	/**
	 * Unlike replaceFrames, this does not recycle the bitmaps it replaces, and it also needs three
	 * slots.
	 */
	public final void setFrames (
			Bitmap [] newFrames) {
		if (newFrames != null) {
			this.frame0.set (newFrames[0]) ;
			this.frame1.set (newFrames[1]) ;
			this.frame2.set (newFrames[2]) ;
			if (this.frame0.get () == null &&
					this.frame1.get () != null)     {
				this.frame0.set (this.frame1.get  ());
			}
			if (this.frame1          == null &&
					this.frame0          != null)        {

				this.frame1.set (this.frame0.get  ());
			}
			if (this.frame0          != null)   {
				this.current  = this.frame0         ;
			}
			if (this.cycling == false &&
					this.frame2.get () != null &&
					this.frame2 != null)           {

				this.current = this.frame2          ;            }    }}
	/**
	 * The old bitmaps are recycled only after the new ones are installed. An old Bitmap that is
	 * also one of the new frames stays in use and is not recycled.
	 */
	public final void replaceFrames (Bitmap[] newFrames){
		if (newFrames != null) {
			// getAndSet hands back the previous bitmap in the same atomic step, so each old frame
			// is captured exactly once.
			final Bitmap oldFrame0 =
					this.frame0.getAndSet (
							newFrames[0])          ;
			final Bitmap oldFrame1 =
					this.frame1.getAndSet (
							newFrames[1])          ;
			final Bitmap oldFrame2 =
					this.frame2.getAndSet (
							newFrames[2])          ;
			// A missing first frame falls back to the second, so current still points at a
			// drawable bitmap.
			if (this.frame0          .get() == null &&
					this.frame1          .get() != null)        {
				this.frame0.set (this.frame1.get())   ;
			}
			this.current = this.frame0           ;
			if (this.cycling == false &&
					this.frame2.get  () != null)            {
				this.current = this.frame2            ;
			}
			// For example, replacing [a, c, null] with [a, b, null] recycles only c. A null old
			// frame is passed to recycleBitmap, which ignores it.
			final List <Bitmap> kept = Arrays.asList (newFrames) ;
			if (! kept.contains (oldFrame0)) ImageSprite.recycleBitmap (oldFrame0)   ;
			if (! kept.contains (oldFrame1)) ImageSprite.recycleBitmap (oldFrame1)   ;
			if (! kept.contains (oldFrame2)) ImageSprite.recycleBitmap (oldFrame2)   ;}}
	/**
	 * All three frames are recycled, including bitmaps the caller passed in, so the caller must
	 * not use them after release.
	 */
	@Override
	public final void  release () {
		super.release()                                    ;
		ImageSprite
				.recycleBitmap (this.frame0.get())     ;
		ImageSprite
				.recycleBitmap (this.frame1.get())     ;
		ImageSprite
				.recycleBitmap (this.frame2.get())   ; }
	/**
	 * Locking on the bitmap keeps two concurrent calls from both recycling it. A null bitmap is
	 * ignored.
	 */
	public static    void recycleBitmap    (
			Bitmap          bitmap)   {
		if (bitmap != null) {
			synchronized (bitmap) {
				if   (! bitmap.isRecycled()) {
					bitmap.recycle()            ;
				}                           } } }
	/**
	 * Drawing happens on the parent's canvas, so the sprite position is added to the offsets. A
	 * recycled frame is skipped.
	 */
	@Override
	public final void onDrawContent (
			Canvas g)      {
		if (g != null)    {
			final Bitmap dispose =
					this.current.get() ;
			if (dispose             != null &&
					! dispose.isRecycled()){
				g.drawBitmap        (
						dispose     ,
						this.getX  () +
								this.offsetX  ,
						this.getY ()  +
								this.offsetY  , null) ;   } }}
	@Override
	public final void onLayout () {
		if (this.cycling                         ) {
			if (this.frame1.get ()  != null        ) {
				this.current   =
						this.frame1                      ; }
			// Without a second frame, nudge the first one instead.
			if (this.frame1.get () == null &&
					this.frame0.get () != null )    {
				// The nudge is 5% of the frame's smaller side, drops to 1 px when the frame would
				// pass the right or bottom edge, and adds up on each call. A sprite at x 0 of
				// width 100 with home 20 and a 60 by 60 frame gets 3, since the right edge is
				// 0+20+3+60 = 83 and 83 ≤ 100.
				float effectOffset = Math
						.min (
								this.frame0.get().getWidth () ,
								this.frame0.get().getHeight()) *
										.05f                           ;
				final float right        =
						this.getX ()  + this.homeX    +
								effectOffset    +
								this.frame0.get().getWidth     ();
				if (! (right > this.getX()        +
								this.getWidth()))                      {
					final float bottom   = this.getY () + this.homeY    +
							effectOffset   +
							this.frame0.get().getHeight() ;
					if (bottom > this.getY() +
							this.getHeight())          {
						effectOffset      = 1f                       ;                }
				} else {
					effectOffset         = 1f                           ;
				}
				this.offsetX            += effectOffset                 ;
				this.offsetY            += effectOffset                 ;                }}}}
