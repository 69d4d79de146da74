/*
 * Mutable holder pairing a bitmap with x/y offsets and float values.
 */
package app.graphics;

import android.graphics.Bitmap;

public final class TileData {
    public Bitmap bitmap;
    public float offsetX, offsetY;
    public float[] values;
}
