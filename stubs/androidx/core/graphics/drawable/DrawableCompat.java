/*
 * Stand-in for androidx.core.graphics.drawable.DrawableCompat: hands on to Drawable's tint.
 */
package androidx.core.graphics.drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public final class DrawableCompat {

    private DrawableCompat() {
    }

    public static void setTintList(final Drawable drawable, final ColorStateList tint) {
        drawable.setTintList(tint);
    }

    public static void setTint(final Drawable drawable, final int tint) {
        drawable.setTint(tint);
    }
}
