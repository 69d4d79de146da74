/*
 * Sends every press of the system Back key on the main activity to the controller's maybeShowAd,
 * for as long as this callback stays registered.
 */
package app.activity;

import androidx.activity.OnBackPressedCallback;

import rc4812.android.classicmastermind.MainActivity;

/**
 * Back key of the main activity. GameController.maybeShowAd holds the Back logic: it closes the
 * help, rate or games panel, else the settings panel, else saves and exits.
 */
public final class BackHandler extends OnBackPressedCallback {

    public final MainActivity activity;

    public BackHandler(final MainActivity activity) {
        // Passing true enables the callback at once, so Back presses come here instead of closing
        // the activity.
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        activity.controller.maybeShowAd();
    }
}
