/*
 * Keeps one styleable array as a constant, and the private constructor prevents instances. Values
 * read back from the styled attributes follow the array's index order.
 */
package res;

import rc4812.android.classicmastermind.R;

/**
 * Attribute sets for obtainStyledAttributes. Each array is sorted by id, as that call needs.
 */
public final class Styleable {

    private Styleable() {
    }

    /**
     * A text appearance's letter spacing (0), platform line height (1) and the app's line height
     * (2).
     */
    public static final int[] TextAppearance = {
            android.R.attr.letterSpacing, android.R.attr.lineHeight, R.attr.lineHeight };
}
