/*
 * Stand-in for androidx.core.view.WindowInsetsCompat: wraps the platform android.view.WindowInsets.
 */
package androidx.core.view;

import android.view.WindowInsets;

public final class WindowInsetsCompat {

    private final WindowInsets insets;

    /**
     * This constructor is public here, but private in AndroidX, which uses toWindowInsetsCompat.
     */
    public WindowInsetsCompat(final WindowInsets insets) {
        this.insets = insets;
    }

    public int getSystemWindowInsetBottom() {
        return this.insets.getSystemWindowInsetBottom();
    }

    public int getSystemWindowInsetLeft() {
        return this.insets.getSystemWindowInsetLeft();
    }

    public int getSystemWindowInsetRight() {
        return this.insets.getSystemWindowInsetRight();
    }
}
