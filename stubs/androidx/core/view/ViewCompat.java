/*
 * Stand-in for androidx.core.view.ViewCompat: hands on to View.
 */
package androidx.core.view;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static void setBackground(final View view, final Drawable background) {
        view.setBackground(background);
    }

    public static void setOnApplyWindowInsetsListener(final View view, final OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener == null ? null
                : (v, insets) -> {
                    listener.onApplyWindowInsets(v, new WindowInsetsCompat(insets));
                    // Discards the listener's returned insets; the library passes those on
                    // instead.
                    return insets;
                });
    }
}
