/*
 * Stand-in for androidx.appcompat.app.AppCompatActivity: a platform Activity with the few
 * AppCompat members the game calls, each handed on to the Activity method that does the work.
 */
package androidx.appcompat.app;

import android.app.Activity;

import androidx.activity.OnBackPressedDispatcher;

/**
 * The support action bar here is just the platform one wrapped, so it is null whenever
 * getActionBar is; the library's AppCompat delegate supplies its own action bar.
 */
public class AppCompatActivity extends Activity {

    /**
     * Receives the Back presses, see {@link #onBackPressed()}.
     */
    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher();

    /**
     * Wraps the platform action bar, or returns null when the window has none.
     */
    public ActionBar getSupportActionBar() {
        final android.app.ActionBar actionBar = getActionBar();
        return actionBar != null ? new ActionBar(actionBar) : null;
    }

    /**
     * Same as {@link #requestWindowFeature(int)}: call it before setContentView.
     */
    public boolean supportRequestWindowFeature(final int featureId) {
        return requestWindowFeature(featureId);
    }

    public OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return this.onBackPressedDispatcher;
    }

    /**
     * Back goes to the dispatcher's enabled callbacks. With none enabled, the activity handles it
     * as usual (it finishes).
     */
    @Override
    public void onBackPressed() {
        if (!this.onBackPressedDispatcher.dispatchBackPressed()) {
            super.onBackPressed();
        }
    }
}
