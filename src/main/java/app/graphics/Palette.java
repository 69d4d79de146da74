/*
 * Plain holder of one theme's colours and tint paints. Every field starts at zero or null and
 * keeps whatever value was last written to it, with no checks or locking.
 */
package app.graphics;

import android.graphics.Paint;

/**
 * Colours and paints of one board theme. ThemeColors fills one Palette per theme and publishes the
 * active one through its currentTheme reference; the panels read it from there.
 */
public final class Palette {
    /**
     * Board fill, also used for panels drawn without a frame bitmap.
     */
    public int primary;
    public int secondary;
    public int tertiary;
    /**
     * Arrowheads of the framed bands and panels.
     */
    public int accent;
    /**
     * Border lines of the framed bands and panels.
     */
    public int accentLight;
    /**
     * Text and captions drawn on a frame background.
     */
    public int accentDark;
    /**
     * Inside of a frame.
     */
    public int background;
    /**
     * Tint of the slot and button bitmaps.
     */
    public Paint primaryPaint;
    /**
     * Tint of the confirm plate; null draws it untinted.
     */
    public Paint secondaryPaint;
    public Paint tertiaryPaint;
}
