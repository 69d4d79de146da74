/*
 * Groups the ad parts of one controller. The banner and loader start null and are filled later.
 * The enabled flag starts on, and the loader checks it before showing a view.
 */
package app.ads;

import java.util.concurrent.atomic.AtomicBoolean;

import app.input.GameController;

/**
 * Ad state of one controller, made by SoundManager.initAds: the banner's ad units and the loader
 * of their views. GameController.release turns {@code enabled} off, after which nothing is shown.
 */
public final class AdManager {

    public final GameController controller;
    public AdBanner banner;
    public AdLoader loader;
    public final AtomicBoolean enabled = new AtomicBoolean(true);

    public AdManager(final GameController controller) {
        this.controller = controller;
    }
}
