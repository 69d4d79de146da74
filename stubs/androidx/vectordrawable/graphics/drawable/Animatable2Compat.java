/*
 * Stand-in for androidx.vectordrawable.graphics.drawable.Animatable2Compat: only its
 * AnimationCallback, which is the platform android.graphics.drawable.Animatable2.AnimationCallback.
 */
package androidx.vectordrawable.graphics.drawable;

import android.graphics.drawable.Animatable2;

public interface Animatable2Compat {

    /**
     * Told when an animated drawable starts and ends; register it on a platform
     * {@link Animatable2}.
     */
    abstract class AnimationCallback extends Animatable2.AnimationCallback {
    }
}
