/*
 * Serves as the load listener of its own unit's view and keeps that unit's loading flag in step
 * with its requests. Every lookup goes from the banner to the manager, the loader and then the
 * holder, so the loader must exist before any callback arrives.
 */
package app.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.concurrent.atomic.AtomicBoolean;

import app.settings.AdHolder;

/**
 * One ad unit of the banner: the string resource with its id, its number (1 to 3) and the
 * listener of the view that shows it. A loaded ad is shown at once.
 */
public final class AdSlot extends AdListener {

    public final AdBanner banner;
    public final int stringResId;
    public final int index;

    public AdSlot(final AdBanner banner, final int stringResId, final int index) {
        this.banner = banner;
        this.stringResId = stringResId;
        this.index = index;
    }

    /**
     * @return The loader's holder of this unit's view.
     */
    public AdHolder getHolder() {
        return banner.manager.loader.getHolder(index);
    }

    /**
     * Sets the listener of this unit's view; null detaches it.
     */
    public void setListener(final AdListener listener) {
        final AdView adView = (AdView) getHolder().adView;
        if (adView != null) {
            adView.setAdListener(listener);
        }
    }

    @Override
    public void onAdLoaded() {
        // The flag is cleared before show, so a later setActive can request this unit again even
        // when show returns early.
        final AdHolder holder = getHolder();
        ((AtomicBoolean) holder.loading).set(false);
        banner.manager.loader.show(holder);
    }

    /**
     * A failed load only clears the flag; nothing is shown and no retry starts here.
     */
    @Override
    public void onAdFailedToLoad(final LoadAdError error) {
        ((AtomicBoolean) getHolder().loading).set(false);
    }
}
