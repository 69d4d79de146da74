/*
 * Groups the paints, path and shadow colors used to draw a soft black shadow. Each instance makes
 * its own paints, with shadowPaint set to the strongest shadow color and blurPaintCopy taken from
 * the fully set-up blurPaint. The gradient stop arrays are static, so every instance shares them.
 */
package app.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowPaints {
    public final Path path = new Path();

    /**
     * Paint with {@link Color#TRANSPARENT}.
     */
    public final Paint clearPaint;

    /**
     * Paint colored with {@link #startAlpha}.
     */
    public final Paint shadowPaint;

    /**
     * Dithered fill paint.
     */
    public final Paint blurPaint;

    /**
     * Copy of {@link #blurPaint}.
     */
    public final Paint blurPaintCopy;

    /**
     * Despite their names, these three hold ARGB colors: black at alpha 68 (start), 20 (mid) and 0
     * (end).
     */
    public int midAlpha;
    public int endAlpha;
    public int startAlpha;

    public ShadowPaints() {
        this.clearPaint = new Paint();
        this.shadowPaint = new Paint();
        this.startAlpha = ColorUtils.setAlphaComponent(Color.BLACK, 68);
        this.midAlpha = ColorUtils.setAlphaComponent(Color.BLACK, 20);
        this.endAlpha = ColorUtils.setAlphaComponent(Color.BLACK, 0);
        this.shadowPaint.setColor(startAlpha);
        this.clearPaint.setColor(Color.TRANSPARENT);
        this.blurPaint = new Paint(Paint.DITHER_FLAG);
        this.blurPaint.setStyle(Paint.Style.FILL);
        // Copied after blurPaint is configured, so the copy is dithered and uses fill style too,
        // and later changes to either paint do not affect the other.
        this.blurPaintCopy = new Paint(blurPaint);
    }

    /**
     * The first two stops are both 0, which gives a hard edge at the start of a four-color
     * gradient.
     */
    public static final float[] positions4 = {0f, 0f, 0.5f, 1f};
    /**
     * Allocated as all-zero (fully transparent) and not filled by this class; because it is
     * static, a write from anywhere changes it for every instance.
     */
    public static final int[] colors4 = new int[4];

    public static final float[] positions3 = {0f, 0.5f, 1f};
    public static final int[] colors3 = new int[3];
}
