/*
 * Owns one banner view per ad unit and swaps them in and out of the controller's overlay layout.
 * The constructor reads the banner's three slots, so the manager's banner and its slots must exist
 * before it runs. createViews must run before setActive or show can act, since both skip a holder
 * without a view. Turning the loader on requests an ad for the banner's next unit, and that slot's
 * listener later calls show with the loaded view.
 */
package app.ads;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.atomic.AtomicBoolean;

import app.input.GameController;
import app.settings.AdHolder;

/**
 * The banner views, one per ad unit, each in an AdHolder. While active, the banner's current unit
 * is loaded and, once its ad has loaded, shown at the bottom of the controller's overlay layout.
 * Inactive, no banner view is shown.
 */
public final class AdLoader {

    public final GameController controller;
    public final AdManager manager;
    public AdHolder firstHolder;
    public AdHolder secondHolder;
    public AdHolder thirdHolder;
    /**
     * show checks this flag again, so an ad that finishes loading after the loader was turned off
     * is not added.
     */
    public final AtomicBoolean active = new AtomicBoolean(false);
    /**
     * The holder whose view is in the overlay layout, or null.
     */
    public AdHolder shown;

    public AdLoader(final GameController controller, final AdManager manager) {
        this.controller = controller;
        this.manager = manager;
        final AdBanner banner = manager.banner;
        firstHolder = new AdHolder(this, banner.firstSlot.stringResId);
        secondHolder = new AdHolder(this, banner.secondSlot.stringResId);
        thirdHolder = new AdHolder(this, banner.thirdSlot.stringResId);
    }

    /**
     * @param index 1 to 3
     */
    public AdHolder getHolder(final int index) {
        return index == 1 ? firstHolder : index == 2 ? secondHolder : thirdHolder;
    }

    /**
     * Makes the view of each ad unit with the given size, its slot listening to it.
     */
    public void createViews(final AdSize size) {
        final AdBanner banner = manager.banner;
        final AdSlot[] slots = {banner.firstSlot, banner.secondSlot, banner.thirdSlot};
        for (final AdSlot slot : slots) {
            // A slot whose index is not 1 or 2 lands in the third holder, so the three slots'
            // indexes must be 1 to 3 and distinct.
            final AdHolder holder = getHolder(slot.index);
            final AdView adView = new AdView(controller.activity);
            adView.setAdUnitId((String) holder.adUnit);
            adView.setAdSize(size);
            holder.adView = adView;
            // Each slot is its own listener, so its load callbacks update this holder's loading
            // flag.
            slot.setListener(slot);
        }
    }

    /**
     * Turned on, the banner moves to its next unit and loads it unless a load is under way.
     * Turned off, the shown view is taken away.
     */
    public void setActive(final boolean active) {
        this.active.set(active);
        if (!active) {
            hide();
            return;
        }
        // The banner moves on even when nothing is requested here. A unit whose load is still
        // running keeps that load, and it is shown when the load ends.
        final AdHolder holder = getHolder(manager.banner.next().index);
        final AdView adView = (AdView) holder.adView;
        // The flag is set before loadAd, so a second setActive(true) in the meantime does not
        // request the same unit twice.
        if (adView != null && !holder.isAdLoading()) {
            ((AtomicBoolean) holder.loading).set(true);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows the holder's view in place of the one shown, at the bottom centre of the overlay
     * layout, while ads are enabled and the loader is active.
     */
    public void show(final AdHolder holder) {
        final View adView = (View) holder.adView;
        // A view that still has a parent is not added again, since addView would throw for it.
        if (!manager.enabled.get() || !active.get() || adView == null || adView.getParent() != null) {
            return;
        }
        // The old view comes out first, so at most one banner sits in the layout.
        hide();
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        controller.overlayLayout.addView(adView, params);
        shown = holder;
    }

    /**
     * Takes the shown view out of the overlay layout.
     */
    public void hide() {
        final AdHolder holder = shown;
        if (holder != null) {
            controller.removeOverlayView((View) holder.adView);
            shown = null;
        }
    }
}
