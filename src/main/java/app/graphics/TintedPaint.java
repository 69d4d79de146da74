/*
 * Creates an anti-aliased, dithered Paint. Its color filter, built by ThemeColors.tintFilter,
 * tints drawn pixels with one of several fixed RGB triples chosen by an integer type.
 */
package app.graphics;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public final class TintedPaint extends Paint {

    public TintedPaint(ThemeColors colors, int type) {
        super(Paint.ANTI_ALIAS_FLAG); // set anti-alias flag instead of calling setAntiAlias(true)
        setDither(true);
        // Throws NullPointerException if colors is null; the ThemeColors instance is not used in
        // any other way.
        colors.getClass();
        ColorMatrixColorFilter filter;
        // Several types share a triple: 1, 3 and 7; 4 and 9; 5 and 11; and 10 with the default,
        // which also covers 0 and any unlisted value. ThemeColors passes 3 and 4 for CLASSIC, 5 to
        // 7 for DARK and 8 to 10 for LIGHT.
        switch (type) {
            case 1:
                filter = ThemeColors.tintFilter(198, 113, 45);
                break;
            case 2:
                filter = ThemeColors.tintFilter(174, 0, 0);
                break;
            case 3:
                filter = ThemeColors.tintFilter(198, 113, 45);
                break;
            case 4:
                filter = ThemeColors.tintFilter(0, 106, 180);
                break;
            case 5:
                filter = ThemeColors.tintFilter(88, 132, 153);
                break;
            case 6:
                filter = ThemeColors.tintFilter(82, 82, 82);
                break;
            case 7:
                filter = ThemeColors.tintFilter(198, 113, 45);
                break;
            case 8:
                filter = ThemeColors.tintFilter(182, 128, 81);
                break;
            case 9:
                filter = ThemeColors.tintFilter(0, 106, 180);
                break;
            case 10:
                filter = ThemeColors.tintFilter(11, 159, 54);
                break;
            case 11:
                filter = ThemeColors.tintFilter(88, 132, 153);
                break;
            default:
                filter = ThemeColors.tintFilter(11, 159, 54);
        }
        setColorFilter(filter);

    }
}
