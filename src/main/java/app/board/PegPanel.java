package app.board;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.input.GameController;
import app.surface.Sprite;
import rc4812.android.classicmastermind.R;

/**
 * Fixed-size sprite that paints a filled panel, an optional bitmap hanging off its left edge and a
 * tinted icon. The column bounds stay null until updateLayout runs.
 */
public final class PegPanel extends Sprite {

    public final float paddingX;
    public final float paddingY;
    public final Paint fillPaint;
    public final GameController game;
    public Bitmap leftBitmap;
    /** Position of the icon bitmap, centered horizontally in the title region. */
    public float[] iconOffset;

    public float[] secondBounds;

    public float pegSpacing;

    public PegPanel(float pegSizeX, float pegSizeY) {
        super(0, 0, pegSizeX, pegSizeY);
        paddingY = 0;
		paddingX = 0;
        
        this.setEnabled(false);
        this.setDepth(21);
        this.setPriority(21);

        game = GameController.getInstance();
        // scale reads the panel width, so this has to follow super. pegSize is final and set only
        // here, while updateLayout recomputes pegSpacing.
        pegSize = pegSpacing = scale(60);
        
        final float size = pegSize * 3;
        // The icon is requested at 90% of the panel width and three peg sizes tall.
        iconBitmap = game.bitmapCache.tintBitmap(game.bitmapCache.loadScaledResource(getWidth() * 0.9f, size, R.drawable.icon));
        
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setDither(true);
		
        // colorTheme is read on the next line, so the theme has to exist first.
        game.ensureColorTheme();
        fillPaint.setColor(game.colorTheme.getPrimaryColor());
    }

	/**
	 * Scales a dimension given in units of 1/7100 of the panel width,
	 * truncated to two decimals.
	 * 
	 * @param dimension the dimension to scale
	 * @return the scaled dimension
	 */
	public final float scale(final float dimension) {
		// Example: with a width of 1000, scale(60) is 8.450704..., which truncates to 8.45. A
		// width of 7100 returns the dimension unchanged.
		return (int)((getWidth() * (dimension / 7100.0f)) * 100) / 100.0f;
	}
	
    /**
     * Recycles the icon and left bitmaps.
     */
    @Override
	public final void release() {
    	super.release();

    	if (iconBitmap != null) {
    		// Locking the bitmap matches the lock in onDrawContent, so recycling can't overlap
    		// that draw call.
    		synchronized (iconBitmap) {
    			if (!iconBitmap.isRecycled()) {
    				iconBitmap.recycle();
    			}
    			iconBitmap = null;
			}
    	}
    	
		recycleLeftBitmap();
    }
    
	/**
     * This method is called to redraw this panel.
     * 
     * @param canvas the {@link Canvas} object used to paint
     */
    @Override
    public final void onDrawContent(final Canvas canvas) {
    	if (canvas == null) {
    		return;
    	}
    	
    	/*
    	 * Draw the background.
    	 */
    	canvas.drawRect(
                        getX(), 
                        getY(), 
                        getX() + getWidth(), 
                        getY() + getHeight(),
                        fillPaint);
    	
        /*
         * Draw the left bitmap just outside the panel's left edge.
         */
        final Bitmap left = leftBitmap;
        if (left != null) {
            // Top-aligned with the panel and drawn entirely to the left of getX(), under the lock
            // that recycleLeftBitmap takes.
            synchronized (left) {
                if (!left.isRecycled()) {
                    canvas.drawBitmap(left,
                                      getX() - left.getWidth(),
                                      getY(),
                                      null);
                }
            }
        }

    	/*
         * Draw the icon at its cached offset in the title region.
    	 */
        final Bitmap icon = iconBitmap;
        if (icon != null && iconOffset != null) {
            // Skipped until updateLayout has cached iconOffset. Checked under the lock that
            // release takes.
            synchronized (icon) {
            	if (!icon.isRecycled()) canvas.drawBitmap(
                                  icon,
                                  getX() + iconOffset[0],
                                  getY() + iconOffset[1],
                                  null);
			}
        }
}

    /**
     * Icon bitmap drawn in the title region.
     */
    public Bitmap iconBitmap;

    public float[] firstBounds;
    public float[] thirdBounds;
    public float[] fourthBounds;
    public float[] fifthBounds;

	public final float pegSize;

	public float[] headerBounds, titleBounds;

    public final void setPanelColor(final int color) {
    	// Shares the lock with updateLayout, so the icon offset is never computed during the
    	// bitmap swap.
    	synchronized (this) {
			if (fillPaint != null) {
				synchronized (fillPaint) {
					fillPaint.setColor(color);
				}
			}
			
			/*
			 * Reload the icon bitmap.
			 */
	    	final float size = pegSize * 3;
	        // Same width and height arguments as the constructor. The old icon is recycled first.
	        game.bitmapCache.recycleBitmap(iconBitmap);
	        iconBitmap = game.bitmapCache.tintBitmap(game.bitmapCache.loadScaledResource(getWidth() * 0.9f, size, R.drawable.icon));
		}
    }
    
	/**
	 * paddingX and paddingY are fixed at 0, so the values match fifthBounds. Each call returns a
	 * new array and leaves the stored one untouched. Needs updateLayout to have run first.
	 */
	public final float[] getFifthBounds() {
		return new float[] {fifthBounds[0] + paddingX, fifthBounds[1] + paddingY, fifthBounds[2] + paddingX, fifthBounds[3] + paddingY};
	}

	/**
	 * Same copy rule as getFifthBounds.
	 */
	public final float[] getThirdBounds() {
		return new float[] {thirdBounds[0] + paddingX, thirdBounds[1] + paddingY, thirdBounds[2] + paddingX, thirdBounds[3] + paddingY};
	}

	/**
	 * Same copy rule as getFifthBounds.
	 */
	public final float[] getFourthBounds() {
		return new float[] {fourthBounds[0] + paddingX, fourthBounds[1] + paddingY, fourthBounds[2] + paddingX, fourthBounds[3] + paddingY};
	}

    /**
     * Computes the header, title and column bounds from the panel size.
     */
    public final void updateLayout() {
    	synchronized (this) {
	    	final int pegCount = game.gameState.pegCount;
	        // Peg counts 3 and 4 use narrower third and fourth columns.
	        final boolean isTiny = (pegCount == 4);
	        final boolean isGuest = (pegCount == 3);

            pegSpacing = scale(60);

            // Columns run left to right: first is secondSize wide, second is firstSize wide, then
            // third, fourth and fifth, each preceded by a pegSpacing gap.
            final float firstSize = scale(423);
            final float secondSize = scale(320);

            final float firstStepSize, thirdStepSize;
            if (isTiny || isGuest) {
                firstStepSize = scale(2065);
                thirdStepSize = scale(2969);
            }
            else {
                firstStepSize = scale(2128);
                thirdStepSize = scale(3032);
            }

            // Width left over for the last column.
            final float lastSize = getWidth() - scale(60) * 2 - pegSpacing * 3
                    - firstSize - firstStepSize - thirdStepSize - secondSize;
            
			// The header takes a ninth of the height left after five scale(60) units. The title
			// band below it is three units tall.
			final float headerHeight = (getHeight() - 2 * scale(60) - 3 * scale(60)) / 9.0f;
			float[] bounds = new float[] {
	        		scale(60), scale(60), getWidth() - scale(60), headerHeight};
	    	headerBounds = bounds;

	    	final float titleStart = headerHeight + 3 * scale(60), titleEnd = headerHeight;
			bounds = new float[] {
					scale(60), titleEnd, getWidth() - scale(60), titleStart};
	    	titleBounds = bounds;

	    	final float end1 = getHeight() - scale(60), start1 = titleStart;
			bounds = new float[] {
						scale(60), start1,
						scale(60) + secondSize, end1};
	    	firstBounds = bounds;

	        bounds = new float[] {
			        	scale(60) + secondSize, start1,
			        	scale(60) + secondSize + firstSize, end1};
	    	secondBounds = bounds;

	        bounds = new float[] {
	    			scale(60) + secondSize + firstSize + pegSpacing, start1,
	    			scale(60) + secondSize + firstSize + pegSpacing + firstStepSize, end1};
	    	thirdBounds = bounds;

	        bounds = new float[] {
	    			scale(60) + secondSize + firstSize + pegSpacing + firstStepSize + pegSpacing, start1,
	    			scale(60) + secondSize + firstSize + pegSpacing + firstStepSize + pegSpacing + thirdStepSize, end1};
	    	fourthBounds = bounds;

	    	// The fifth column always ends one margin short of the width. Example at width 7100,
	    	// where scale returns its argument: lastSize is 7100 - 120 - 180 - 423 - 2128 - 3032 -
	    	// 320 = 897, or 1023 with 3 or 4 pegs.
	    	final float fifthStart = scale(60) + secondSize + firstSize + pegSpacing + firstStepSize + pegSpacing
	    			+ thirdStepSize + pegSpacing;
	        bounds = new float[] {
	    			fifthStart, start1,
	    			lastSize + fifthStart, end1};
	    	fifthBounds = bounds;

	        /*
	         * Cache the offset where the icon should be drawn within titleBounds.
	         */
	        final Bitmap icon = iconBitmap;
	        // With no icon loaded, the previous iconOffset stays in place.
	        if (icon != null) {
	            final float titleWidth = titleBounds[2] - titleBounds[0];
	            final float titleHeight = titleBounds[3] - titleBounds[1];
	            final float iconX = (titleWidth - icon.getWidth()) / 2f + titleBounds[0];
	            final float iconY = (titleHeight - icon.getHeight()) / 2f + titleBounds[1];
	            iconOffset = new float[] {iconX, iconY};
	        }
    	}
    }

    /**
     * Recycles the left bitmap and clears the reference.
     */
    public final void recycleLeftBitmap() {
        if (leftBitmap != null) {
            synchronized (leftBitmap) {
                if (!leftBitmap.isRecycled()) {
                    leftBitmap.recycle();
                }
                // Cleared so later draws skip it.
                leftBitmap = null;
            }
        }
    }

}
