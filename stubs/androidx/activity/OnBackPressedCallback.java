/*
 * Stand-in for androidx.activity.OnBackPressedCallback: a Back handler that
 * OnBackPressedDispatcher calls while it is enabled.
 */
package androidx.activity;

public abstract class OnBackPressedCallback {

    /**
     * Unlike androidx, there is no setEnabled, so enabled stays as constructed.
     */
    private boolean enabled;

    public OnBackPressedCallback(final boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public abstract void handleOnBackPressed();
}
