/*
 * Path subclass whose finalizer swallows TimeoutException from the superclass finalizer; other
 * throwables still propagate.
 */
package app.graphics;

import android.graphics.Path;

import java.util.concurrent.TimeoutException;

public final class SafePath extends Path
{
    @Override
    public final void finalize() throws Throwable {
        try {
            super.finalize();
        } catch (final TimeoutException ignored) {}
    }
}
