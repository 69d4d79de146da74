/*
 * Sprite is the base for rectangular drawables that keep their position and size in atomic arrays
 * and their flags in atomic booleans, and may own a lazily created child list. Drawing a sprite
 * paints its cached bitmap at its x and y if it has one, and otherwise calls onDrawContent
 * straight onto the target canvas. Its children are then drawn in list order. redraw fills that
 * bitmap by clearing it and calling onDraw, and release frees it again. moveTo shifts every child
 * by the same delta, and deepestAt hit-tests children from last to first, so the child drawn on
 * top wins.
 */
package app.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Sprite is an abstract, rectangular graphic that may be backed by its
 * own bitmap and canvas. Sprites can hold nested child Sprite instances,
 * which are moved along with their parent and drawn after it.
 */
public abstract class Sprite implements Tickable {



	/**
	 * The canvas wraps the bitmap. redraw creates both lazily and release clears both; while the
	 * bitmap is non-null, draw blits it instead of calling onDrawContent.
	 */
	volatile public Canvas      canvas   ;
	volatile public Bitmap      bitmap   ;

	public final AtomicReference <Integer>                        state    ;
	/**
	 * Width is at index 0 and height at index 1. The field is not final because setSize allocates
	 * the array on its first call, from the constructor.
	 */
	public       AtomicReferenceArray <Float>                     size     ;
	/**
	 * The x value is at index 0 and y at index 1, in the coordinates of the canvas handed to draw.
	 */
	public final AtomicReferenceArray <Float>                     position ;
	/**
	 * Depth and priority both start at Integer.MIN_VALUE until they are set, and this class only
	 * stores and returns them.
	 */
	public final AtomicReference <Integer>                        depth    ;
	public final AtomicReference <Integer>                        priority ;

	/**
	 * The list stays null until the first addChild. Because it is copy-on-write, draw and moveTo
	 * can iterate it while another thread adds to it.
	 */
	volatile public CopyOnWriteArrayList <Sprite>                 children ;

	/**
	 * isTouchable needs both enabled and visible to be true, and draw also checks visible.
	 * skipDraw is read only by a parent drawing its children, so a child that skips drawing is
	 * still moved and hit-tested.
	 */
	public final    AtomicBoolean                                 enabled  ;
	public final    AtomicBoolean                              dirty    ;
	public final    AtomicBoolean                              visible  ;
	public final    AtomicBoolean                              skipDraw ;

	public Sprite (
			float x, float y,
			float w, float h) {
		super () ;

		this.position = new AtomicReferenceArray <Float> (
				new Float [] {
						x, y }) ;
		// size is still null at this point, so setSize allocates the array rather than setting its
		// entries.
		this.setSize(w, h)      ;

		this.depth    = new AtomicReference
				<Integer> (Integer.MIN_VALUE) ;
		this.priority = new AtomicReference
				<Integer> (Integer.MIN_VALUE) ;
		this.children = null ;

		this.enabled  = new AtomicBoolean (true) ;
		this.dirty    = new AtomicBoolean (false);
		this.visible  = new AtomicBoolean (true) ;
		this.skipDraw = new AtomicBoolean (false);

		this.bitmap   = null ;
		this.canvas   = null ;

		this.state =
				new AtomicReference (0) ;
	}


//	The deepest touchable descendant of the provided instance whose
//	bounds contain the given coordinates.
	public static Sprite deepestAt (
			float   x               ,
			float   y               ,
			Sprite lastTouchable   ) {
		// When no child contains the point, the sprite passed in is returned as is, even if it is
		// itself hidden or disabled. For example, with children A then B both under the point, B
		// is checked first and the search continues inside B.
		if (lastTouchable.children != null &&
				! lastTouchable.children.isEmpty ())         {
			final CopyOnWriteArrayList<Sprite> localChildren  =
					lastTouchable.children                          ;
			// A cursor starting at size() sits after the last element, so previous() walks from
			// the topmost child down.
			final ListIterator <Sprite> cursor                =
					localChildren.listIterator
							(localChildren.size())     ;
			while (cursor.hasPrevious()) {
				final Sprite child = cursor.previous ()  ;
				if (child.isTouchable (x,y)) {
					// Only the first matching child is searched further. Its lower siblings are
					// never tried, even when nothing inside it matches, because the child itself
					// is then the result.
					return Sprite.deepestAt (x, y, child);
				}                                            }
		}                                                    ;
		return lastTouchable ;                                                        }



	public void onReset() {
	}
	public void onLayout () {
	}
	@Override
	public void update (long tick) {
	}
	/**
	 * The method is synchronized so two threads cannot both create the list. addIfAbsent compares
	 * with equals, so adding the same sprite twice keeps one entry.
	 */
	public final synchronized void addChild (Sprite x){
		if (x != null) {
			if (this.children == null){
				this.children =
						new CopyOnWriteArrayList
								<Sprite> ()                      ;
			}                                                   ;
			try {
				this.children.addIfAbsent (x)                   ;
			} catch (Exception ignored) {}
		}
	}

	/**
	 * Children are only removed from the list, not released. The canvas is detached from the
	 * bitmap before the bitmap is recycled.
	 */
	public void release () {
		synchronized (this) {
			this.visible.set(false)  ;
			if (this.children != null) {
				try {
					this.children.clear()  ;  }
				catch (UnsupportedOperationException ignored) {}
			}
			if (this.canvas != null) {
				this.canvas.setBitmap (null) ;
				this.canvas = null              ;
			}
			if (this.bitmap != null) {
				if (! this.bitmap.isRecycled ()) {
					this.bitmap.recycle()          ;
				}
				this.bitmap = null              ;
			}
		}
	}
	public void onDraw (Canvas g) {
	}

	public final float getHeight () {
		return this.size.get (1) ;
	}
	public final float getWidth (){
		return this.size.get (0) ;             }
	public final int getDepth () {
		return this.depth.get () ;
	}                           ;
	public final int getPriority () {
		return this.priority.get () ;
	}
	public final float getX () {
		return this.position.get (0) ;
	}
	public final float getY () {
		return this.position.get (1) ;
	}

	public final void translateX (float x) {
		// This goes through moveTo so children shift along with the sprite.
		this.moveTo (this.getX () + x, this.getY())  ;
	}
	/**
	 * On the first call this allocates an ARGB bitmap of width by height truncated to int, so
	 * 120.7 by 40.2 gives 120 by 40. Bitmap.createBitmap throws for a zero or negative size; that
	 * exception is swallowed, the finally block then finds no bitmap, and draw keeps using
	 * onDrawContent.
	 */
	public final void redraw () {
		synchronized (this) {
			try {
				if (this.bitmap == null
						||  this.canvas == null)      {
					if (this.bitmap == null) {
						this.bitmap = Bitmap.createBitmap (
								(int) this.getWidth (),
								(int) this.getHeight(),
								Bitmap.Config.ARGB_8888) ;
					}
					if (this.canvas == null) {
						this.canvas  = new Canvas (
								this.bitmap) ;
					}
				}
			} catch (Exception ignored) {
			} finally {
				if ( this.canvas != null
						&&  this.bitmap != null) {
					try {
						// Clearing with the CLEAR mode wipes earlier contents. onDraw then works
						// in bitmap coordinates, with the sprite's top-left corner at 0,0.
						this.canvas.drawColor (
								Color.TRANSPARENT,
								PorterDuff.Mode.CLEAR);
						this.onDraw         (
								this.canvas);
					} catch (Exception ignored) {
					}                                                 }
			}                                                       }
	}
	/**
	 * All four edges are inclusive. A sprite at 10,10 of size 20 by 20 contains 30,30 but not
	 * 30.1,30.
	 */
	public final boolean contains (float x, float y) {
		synchronized (this) {
			return x >= this.getX() && x <= this.getX() + this.getWidth()
					&& y >= this.getY() && y <= this.getY() + this.getHeight();
		}
	}                                                  ;
	/**
	 * The margin widens every side by the same amount, and a negative margin shrinks the box.
	 */
	public final boolean containsWithMargin (float x, float y, float margin) {
		synchronized (this) {
			return x >= this.getX() - margin && x <= this.getX() + this.getWidth() + margin
					&& y >= this.getY() - margin && y <= this.getY() + this.getHeight() + margin;
		}
	}                                                      ;
	public final synchronized boolean isTouchable (float x, float y) {
		return (this.contains (x,y)       &&
				this.visible.get()        &&
				this.enabled.get())    ;      }

	public final void setHidden   (boolean x) {
		this.visible.set (! x)  ;
	}
	public void onDrawContent (Canvas g) {
	}
	/**
	 * onDrawContent receives the target canvas directly, so it must add getX and getY itself.
	 * Children are drawn only while the parent is visible, and later children are drawn over
	 * earlier ones.
	 */
	public final void draw (Canvas canvas) {
		if (canvas != null &&
				this.visible.get()) {
			synchronized (this) {
				if   (this.bitmap != null) {
					canvas.drawBitmap (
							this.bitmap,
							this.getX  (),
							this.getY  (), null) ;                           }
				else {
					this.onDrawContent (canvas) ;                             }
				if   (  this.children != null
						&&  ! this.children.isEmpty ()        ) {
					for (final Sprite runner : this.children) {
						if (runner != null) {
							if (! runner.skipDraw.get()) {
								runner.draw (canvas) ;   }                           }    };  }}}}

	public final void setEnabled  (boolean x) {
		this.enabled.set  (x) ;                   }

	/**
	 * The deltas are taken before the position is overwritten, and each child is moved by them,
	 * recursively. A parent going from x 10 to 25 takes a child at 40 to 55. An exception while
	 * moving children silently skips the children not yet moved.
	 */
	public final void moveTo      (
			float x, float y)            {
		synchronized (this)            {
			final float deltaX = x - this.getX ()       ;
			final float deltaY = y - this.getY ()       ;
			this.position.set (0, x) ;
			this.position.set (1, y) ;
			if (this.children != null &&  ! this.children.isEmpty()) {
				try {
					for (final Sprite runner : this.children) {
						if (runner != null)                          {
							runner.moveTo (
									runner.getX () + deltaX,
									runner.getY () + deltaY)             ;
						}                                                } }
				catch (final Exception ignored) {}
			}                                                                      }
	}

	/**
	 * Changing the size does not resize an existing bitmap; the old dimensions remain until
	 * release clears it.
	 */
	public final void setSize
			(float w, float h){
		if      (this.size == null){
			this.size = new AtomicReferenceArray <Float>
					(new Float []{w, h})           ;
		} else {
			this.size.set(0,w)               ;
			this.size.set(1,h)               ;
		}
	}
	public final void setDepth
			(int x) {
		this.depth.set    (x) ;
	}
	public final void setPriority
			(int x) {
		this.priority.set(x) ;
	}
	public final void   setX
			(float x) {
		this.moveTo     (x, this.getY()) ;
	}}
