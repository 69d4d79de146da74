/*
 * Runs each bar's lifetime through the shared SoundManager. show and play change the queue under
 * manager.lockOrSounds. showView attaches the view and starts the timeout, and hideView ends in
 * run, which detaches the view and lets the manager dispatch the next request; the main-looper
 * handler calls both. Every queue check goes through isCurrent(callback), so the identity of the
 * ActivityRef is what links a request to its bar.
 */
package app.sound;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import ui.graphics.ViewHelper;

/**
 * A message bar shown at the bottom of its parent. The bars take turns through the SoundManager
 * kind 0 queue: show() queues this bar, the queue sends what 0 to {@link #handler} when its turn
 * comes, and the bar stays until its duration ends (a timeout with event 2), another bar is shown
 * (event 4) or play(event) dismisses it.
 */
public class SoundHandler implements Runnable {

    /**
     * Handler of the main looper for the show and hide messages of every bar.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper(), new HandlerCallback(SoundManager.getInstance()));

    public final ViewGroup parent;
    public final SnackbarView view;
    /**
     * The queue's handle on this bar.
     */
    public final ActivityRef callback;
    /**
     * -2 until dismissed, -1 1500 ms, 0 2750 ms, above 0 that many ms.
     */
    public int duration;

    /**
     * System bar insets, set by a ViewHelper as the view's insets listener.
     */
    public int bottomInset;
    public int leftInset;
    public int rightInset;

    public SoundHandler(final ViewGroup parent, final SnackbarView view) {
        this.parent = parent;
        this.view = view;
        // The handle is created once and kept for the bar's whole life. SoundRequest holds it only
        // weakly, so this strong field is what keeps it reachable while the bar exists.
        this.callback = new ActivityRef(this);
        ViewCompat.setOnApplyWindowInsetsListener(view, new ViewHelper(this, 4));
    }

    /**
     * Queues the bar. A bar already shown takes the new duration and starts it again. Another bar
     * on screen is dismissed first (event 4), and this one follows once it has gone.
     */
    public void show() {
        final SoundManager manager = SoundManager.getInstance();
        synchronized (manager.lockOrSounds) {
            // Showing a bar that is already on screen only restarts its timeout with the new
            // duration. No second request is queued.
            if (manager.isCurrent(callback)) {
                final SoundRequest current = (SoundRequest) manager.currentOrPool;
                current.duration = duration;
                manager.scheduleRelease(current);
                return;
            }
            // Only one waiting request is held. A bar queued earlier but not yet shown is dropped
            // and never appears.
            manager.nextOrContext = new SoundRequest(callback, duration);
            final SoundRequest current = (SoundRequest) manager.currentOrPool;
            // When a bar is current and enqueuePlay returns true, the method returns here and this
            // bar waits in nextOrContext. When no bar is current, or enqueuePlay returns false,
            // dispatchNext is called straight away.
            if (current != null && manager.enqueuePlay(current, 4)) {
                return;
            }
            manager.dispatchNext();
        }
    }

    /**
     * Dismisses the bar with the given event (3 is a dismissal by the game). A bar still waiting
     * for its turn only leaves the queue.
     */
    public void play(final int event) {
        final SoundManager manager = SoundManager.getInstance();
        synchronized (manager.lockOrSounds) {
            // A bar on screen is hidden through the queue, carrying the caller's event.
            if (manager.isCurrent(callback)) {
                manager.enqueuePlay((SoundRequest) manager.currentOrPool, event);
            } else {
                final SoundRequest next = (SoundRequest) manager.nextOrContext;
                // The waiting slot is cleared only when it holds this bar's request. Comparing the
                // weak reference's target with callback leaves another bar's request in place.
                if (next != null && next.ref.get() == callback) {
                    manager.nextOrContext = null;
                }
            }
        }
    }

    /**
     * Keeps the bar clear of the system bars.
     */
    public void updateInsets() {
        // The cast needs MarginLayoutParams. The FrameLayout.LayoutParams set by Snackbar.make are
        // of that type. requestLayout makes the new margins take effect.
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = bottomInset;
        params.leftMargin = leftInset;
        params.rightMargin = rightInset;
        view.requestLayout();
    }

    /**
     * Adds the view to its parent (what 0 of {@link #handler}) and starts the bar's timeout.
     */
    final void showView() {
        // The parent check keeps a repeated show message from adding the view twice, which addView
        // would reject with an exception.
        if (view.getParent() == null) {
            parent.addView(view);
        }
        // In mode 1 the bar starts transparent and fades in over 150 ms. In other modes it appears
        // at whatever alpha it already has.
        if (view.animationMode == 1) {
            view.setAlpha(0.0f);
            view.animate().alpha(1.0f).setDuration(150L).start();
        }
        final SoundManager manager = SoundManager.getInstance();
        synchronized (manager.lockOrSounds) {
            // The timeout starts only if this bar is still current once its view is up. A bar
            // dismissed in the meantime gets no timeout.
            if (manager.isCurrent(callback)) {
                manager.scheduleRelease((SoundRequest) manager.currentOrPool);
            }
        }
    }

    /**
     * Takes the view away (what 1 of {@link #handler}): fading out first in animation mode 1,
     * then {@link #run()}.
     */
    final void hideView() {
        // A fade needs an attached view. The 75 ms fade-out passes this as its end action, so run
        // detaches the view only after the animation.
        if (view.animationMode == 1 && view.getParent() != null) {
            view.animate().alpha(0.0f).setDuration(75L).withEndAction(this).start();
        } else {
            run();
        }
    }

    /**
     * Removes the view and, if this bar is the queue's current one, lets the next bar show.
     */
    @Override
    public void run() {
        // removeView does nothing if the view is no longer a child. The queue moves on only while
        // this bar is still current, so a late run from a replaced bar leaves the other bar's slot
        // alone.
        parent.removeView(view);
        final SoundManager manager = SoundManager.getInstance();
        synchronized (manager.lockOrSounds) {
            if (manager.isCurrent(callback)) {
                // current is cleared before dispatchNext so that the waiting request can take its
                // place.
                manager.currentOrPool = null;
                manager.dispatchNext();
            }
        }
    }
}
