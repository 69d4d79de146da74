/*
 * Builds a bar with one line of text and hands it to the SoundHandler base, which does all the
 * queuing, showing and hiding.
 */
package app.sound;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.SnackbarContentLayout;

/**
 * A message bar with a line of text.
 */
public final class Snackbar extends SoundHandler {

    public Snackbar(final ViewGroup parent, final SnackbarView view) {
        super(parent, view);
    }

    /**
     * Makes a bar for the nearest FrameLayout at or above {@code view}, across its bottom.
     *
     * @param duration -2 until dismissed, -1 short (1500 ms), 0 long (2750 ms), above 0 in ms
     */
    public static Snackbar make(final View view, final String text, final int duration) {
        View parent = view;
        // The view must sit inside a FrameLayout. Otherwise the walk up the parents reaches null
        // and fails with a NullPointerException.
        while (!(parent instanceof FrameLayout)) {
            parent = (View) parent.getParent();
        }
        final SnackbarView bar = new SnackbarView(parent.getContext());
        ((SnackbarContentLayout) bar.getChildAt(0)).getMessageView().setText(text);
        bar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        final Snackbar snackbar = new Snackbar((ViewGroup) parent, bar);
        // The duration is only stored here; the timeout is scheduled later, when showView runs for
        // the current request.
        snackbar.duration = duration;
        return snackbar;
    }
}
