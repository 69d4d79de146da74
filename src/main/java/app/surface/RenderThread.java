package app.surface;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Rendering thread object. Executes the Canvas
 * rendering loop.
 */
public final class RenderThread extends Thread
{
    public static final int initialState = 0;

    public final AtomicBoolean running = new AtomicBoolean(false);
        // - Present running state of the render thread

    public final DrawSurfaceView owner;
        // - reference to parent view that holds the layers
        //   and the frame listeners


    public final SurfaceHolder holder;
        // The SurfaceHolder (declared final) to and through which we
        // access the drawing surface

    public long lastFrameTime, frameStart;
        // Start times of the previous and of the current frame,
        // in nanoseconds

    public final ReentrantLock drawLock;
        // - Held by the render thread while a frame is drawn.
        //   While another thread holds it, no frames are drawn.


    /**
     * Constructor
     *
     * @param viewSurface the view to attach the renderer to
     * @param holder the render surface
     */
    public RenderThread(final DrawSurfaceView viewSurface,
                        final SurfaceHolder holder)
    {
        super();

        owner = viewSurface;
        this.holder = holder;

        // Fair lock, so a thread waiting in pauseRender gets the lock ahead of the render loop,
        // which relocks it every frame.
        drawLock = new ReentrantLock(true);

        // run exits at once unless running is set to true before start.
        running.set(false);
    }

    /**
     * Release the draw lock if the calling thread holds it
     */
    public final void releaseLock() {
        try {
            // unlock throws if the calling thread has no hold, so this can be called either way.
            // Each call releases one hold.
            drawLock.unlock();
        } catch (IllegalMonitorStateException e) {
            // not held by this thread
        } catch (IllegalStateException e) {
            // not held by this thread
        }
    }

    /**
     * Render thread method that runs the rendering loop
     */
    @Override
    public final void run()
    {
        lastFrameTime = System.nanoTime();

        while (running.get()) {
            final SurfaceHolder holder = this.holder;

            if (holder != null && holder.getSurface().isValid()) {
                Canvas canvas = null;
                frameStart = System.nanoTime();

                try {
                    // Ask all frame listeners to update their state now,
                    // passing the milliseconds since the previous frame.
                    final DrawSurfaceView owner = this.owner;

                    if (owner != null) {
                        // Whole milliseconds, truncated: a 16.7 ms gap passes 16. The fraction is
                        // dropped, not carried, because lastFrameTime is reset to frameStart.
                        final long ms = (frameStart - lastFrameTime) / 1000000L;

                        // A listener that throws ends this frame's pass. The listeners after it
                        // are not updated until the next frame.
                        for (final Tickable tickable : owner.frameListeners) {
                            if (tickable != null) {
                                tickable.update(ms);
                            }
                        }
                    }
                } catch (Exception e) {
                    // listener failures are ignored
                } finally {
                    // Store the timing of the latest frame
                    // for the update routines in the next round.
                    lastFrameTime = frameStart;
                }

                // Skip drawing while rendering is paused, i.e. while
                // another thread holds the draw lock.
                if (drawLock.isLocked()) {
                    // Listeners were already updated above, so they keep ticking while paused.
                    // This continue also skips the frame-slot sleep below.
                    continue;
                }

                // Render one single frame (exceptions ignored);
                // this section also includes the delay between frames.
                try {
                    canvas = holder.lockCanvas();

                    if (canvas != null) {
                        try {
                            // If another thread locked between the isLocked check and here, this
                            // blocks until that thread releases.
                            drawLock.lock(); // hold the draw lock while drawing
                        } catch (Exception ignore) {
                        }

                        // Draw while holding the owner's SurfaceHolder monitor
                        synchronized (owner.holder) {
                            DrawSurfaceView.drawLayers(owner, canvas);
                        }//endsync
                    }
                } catch (Exception e) {
                    // ignored
                } catch (AssertionError e) {
                    // ignored
                } finally {
                    // Post the canvas if it was locked
                    try {
                        if (canvas != null) {
                            holder.unlockCanvasAndPost(canvas);
                        }

                        // Sleep out the rest of the 16 ms frame slot
                        final long timeSlot = 16L;
                        // lastFrameTime now equals frameStart, so this is the frame's elapsed
                        // time. A 5 ms frame sleeps 11 ms, one under 1 ms the whole 16 ms. At 16
                        // ms or more, there is no sleep.
                        final long delay = (System.nanoTime() - lastFrameTime) / 1000000L;

                        if (delay >= 0 && delay < timeSlot) {
                            SystemClock.sleep(timeSlot - delay);
                        }
                    } catch (IllegalStateException e) {
                        // ignored
                    } catch (IllegalMonitorStateException e) {
                        // # see above
                    } catch (IllegalArgumentException e) {
                        // # see above
                    } catch (AssertionError e) {
                        // # see above
                    } finally {
                        // Only this thread's own hold is released; a hold taken by pauseRender on
                        // another thread stays.
                        if (drawLock.isHeldByCurrentThread()) {
                            drawLock.unlock();
                        }
                    }
                }//endfin
            }
        }//endwhile
    }
}
