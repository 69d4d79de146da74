/*
 * A single Runnable class for three unrelated posts, chosen by kind. target is cast to the type
 * its kind expects, so a mismatched pair fails with a ClassCastException when run.
 */
package app.tasks;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.carousel.CarouselLayoutManager;

import app.ads.AdManager;
import rc4812.android.classicmastermind.MainActivity;

/**
 * Task whose work depends on {@code kind}:
 * 10 - hides the action bar of the MainActivity target (posted after onPostCreate);
 * 11 - starts the ads SDK for the AdManager target (run on its own thread by SoundManager.initAds);
 * 12 - lays the CarouselLayoutManager target out again after its view's bounds changed.
 */
public final class AdRunnable implements Runnable {

    public final Object target;
    public final int kind;

    public AdRunnable(final Object target, final int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        // A kind other than 10, 11 or 12 does nothing.
        switch (kind) {
            case 10:
                ((MainActivity) target).hideActionBar();
                break;
            case 11:
                // The SDK is initialised with the activity held by the AdManager's controller, not
                // with the AdManager itself.
                MobileAds.initialize(((AdManager) target).controller.activity);
                break;
            case 12:
                ((CarouselLayoutManager) target).refreshKeylines();
                break;
        }
    }
}
