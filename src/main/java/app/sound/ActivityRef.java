/*
 * Plain final holder that ties a queued bar entry back to the SoundHandler that made it.
 */
package app.sound;

/**
 * The queue's handle on a message bar. SoundManager keeps only weak references to it, so the bar
 * that owns it keeps it alive; its owner is the bar sent with the show and hide messages.
 */
public final class ActivityRef {

    public final SoundHandler owner;

    public ActivityRef(final SoundHandler owner) {
        this.owner = owner;
    }
}
