/*
 * Reads display settings from a context once, at construction: a grid overlay flag through
 * AttributeLookup, and grid columns, rows and padding through ThemeColors.resolveColorAttr, each
 * defaulting to false or 0, plus the display density from the resources.
 */
package app.config;

import android.content.Context;

import attr.AttributeLookup;

import theme.ThemeColors;

import rc4812.android.classicmastermind.R;

/**
 * Display values read from the theme attributes of a context, plus the screen density.
 */
public final class DisplayConfig {

    /**
     * Math.round(5.1) rounds to 5, so this constant is 5.
     */
    public static final int ROUND_CONSTANT = (int) Math.round(5.1);

    public final float density;
    public final int padding;
    public final boolean enabled;
    public final int columnCount;
    public final int rowCount;


    public DisplayConfig(Context context) {
        // @formatter:off
        this.enabled      = AttributeLookup.resolveBoolean(context, R.attr.showGridOverlay, false);
        this.columnCount = ThemeColors.resolveColorAttr(context, R.attr.gridColumns, 0);
        this.rowCount    = ThemeColors.resolveColorAttr(context, R.attr.gridRows, 0);
        this.padding      = ThemeColors.resolveColorAttr(context, R.attr.gridPadding, 0);
        this.density      = context.getResources().getDisplayMetrics().density;
        // @formatter:on
    }

}
