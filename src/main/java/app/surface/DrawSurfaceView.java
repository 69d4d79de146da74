package app.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.input.BoardTouchHandler;

/**
 * SurfaceView that draws z-ordered layers on a Canvas from a render
 * thread, sends per-frame updates to listeners and routes touch events
 * to a handler
 */
public abstract class DrawSurfaceView extends SurfaceView
                                   implements SurfaceHolder.Callback
{
    public final AtomicBoolean stopped = new AtomicBoolean(false);
        // - true once stopRender has stopped the render thread

    public volatile RenderThread renderThread;
        // The renderer is used by multiple threads; we need
        // it to be volatile to avoid having to use a getter.

    public final SurfaceHolder holder;
        // The SurfaceHolder (declared final) to and through which we
        // access the drawing surface

    public final ConcurrentSkipListMap<Integer, CopyOnWriteArrayList<Sprite>> layersByOrder;
        // - ZIndex-sorted collection of collections of drawn
        //   and touchable layers; the map provides us with
        //   natural sorting on the z-level order of layers.

    public final CopyOnWriteArrayList<Tickable/*Listener*/> frameListeners;
        // - Listeners that receive per-frame updates

    public final AtomicReference<Sprite> pressedLayer;
        // A layer that is hit-tested first and drawn on top
        // while non-null. It is cleared at touch release.

    public Clock timer;
        // Lazily created timer; stopped together with rendering.

    public volatile BoardTouchHandler touchRouter;
        // Touch events reach the handler only while this
        // field is non-null.


    public CopyOnWriteArrayList<Runnable> pendingTasks;
        // Runnables posted through postTask; created lazily.


    /**
     * Constructor
     *
     * @param context  the initializing context, which will usually be an
     *                Activity
     */
    public DrawSurfaceView(Context context)
    {
        super(context);

        // view holder, format, callback
        holder = this.getHolder();
        holder.addCallback(this);

        // This is the same monitor the render thread draws under.
        synchronized (holder) {
            holder.setSizeFromLayout();
        }

        this.setClickable(true);

        stopped.set(false);

        // Take input focus so we will at least receive
        // this surface's events.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();

        // non-opaque surface
        holder.setFormat(PixelFormat.TRANSPARENT);

        // Iteration over this map is weakly consistent. The render thread can walk it while layers
        // are added or removed, without ConcurrentModificationException.
        layersByOrder    = new ConcurrentSkipListMap<>();
        frameListeners   = new CopyOnWriteArrayList<>();
        pendingTasks     = null; // created lazily
        pressedLayer     = new AtomicReference<>(null);
    }

    /**
     * Canvas rendering method: drawing layers on canvas
     *
     * @param view     the view whose layers are drawn
     * @param canvas   the canvas to draw on
     */
    public static void drawLayers(final DrawSurfaceView view, final Canvas canvas) {

        // Clear all of the surface's previous contents
        // by filling it with transparent color.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // for each layer ordinal in the order they
        // are on the field
        Sprite layer;
        // The CLEAR above wipes the previous frame on the transparent surface. Keys ascend, so
        // lower z-levels are drawn first and higher ones cover them.
        for (final Map.Entry<Integer, CopyOnWriteArrayList<Sprite>> el
                : view.layersByOrder.entrySet())
        {
            // draw the queue in its sequential order,
            // skipping layers flagged skipDraw
            for (final Iterator<Sprite> iter = el.getValue().iterator(); iter.hasNext(); ) {
                layer = iter.next();
                // The pressed layer has skipDraw set, so it is drawn only once, after all levels.
                if (layer != null && !layer.skipDraw.get()) {
                    // draw the entry now
                    layer.draw(canvas);
                }
            }  // loop next z-level rendering sequence
        }

        // The pressed layer is drawn last, on top of all others.
        layer = view.pressedLayer.get();
        if (layer != null) {
            layer.draw(canvas);
        }
    }

    /**
     * Add a graphics layer to be painted
     *
     * @param sectIndex the zIndex value controlling painting order
     * @param layer     the layer
     */
    public final void addLayer(final int sectIndex, final Sprite layer)
    {
        if (layer != null) {
            final Integer at;
            final CopyOnWriteArrayList<Sprite> queue;

            synchronized (layer) {
                layer.state.set(sectIndex);

                try {
                    at = layer.state.get();
                    at.intValue(); // test for nullity
                    // putIfAbsent keeps an existing list, so concurrent adds at one level share a
                    // list and the spare new list is dropped. The map's lock keeps removeLayer
                    // from dropping the level between the lookup and the add.
                    synchronized (layersByOrder) {
                        layersByOrder.putIfAbsent(at, new CopyOnWriteArrayList<Sprite>());
                        queue = layersByOrder.get(at);

                        if (queue != null) {
                            // A layer is not added twice to one level. Its previous level is not
                            // cleared, so when moving a layer, call removeLayer before addLayer;
                            // removeLayer only looks at the level stored in state.
                            queue.addIfAbsent(layer);
                        }
                    }
                } catch (UnsupportedOperationException ignore) {
                } catch (ClassCastException ignore) {
                } catch (NullPointerException ignore) {
                } catch (IllegalArgumentException ignore) {
                }
            }
        }
    }

    /**
     * Set the layer that is drawn on top and hit-tested first; it is
     * skipped in its normal z-order pass until replaced
     *
     * @param drawable   the layer, or null to clear
     */
    public final void setPressedLayer(final Sprite drawable)
    {
        synchronized (this) {
            // Order matters: the old layer is un-skipped before the new one is flagged. Passing
            // the current pressed layer again therefore leaves it skipped.
            Sprite layer = this.pressedLayer.get();

            if (layer != null) {
                layer.skipDraw.set(false);
            }

            if (drawable != null) {
                drawable.skipDraw.set(true);
            }

            pressedLayer.set(drawable);
        }
    }

    /**
     * Add a frame listener that receives per-frame updates
     *
     * @param listener the frame signal listener
     */
    public final void addFrameListener(final Tickable/*Listener*/ listener)
    {
        try {
            // Each listener is kept once, so it is updated once per frame. A null can be added;
            // the render loop skips it.
            this.frameListeners.addIfAbsent(listener);
        } catch (UnsupportedOperationException ignore) {
        } catch (ClassCastException ignore) {
        } catch (NullPointerException ignore) {
        }
    }

    /**
     * Pass touch events on to the superclass unless isReady() reports true.
     *
     * @param motion the motion data
     *
     * @return false only if the superclass did not handle the event
     */
    @Override
    @SuppressWarnings({"NullableProblems"})
    public final boolean dispatchTouchEvent(final MotionEvent motion)
    {
        // Events count as handled, without reaching the superclass, when motion is null, its
        // source is SOURCE_UNKNOWN, isReady is true, or an NPE is thrown.
        boolean handled = true;

        if (motion != null) {
            try {
                if (motion.getSource() != InputDevice.SOURCE_UNKNOWN
                && !this.isReady()) {
                    handled = super.dispatchTouchEvent(motion);
                }
            } catch (NullPointerException ignore) {
            }
        }
        return handled;
    }

    /**
     * Fetch the front-most drawable that a touch gesture would affect.
     *
     * @param touchX  the touched pixel's x position
     * @param touchY  the touched pixel's y position
     *
     * @return the touched drawable
     */
    public final Sprite findLayerAt(final float touchX, final float touchY)
    {
        // If we have a pressed layer, return that first:
        Sprite layer = this.pressedLayer.get();

        // The pressed layer wins only if the point is inside it. Otherwise the normal search runs.
        if (layer != null) {
            if (layer.isTouchable(touchX, touchY)) {
                return layer;
            }
        }

        // walk the z-levels from the highest down and
        // each level's layers in reverse order:
        ListIterator<Sprite> iter;

        for (final Map.Entry<Integer, CopyOnWriteArrayList<Sprite>> el
                : this.layersByOrder.descendingMap().entrySet()
        ) {
            // Starting at size and walking back checks a level's last-added layer first. That
            // layer is the one drawLayers draws on top.
            iter = el.getValue().listIterator(el.getValue().size());

            while (iter.hasPrevious()) {
                layer = iter.previous();

                if (layer.isTouchable(touchX, touchY)) {
                    // A touchable layer whose deepestAt gives null does not end the search; lower
                    // layers are still tried.
                    Sprite touched = Sprite.deepestAt(touchX, touchY, layer);

                    if (touched != null) {
                        layer = touched;
                        return layer;
                    }
                }

                // the lookup ends at a layer flagged dirty
                if (layer.dirty.get()) {
                    // This test comes after the touch check, so a dirty layer can itself be
                    // returned, but layers beneath it are never reached.
                    return null;
                }
            }
        }

        return null;
    }

    @SuppressWarnings({"NullableProblems", "ClickableViewAccessibility"})
    @Override
    public final boolean onTouchEvent(final MotionEvent e) {
        super.onTouchEvent(e);

        if (this.isReady()) {
            return true;
        } else {
            // This is called for every event that gets here, not only on release.
            this.performClick();

            if (this.touchRouter != null) {
                // Hand the touched layer (or null) to the handler
                Sprite layer = null;
                try {
                    // A failed lookup leaves layer null; the handler in finally is still called
                    // with it.
                    layer = findLayerAt(e.getX(), e.getY());
                } catch (Exception ignore) {
                } finally {
                    try {
                        this.touchRouter.handlePieceTouch(layer, e);
                    } catch (Exception ignore) {
                    }

                    // The pressed layer is cleared only after the handler has seen the release
                    // event.
                    final int action = e.getAction();
                    if (action == MotionEvent.ACTION_UP
                    ||  action == MotionEvent.ACTION_CANCEL
                    ||  action == MotionEvent.ACTION_OUTSIDE) {
                        // release the pressed layer
                        setPressedLayer(null);
                    }
                }
            }
            return true; /* necessary for the rest of events to occur; */
        }
    }


    /**
     * True when rendering has been stopped and the touch handler
     * reports idle; touch input is then swallowed.
     */
    public final synchronized boolean isReady()
    {
        // Synchronized on this, like stopRender, which holds the monitor while joining the render
        // thread. A touch event arriving then blocks until stopRender leaves its block.
        return (this.stopped.get() == true
            && this.touchRouter != null
            && this.touchRouter.isIdle());
    }

    /**
     * Pause drawing by holding the render thread's draw lock.
     */
    public final synchronized void pauseRender() {
        if (renderThread != null) {
            try {
                // The lock is reentrant, so each pauseRender needs one resumeRender from the same
                // thread. With the fair lock, this waits for the frame being drawn to finish.
                // After that, the loop stops drawing but keeps updating listeners.
                renderThread.drawLock.lock();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Resume drawing by releasing the draw lock taken by pauseRender.
     */
    public final synchronized void resumeRender() {
        if (renderThread != null) {
            // releaseLock does nothing unless the calling thread holds the lock, so resuming from
            // a thread other than the pausing one has no effect.
            renderThread.releaseLock();
        }
    }

    /**
     * Stop the render thread and the timer, and wait for the thread to end
     */
    public final void stopRender()
    {
        synchronized (this) {

            if (renderThread != null) {
                setClickable(false);

                // stopped is set before the render thread is told to end, so isReady can already
                // report true during shutdown.
                stopped.set(true);

                // tell the render thread and the timer to stop
                renderThread.running.set(false);

                if (timer != null) {
                    final AtomicBoolean clockFrozen = timer.running;

                    if (clockFrozen != null) {
                        try {
                            clockFrozen.set(false);
                        } catch (Exception ignore) {
                        }
                    }

                }

                // Spin for at most half a second while the
                // holder's monitor is held by this thread.
                final long start = System.nanoTime();
                final SurfaceHolder holder = this.holder;
                if (holder != null) {
                    try {
                        // holdsLock only tests the calling thread. This spins only when stopRender
                        // is called from inside synchronized(holder), and then for the full
                        // 500000000 ns (0.5 s).
                        while (Thread.holdsLock(holder)
                                && (System.nanoTime() - start <= 500000000L)) ;
                    } catch (Exception ignore) {
                    } catch (AssertionError ignore) {
                    }
                }

                // Wait for the render thread, retrying when the join
                // throws.
                boolean retry = true;
                while (retry) {
                    try {
                        // A normal return ends the retries even if the thread is still alive after
                        // 1000 ms, and renderThread is nulled regardless. An interrupt retries the
                        // join.
                        renderThread.join(1000);
                        retry = false;
                    } catch (Exception ignore) {
                    } finally {
                        if (!retry) {
                            renderThread = null;
                        }
                    }
                }
            }
        }

        // This runs even when there was no render thread, so the pressed layer is always released.
        this.setPressedLayer(null);
    }

    /**
     * Interface surfaceCreated(SurfaceHolder HolderObject)
     *
     * @param holder   the holder of the new surface
     */
    @Override
    public final void surfaceCreated(final SurfaceHolder holder)
    {
        // not used
    }

    /**
     * Return the timer, creating it on first use
     */
    public Clock getTimer()
    {
        // The timer stays null until first requested here; before that, stopRender has no timer to
        // stop.
        if (timer == null) {
            timer = new Clock();
        }
        return timer;
    }

    /**
     * Interface surfaceChanged(SurfaceHolder HolderObject
     *                          ,int windowFormat
     *                          ,int windowWidth
     *                          ,int windowHeight);
     *
     * @param holder   the holder of the surface
     * @param format   the new pixel format of the surface
     * @param width    the new width of the surface
     * @param height   the new height of the surface
     */
    @Override
    public final void surfaceChanged(final SurfaceHolder holder
            ,final int format
            ,final int width
            ,final int height)
    {
        // not used
    }

    /**
     * Interface surfaceDestroyed(SurfaceHolder HolderObject
     *
     * @param holder   the holder object whose surface is to be destroyed
     */
    @Override
    public final void surfaceDestroyed(final SurfaceHolder holder)
    {
        // not used
    }

    /**
     * Post a task to the view's message queue
     *
     * @param task a Runnable to post
     * @param millis after how many milliseconds of delay
     * @return true if it succeeded, false if the task
     *         was already pending or could not be posted
     */
    public final boolean postTask(final Runnable task, final long millis)
    {
        boolean posted = false;

        if (task != null) {
            if (this.pendingTasks == null) {
                this.pendingTasks = new CopyOnWriteArrayList<>();
            }

            try {
                // A Runnable still listed is not posted again. Entries leave only through
                // cancelTask, so after one runs, or fails to post, it must be cancelled before it
                // can be posted again.
                if (this.pendingTasks.addIfAbsent(task)) {
                    // millis of zero or less posts without delay.
                    posted = (millis > 0
                            ? this.postDelayed(task, millis)
                            : this.post(task));
                }
            } catch (Exception ignore) {
            }
        }
        return posted;
    }

    /**
     * Cancel a task posted through postTask.
     *
     * @param task the Runnable to cancel
     */
    public final void cancelTask(final Runnable task)
    {
        if (this.pendingTasks != null
        &&  task != null) {
            try {
                // This removes every queued instance of the Runnable before dropping it from the
                // list.
                this.removeCallbacks(task);
                this.pendingTasks.remove(task);
            } catch (UnsupportedOperationException ignore) {
            } catch (ClassCastException ignore) {
            } catch (NullPointerException ignore) {
            }
        }
    }

    /**
     * Hide a graphics layer and remove it from the painted layers
     * and the frame listeners
     *
     * @param layer the layer to remove
     */
    public final void removeLayer(final Sprite layer)
    {
        if (layer != null) {
            final Integer at;
            final CopyOnWriteArrayList<Sprite> queue;

            synchronized (layer) {
                layer.setHidden(true);
                // The layer is also a frame listener; it is unregistered so a hidden layer gets no
                // further updates.
                this.removeFrameListener(layer);

                try {
                    at = layer.state.get();
                    at.intValue(); // test for nullity
                    // Only the level stored in state is searched, which is the one set by the last
                    // addLayer.
                    synchronized (this.layersByOrder) {
                        queue = this.layersByOrder.get(at);

                        if (queue != null) {
                            queue.remove(layer);

                            if (queue.isEmpty()) {
                                // Empty levels are dropped so drawing and hit-testing do not walk
                                // them; addLayer recreates a level on demand.
                                this.layersByOrder.remove(at);
                            }
                        }
                    }
                } catch (UnsupportedOperationException ignore) {
                } catch (ClassCastException ignore) {
                } catch (NullPointerException ignore) {
                }
            }
        }
    }

    /**
     * Remove a previously added frame listener of the field
     *
     * @param listener     the frame signal listener
     */
    public final void removeFrameListener(final Tickable/*Listener*/ listener)
    {
        try {
            this.frameListeners.remove(listener);
        } catch (UnsupportedOperationException ignore) {
        } catch (ClassCastException ignore) {
        } catch (NullPointerException ignore) {
        }
    }
}
