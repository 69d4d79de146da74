/*
 * Views are created first, because setActive finds nothing to load in holders that have no view
 * yet.
 */
package app.ads;

import com.google.android.gms.ads.AdSize;

/**
 * Run on the UI thread by SoundManager.initAds: gives the banner views their size and starts
 * showing the banner.
 */
public final class AdSizeTask implements Runnable {

    public final AdManager manager;
    public final AdSize size;

    public AdSizeTask(final AdManager manager, final AdSize size) {
        this.manager = manager;
        this.size = size;
    }

    @Override
    public void run() {
        final AdLoader loader = manager.loader;
        loader.createViews(size);
        loader.setActive(true);
    }
}
