/*
 * Wraps Outline.setPath in a static method marked DoNotInline, so callers set an outline's shape
 * from a Path through one separate call.
 */
package app.compat;

import android.graphics.Outline;
import android.graphics.Path;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;

/**
 * Compatibility helpers for {@link android.graphics.Outline} operations.
 *
 * @see android.graphics.Outline#setPath(Path)
 */
public abstract class OutlineHelper {

    @DoNotInline
    public static void setOutlinePath(@NonNull Outline outline, @NonNull Path path) {
        outline.setPath(path);
    }
}
