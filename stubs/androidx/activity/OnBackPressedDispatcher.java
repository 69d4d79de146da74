/*
 * Stand-in for androidx.activity.OnBackPressedDispatcher: hands a Back press to the most recently
 * added callback that is enabled.
 */
package androidx.activity;

import java.util.ArrayList;
import java.util.List;

public final class OnBackPressedDispatcher {

    private final List<OnBackPressedCallback> callbacks = new ArrayList<>();

    /**
     * Unlike androidx, a callback can never be removed once added.
     */
    public void addCallback(final OnBackPressedCallback callback) {
        this.callbacks.add(callback);
    }

    /**
     * Runs the last added enabled callback.
     *
     * @return false when no callback is enabled, so the caller handles Back itself
     */
    public boolean dispatchBackPressed() {
        for (int i = this.callbacks.size() - 1; i >= 0; i--) {
            final OnBackPressedCallback callback = this.callbacks.get(i);
            if (callback.isEnabled()) {
                callback.handleOnBackPressed();
                return true;
            }
        }
        return false;
    }
}
