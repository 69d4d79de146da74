/*
 * Stand-in for androidx.coordinatorlayout.widget.CoordinatorLayout: only its LayoutParams, which
 * the game checks for on a snackbar's view.
 */
package androidx.coordinatorlayout.widget;

import android.view.ViewGroup;

/**
 * Not a view here, whereas the library class is a ViewGroup.
 */
public final class CoordinatorLayout {

    private CoordinatorLayout() {
    }

    /**
     * Margin layout params with a {@link android.view.Gravity} for the child.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int gravity;

        public LayoutParams(final int width, final int height) {
            super(width, height);
        }
    }
}
