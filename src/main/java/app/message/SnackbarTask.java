/*
 * Carries a message and forwards it to the controller's static showSnackbar when run; any kind
 * other than 1 does nothing.
 */
package app.message;

import app.input.GameController;

/**
 * Posted on the main handler to show a message. Kind 1 shows {@code text} as a snackbar for
 * {@code duration} (-2 until dismissed, -1 short, 0 long, above 0 that many ms).
 */
public final class SnackbarTask implements Runnable {

    public final GameController controller;
    public final int duration;
    public final int kind;
    public final String text;

    public SnackbarTask(final GameController controller, final int duration, final int kind, final String text) {
        this.controller = controller;
        this.duration = duration;
        this.kind = kind;
        this.text = text;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                // The controller passed in at posting is used, so the message goes to the
                // controller that created the task.
                GameController.showSnackbar(controller, text, duration);
                break;
        }
    }
}
