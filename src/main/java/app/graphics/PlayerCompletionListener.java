/*
 * Cleans up a MediaPlayer when its playback completes: it stops and releases the player, then
 * removes it from the shared player list held by the sound manager.
 */
package app.graphics;

import app.sound.SoundManager;

import android.media.MediaPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Internal handler for MediaPlayer completion.
 */
public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

    public final SoundManager registry;

    public PlayerCompletionListener(SoundManager registry) {
        this.registry = registry;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (mp != null) {
            // Any failure from stop or release, such as a player in the wrong state, is swallowed,
            // and the removal in finally still runs.
            try {
                mp.stop();
                mp.release();
            } catch (Exception ignored) {
            } finally {
                // A null list is skipped. Removing from a CopyOnWriteArrayList is allowed while
                // other threads iterate it.
                CopyOnWriteArrayList set = (CopyOnWriteArrayList) registry.handlerOrPlayers;
                if (set != null) {
                    try {
                        set.remove(mp);
                    } catch (UnsupportedOperationException | ClassCastException | NullPointerException ignored) {
                    }
                }
            }
        }
    }
}
