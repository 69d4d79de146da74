/*
 * Stand-in for androidx.appcompat.app.ActionBar: wraps the platform android.app.ActionBar.
 */
package androidx.appcompat.app;

public final class ActionBar {

    private final android.app.ActionBar actionBar;

    ActionBar(final android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * Unlike androidx's abstract ActionBar, only hide and show exist, and both are passed to the
     * platform bar.
     */
    public void hide() {
        this.actionBar.hide();
    }

    public void show() {
        this.actionBar.show();
    }
}
