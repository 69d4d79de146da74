/*
 * Stand-in for androidx.core.graphics.ColorUtils: ARGB colour arithmetic.
 */
package androidx.core.graphics;

import android.graphics.Color;

public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The colour with its alpha replaced by {@code alpha} (0-255).
     */
    public static int setAlphaComponent(final int color, final int alpha) {
        // No range check here, so an alpha of 256 wraps to 0 and -1 gives full alpha; the library
        // throws IllegalArgumentException outside 0-255.
        return (color & 0x00ffffff) | (alpha << 24);
    }

    /**
     * {@code foreground} drawn over {@code background} (source-over).
     */
    public static int compositeColors(final int foreground, final int background) {
        final float foregroundAlpha = Color.alpha(foreground) / 255f;
        final float backgroundAlpha = Color.alpha(background) / 255f;
        // The share of the background that shows through the foreground.
        final float backgroundWeight = backgroundAlpha * (1f - foregroundAlpha);
        final float alpha = foregroundAlpha + backgroundWeight;
        if (alpha == 0f) {
            return Color.TRANSPARENT;
        }
        // Float maths with rounding here, so a channel can differ by one from the library's
        // integer arithmetic, which truncates.
        return Color.argb(Math.round(alpha * 255f),
                composite(Color.red(foreground), foregroundAlpha, Color.red(background), backgroundWeight, alpha),
                composite(Color.green(foreground), foregroundAlpha, Color.green(background), backgroundWeight, alpha),
                composite(Color.blue(foreground), foregroundAlpha, Color.blue(background), backgroundWeight, alpha));
    }

    private static int composite(final int foreground, final float foregroundWeight, final int background,
            final float backgroundWeight, final float alpha) {
        return Math.round((foreground * foregroundWeight + background * backgroundWeight) / alpha);
    }

    /**
     * Each of the four channels interpolated linearly: ratio 0 gives {@code color1}, 1 gives
     * {@code color2}.
     */
    public static int blendARGB(final int color1, final int color2, final float ratio) {
        final float inverse = 1f - ratio;
        // Rounds each channel, whereas the library truncates the blended value.
        return Color.argb(Math.round(Color.alpha(color1) * inverse + Color.alpha(color2) * ratio),
                Math.round(Color.red(color1) * inverse + Color.red(color2) * ratio),
                Math.round(Color.green(color1) * inverse + Color.green(color2) * ratio),
                Math.round(Color.blue(color1) * inverse + Color.blue(color2) * ratio));
    }

    /**
     * Relative luminance of the colour's sRGB channels (alpha ignored), 0 for black to 1 for white.
     */
    public static double calculateLuminance(final int color) {
        return 0.2126 * linear(Color.red(color)) + 0.7152 * linear(Color.green(color))
                + 0.0722 * linear(Color.blue(color));
    }

    /**
     * An sRGB channel (0-255) as linear light (0-1).
     */
    private static double linear(final int channel) {
        final double value = channel / 255.0;
        return value <= 0.04045 ? value / 12.92 : Math.pow((value + 0.055) / 1.055, 2.4);
    }
}
