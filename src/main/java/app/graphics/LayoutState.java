/*
 * Mutable cache of a bitmap, an item count, offsets, three sizes, a LayoutConfig and per-item
 * keyline points, with helpers to swap the bitmap and look up one point.
 */
package app.graphics;

import android.graphics.Bitmap;

/**
 * Container for cached layout state.
 */
public final class LayoutState {
    public Bitmap bitmap;
    public int itemCount;
    public float startOffset;
    public float endOffset;
    public float minSize;
    public float mediumSize;
    public float largeSize;
    public LayoutConfig config;
    public Coordinate[] keylinePoints;

    /**
     * A null argument leaves the current bitmap in place and recycles nothing; otherwise the new
     * bitmap is stored first and the previous one is recycled unless it already was.
     */
    public final void replaceBitmap(Bitmap bitmap) {
        Bitmap old = null;
        if (bitmap != null) {
            old = this.bitmap;
            this.bitmap = bitmap;
        }

        if (old != null && !old.isRecycled()) old.recycle();
    }

    /**
     * Clamps position into 0..itemCount-1 before indexing; for example, with itemCount 5, position
     * 9 becomes 4 and -2 becomes 0. With itemCount 0 both clamps end at index 0, so keylinePoints
     * must not be empty. Each call returns a new two-element array.
     */
    public final float[] getPointAt(int position) {
        int endIndex = itemCount - 1;

        if (position > endIndex) {
            position = endIndex;
        }

        if (position < 0) {
            position = 0;
        }

        Coordinate point = keylinePoints[position];
        return new float[]{point.x, point.y};
    }
}
