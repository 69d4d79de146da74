/*
 * Switches the activity window between immersive full screen and visible system bars when run, in
 * the direction its kind picks. Each run reads the window's decor view again and picks the insets
 * controller or the legacy visibility flags by API level. Showing also brings back the support
 * action bar, while hiding leaves the action bar as it is.
 */
package app.activity;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.appcompat.app.ActionBar;

import rc4812.android.classicmastermind.MainActivity;

/**
 * Posted on MainActivity.handler to hide or show the bars.
 * Kind 0 hides the status and navigation bars (MainActivity.scheduleBarsHide).
 * Kind 1 shows them again together with the action bar (MainActivity.cancelBarsHide).
 */
@SuppressWarnings("deprecation")
public final class BarsTask implements Runnable {

    public final MainActivity activity;
    /**
     * 0 hides and 1 shows; any other value makes run do nothing, since the switch has no default.
     */
    public final int kind;

    public BarsTask(final MainActivity activity, final int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        final View decor = activity.getWindow().getDecorView();
        switch (kind) {
            case 0:
                // API 30 and above hide the bars through the insets controller, older versions
                // through the system UI visibility flags, as the rules dialog does.
                if (Build.VERSION.SDK_INT >= 30) {
                    decor.getWindowInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                } else {
                    // 0x1f07: immersive sticky fullscreen with hidden navigation, laid out behind
                    // the bars.
                    decor.setSystemUiVisibility(decor.getSystemUiVisibility() | 0x1f07);
                }
                break;
            case 1:
                if (Build.VERSION.SDK_INT >= 30) {
                    decor.getWindowInsetsController().show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                } else {
                    // Only the layout flags stay, so the content does not move when the bars show.
                    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                // getSupportActionBar can return null, so the check stops the show from failing
                // when the activity has no action bar.
                final ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.show();
                }
                break;
        }
    }
}
