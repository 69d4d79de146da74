/*
 * Dispatches the main-looper messages of the message bars, choosing a branch by the type of
 * message.obj before it looks at what.
 */
package app.sound;

import android.os.Handler;
import android.os.Message;

/**
 * Main-thread messages of the message bars. A message whose obj is a {@link SoundRequest} is that
 * request's timeout (sent by scheduleRelease): the bar is hidden with event 2 if the request is
 * still current or next. Otherwise obj is a {@link SoundHandler}: what 0 shows it and what 1 hides
 * it with the event in arg1.
 */
public final class HandlerCallback implements Handler.Callback {

    public final SoundManager manager;

    public HandlerCallback(final SoundManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(final Message message) {
        if (message.obj instanceof SoundRequest) {
            final SoundRequest request = (SoundRequest) message.obj;
            // The check runs under the manager's lock, so a timeout that fires after its bar has
            // left both the current and the next slot does nothing.
            synchronized (manager.lockOrSounds) {
                if (manager.currentOrPool == request || manager.nextOrContext == request) {
                    // Event 2 marks a dismissal caused by the bar's own timeout.
                    manager.enqueuePlay(request, 2);
                }
            }
        } else if (message.what == 0) {
            ((SoundHandler) message.obj).showView();
        } else {
            ((SoundHandler) message.obj).hideView();
        }
        // Returning true marks the message as handled, so Handler does not pass it on to its own
        // handleMessage.
        return true;
    }
}
