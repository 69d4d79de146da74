/*
 * Mutable queue entry. ref is fixed at construction, while show() may overwrite duration for a bar
 * that is already on screen.
 */
package app.sound;

import java.lang.ref.WeakReference;

/**
 * One bar waiting in, or shown by, the SoundManager kind 0 queue: its handle, how long it stays
 * ({@link SoundManager#scheduleRelease(SoundRequest)}) and whether its timeout is paused.
 */
public final class SoundRequest {

    public final WeakReference<ActivityRef> ref;
    public int duration;
    public boolean paused;

    public SoundRequest(final ActivityRef ref, final int duration) {
        // Only a weak reference is kept, so the queue never keeps a bar's handle alive by itself;
        // ref.get() returns null once it has been collected.
        this.ref = new WeakReference<>(ref);
        this.duration = duration;
    }
}
