/*
 * Base class for the app's Robolectric tests. startGame runs before each test: it clears three
 * static holders, builds and sets up MainActivity, runs what setup posted, and keeps the activity,
 * controller, game state and board view in fields for subclasses. Time only moves when the helpers
 * move it: idle advances the main looper's clock, and frames ticks every frame listener and then
 * the looper in 16 ms steps. touch feeds one MotionEvent straight to the board view and then
 * idles, and tap, drag and the centre helpers build gestures from it. restart tears the activity
 * down so that a beforeStart step can change preferences before the next start.
 */
package rc4812.android.classicmastermind;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import app.board.BoardView;
import app.input.BoardTouchHandlerHolder;
import app.input.ControllerHolder;
import app.input.GameController;
import app.settings.InstanceHolder;
import app.settings.Mastermind;
import app.surface.Sprite;
import app.surface.Tickable;

/**
 * Starts MainActivity on Robolectric with fresh singletons and preferences, and touches the board
 * the way a finger does: MotionEvents on the BoardView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class GameTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected GameController game;
    protected Mastermind state;
    protected BoardView view;

    @Before
    public void startGame() {
        // The holders are static fields, so without clearing they would keep the previous test's
        // instances within the same JVM.
        ControllerHolder.instance = null;
        InstanceHolder.instance = null;
        BoardTouchHandlerHolder.instance = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        activity = controller.get();
        game = activity.controller;
        state = game.gameState;
        view = game.boardView;
    }

    /** Ends this run of the app, runs beforeStart, and starts it again from its preferences. */
    protected void restart(Runnable beforeStart) {
        // After this, startGame replaces every field, so any object a test kept from before
        // belongs to the ended run.
        controller.pause().stop().destroy();
        beforeStart.run();
        startGame();
    }

    /** Runs the frame listeners (the slides) n times, 16 ms each, the way the render thread does. */
    protected void frames(int n) {
        for (int i = 0; i < n; i++) {
            for (Tickable listener : view.frameListeners) {
                // Each listener sees 16 ms per frame, and frames() runs 100 of these, which is
                // 1600 ms of simulated time.
                listener.update(16);
            }
            idle(16);
        }
    }

    /** Runs enough frames for any slide to end. */
    protected void frames() {
        frames(100);
    }

    /**
     * Runs code that ends in System.exit with the exit refused (ExitTouchHandler catches the
     * SecurityException), and returns the exit status, or null when it didn't exit.
     */
    @SuppressWarnings("removal")
    protected static Integer withoutExit(Runnable code) {
        // A one-element array lets the anonymous manager store the status, since a captured local
        // must stay effectively final.
        Integer[] status = new Integer[1];
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int exitStatus) {
                status[0] = exitStatus;
                throw new SecurityException("exit " + exitStatus);
            }
        });
        try {
            code.run();
        } finally {
            System.setSecurityManager(null);
        }
        // Stays null when checkExit was never reached.
        return status[0];
    }

    /** Runs the main looper's tasks due in the next ms milliseconds. */
    protected static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    protected void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
        idle(0);
    }

    protected void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    protected void tap(Sprite sprite) {
        tap(centerX(sprite), centerY(sprite));
    }

    /** Presses on a sprite, moves in steps to (x, y) and lifts there. */
    protected void drag(Sprite from, float x, float y) {
        float startX = centerX(from);
        float startY = centerY(from);
        touch(MotionEvent.ACTION_DOWN, startX, startY);
        for (int i = 1; i <= 4; i++) {
            // Example: from (0, 0) to (100, 40) the moves land at (25, 10), (50, 20), (75, 30) and
            // (100, 40).
            touch(MotionEvent.ACTION_MOVE, startX + (x - startX) * i / 4, startY + (y - startY) * i / 4);
        }
        touch(MotionEvent.ACTION_UP, x, y);
    }

    protected void drag(Sprite from, Sprite to) {
        drag(from, centerX(to), centerY(to));
    }

    protected static float centerX(Sprite sprite) {
        return sprite.getX() + sprite.getWidth() / 2;
    }

    protected static float centerY(Sprite sprite) {
        return sprite.getY() + sprite.getHeight() / 2;
    }
}
