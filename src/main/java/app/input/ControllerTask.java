/*
 * Dispatches on its kind when run on the thread of the handler or view it was posted to. The Flash
 * feedback sets a foreground on the overlay layout and posts its own end to that layout. If a
 * second flash comes within the 100 ms, it replaces the foreground, and the first end task then
 * clears it early.
 */
package app.input;

import android.graphics.drawable.ColorDrawable;
import android.widget.RelativeLayout;

import app.ads.AdLoader;
import app.ads.AdManager;

/**
 * Work posted for the controller. Without a kind it is the feedback of the Flash option, posted
 * by playSound when a piece is picked up (sound 3): the screen flashes, and kind 2, posted 100 ms
 * later, ends the flash. Kinds 1 and 0 are posted only when ads are set up: kind 1 when the
 * settings panel opens, kind 0 once the settings have been applied.
 */
public final class ControllerTask implements Runnable {
    public final GameController controller;
    /**
     * -1 for the Flash feedback, 2 for its end, otherwise 0 or 1.
     */
    public final int kind;

    public ControllerTask(GameController controller) {
        this(controller, -1);
    }

    public ControllerTask(GameController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                // No banner is shown while the settings panel is open; enableAds turns the
                // loader back on when the panel closes.
                AdManager manager = controller.adManager;
                // Both the manager and its loader are checked, since the loader field is filled
                // after the manager exists.
                if (manager != null) {
                    AdLoader loader = manager.loader;
                    if (loader != null) {
                        loader.setActive(false);
                    }
                }
                break;
            }
            case 0:
                // The rebuilt game gets the banner back, moved on to its next ad unit.
                controller.enableAds();
                break;
            case 2:
                // This clears whatever foreground is set at that moment.
                controller.overlayLayout.setForeground(null);
                break;
            default: {
                // A light veil over the whole screen, the board's surface included.
                RelativeLayout overlay = controller.overlayLayout;
                overlay.setForeground(new ColorDrawable(0x80FFFFFF));
                // Posting on the overlay view runs the end on that view's UI thread.
                overlay.postDelayed(new ControllerTask(controller, 2), 100L);
                break;
            }
        }
    }
}
