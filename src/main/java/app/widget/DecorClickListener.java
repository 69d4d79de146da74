/*
 * Toggles the system bars on a tap of the decor view. It reads and writes MainActivity's
 * barsHidden flag and posts through the activity's handler.
 */
package app.widget;

import android.os.Handler;
import android.view.View;

import rc4812.android.classicmastermind.MainActivity;

/**
 * Kind 4: a tap on the window's decor view toggles the bars. MainActivity.barsHidden is true while
 * the bars are shown (hideActionBar stores false), so a tap then hides them; otherwise it shows
 * them, 300 ms later through MainActivity.cancelBarsHide, as the hide does.
 */
public final class DecorClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int kind;

    public DecorClickListener(final MainActivity activity, final int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(final View view) {
        final MainActivity activity = this.activity;
        if (activity.barsHidden) {
            activity.hideActionBar();
        } else {
            // The flag is set at once, not when the delayed show runs. A second tap within the 300
            // ms therefore takes the hide branch.
            activity.barsHidden = true;
            final Handler handler = activity.handler;
            // Dropping a pending scheduleBarsHide keeps it from hiding the bars again.
            handler.removeCallbacks(activity.scheduleBarsHide);
            // Only cancelBarsHide is posted here; scheduleBarsHide is not posted again.
            handler.postDelayed(activity.cancelBarsHide, 300L);
        }
    }
}
