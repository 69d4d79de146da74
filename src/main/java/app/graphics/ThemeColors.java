/*
 * Builds three fixed color palettes and keeps one of them selected as the current theme. Each
 * palette has seven colors and up to three tinted paints. The constructor fills all three, then
 * calls applyTheme, which reads the controller's game state color group and stores the matching
 * palette in an atomic reference. getPrimaryColor reads through that reference. Calling applyTheme
 * again after the color group changes switches the theme. The static tintFilter builds the color
 * filter that TintedPaint applies for each paint type.
 */
package app.graphics;

import app.input.GameController;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import java.util.concurrent.atomic.AtomicReference;

public final class ThemeColors {

    public static final int PALE_BLUE = Color.rgb(202,225,255);

    static {
        Color.rgb(0, 106, 180);
    }

    public static final int ORANGE = Color.rgb(255,150,32);

    public static final int DARK_RED  = Color.rgb(174,0,0);
    public static final int BLUE      = Color.rgb(0,66,211);
    public static final int GRAY      = Color.rgb(113,113,113);
    public static final int RED       = Color.rgb(255,0,8);
    public static final int GREEN     = Color.rgb(0,181,45);
    public static final int YELLOW    = Color.rgb(254,254,0);
    public static final int PINK      = Color.rgb(230,71,249);
    public static final int SKY_BLUE  = Color.rgb(79,195,247);
    public static final int PURPLE    = Color.rgb(132,48,180);
    
    /**
     * Must be non-null, with a non-null gameState, when the constructor runs, because the
     * constructor ends by calling applyTheme.
     */
    public final GameController controller;
    public final Palette DARK;
    
    public final Palette LIGHT;
    public final Palette CLASSIC;
    /**
     * Set by applyTheme. The AtomicReference makes a switch made on one thread visible to readers
     * on other threads.
     */
    public final AtomicReference<Palette> currentTheme;
    
    public ThemeColors(final GameController controller) {
        this.controller = controller;

        // Every palette is filled in before applyTheme runs at the end, so currentTheme is never
        // empty once construction returns.
        this.CLASSIC = new Palette();
        this.CLASSIC.primary = Color.rgb(163,63,32);
        this.CLASSIC.secondary = Color.rgb(181,71,38);
        this.CLASSIC.tertiary = Color.rgb(145,44,19);
        this.CLASSIC.accent = Color.rgb(198,113,45); // orange
        this.CLASSIC.accentLight = Color.rgb(255,163,65);
        this.CLASSIC.accentDark = Color.rgb(157,88,35);
        this.CLASSIC.background = Color.rgb(242,221,205);
        this.CLASSIC.primaryPaint = new TintedPaint(this, 3);
        // CLASSIC is the only palette without a secondary paint, so code that reads secondaryPaint
        // from the current palette gets null while CLASSIC is selected.
        this.CLASSIC.secondaryPaint = null;
        this.CLASSIC.tertiaryPaint = new TintedPaint(this, 4);

        this.DARK = new Palette();
        this.DARK.primary = Color.DKGRAY;
        this.DARK.secondary = Color.rgb(120,120,120);
        this.DARK.tertiary = Color.rgb(98,98,98);
        this.DARK.accent = Color.rgb(0,106,165);
        this.DARK.accentLight = Color.rgb(0,165,255); // sky blue
        this.DARK.accentDark = Color.rgb(0,130,221); //blue
        this.DARK.background = PALE_BLUE;
        this.DARK.primaryPaint = new TintedPaint(this, 5);
        this.DARK.secondaryPaint = new TintedPaint(this, 6);
        this.DARK.tertiaryPaint = new TintedPaint(this, 7);

        this.LIGHT = new Palette();

        this.LIGHT.primary = Color.rgb(0,106,165);
        this.LIGHT.secondary = Color.rgb(0,165,255);
        this.LIGHT.tertiary = Color.rgb(0,130,221);
        this.LIGHT.accent = Color.rgb(198,113,45); // orange
        this.LIGHT.accentLight = Color.rgb(255,163,65);
        this.LIGHT.accentDark = Color.rgb(157,88,35);
        this.LIGHT.background = Color.rgb(242,221,205);
        this.LIGHT.primaryPaint = new TintedPaint(this, 8);
        this.LIGHT.secondaryPaint = new TintedPaint(this, 9);
        this.LIGHT.tertiaryPaint = new TintedPaint(this, 10);

        // Further palette values and paints are created but never stored
        Color.rgb(19, 151, 57);
        Color.rgb(13, 180, 61);
        Color.rgb(9, 127, 43);
        Color.rgb(198, 113, 45);
        Color.rgb(255, 163, 65);
        Color.rgb(157, 88, 35);
        Color.rgb(242, 221, 205);
        new TintedPaint(this, 11);
        new TintedPaint(this, 0);
        new TintedPaint(this, 1);


        this.currentTheme = new AtomicReference<Palette>();
        applyTheme();
    }
    
    /**
     * Each output channel is the input R+G+B sum scaled by that channel's value over 255, clamped
     * to 0..255, and alpha passes through. For tintFilter(198, 113, 45), a gray pixel (85, 85, 85)
     * sums to 255 and becomes (198, 113, 45). White sums to 765 and becomes (255, 255, 135).
     */
    public  static ColorMatrixColorFilter tintFilter(float tanR, float tanG, float tanB) {
        float[] gradientColorMatrix = {
                tanR / 255f, tanR / 255f, tanR / 255f, 0, 0,
                tanG / 255f, tanG / 255f, tanG / 255f, 0, 0,
                tanB / 255f, tanB / 255f, tanB / 255f, 0, 0,
                0, 0, 0, 1, 0, // Preserve alpha
                0, 0, 0, 0, 1
        };
        ColorMatrix colorMatrix = new ColorMatrix(gradientColorMatrix);

        return new ColorMatrixColorFilter(colorMatrix);

    }

    /**
     * Color group 2 selects LIGHT and 1 selects DARK. Any other value, including 0 or a negative,
     * falls back to CLASSIC.
     */
    public final void applyTheme() {
        switch (controller.gameState.colorGroup) {
            case 2:
                currentTheme.set(LIGHT); break;
            case 1:
                currentTheme.set(DARK); break;
            default:
                currentTheme.set(CLASSIC);
        }
    }
    
    /**
     * Reads whichever palette applyTheme stored last, so the result changes only after applyTheme
     * runs again.
     */
    public final int getPrimaryColor() {
        return currentTheme.get().primary;
    }
    
}
