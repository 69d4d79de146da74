/*
 * Stand-in for androidx.core.content.ContextCompat: hands on to Context.
 */
package androidx.core.content;

import android.content.Context;

public final class ContextCompat {

    private ContextCompat() {
    }

    /**
     * The colour resource, resolved against the context's theme.
     */
    public static int getColor(final Context context, final int id) {
        return context.getColor(id);
    }
}
