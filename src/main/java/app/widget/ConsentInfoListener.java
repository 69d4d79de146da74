/*
 * Links the consent update to ad setup: on success it reads the consent state from the manager and
 * calls initAds when ads may be requested.
 */
package app.widget;

import com.google.android.ump.ConsentInformation;

import app.sound.SoundManager;

/**
 * Success listener of the consent information update. The kind 1 SoundManager holds the consent
 * information in lockOrSounds.
 */
public final class ConsentInfoListener {

    public final SoundManager manager;

    public ConsentInfoListener(final SoundManager manager) {
        this.manager = manager;
    }

    /**
     * Sets up the ads once the consent information says they may be requested. initAds runs its
     * setup only once.
     */
    public void onConsentInfoUpdateSuccess() {
        // lockOrSounds is cast to ConsentInformation, so this listener works only with a manager
        // whose lockOrSounds holds that object.
        if (((ConsentInformation) manager.lockOrSounds).canRequestAds()) {
            manager.initAds();
        }
    }
}
