/*
 * Stand-in for androidx.core.view.OnApplyWindowInsetsListener: receives a view's window insets.
 */
package androidx.core.view;

import android.view.View;

public interface OnApplyWindowInsetsListener {

    /**
     * @return the insets left for the view's children
     */
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets);
}
