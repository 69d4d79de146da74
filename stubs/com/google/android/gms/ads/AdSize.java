/*
 * Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK): a banner size in dp.
 * The adaptive sizes keep the width they are given; the anchored one leaves its height to the
 * SDK (AUTO_HEIGHT), as it is only known once an ad loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    private static final int AUTO_HEIGHT = -2;

    public static final AdSize INVALID = new AdSize(0, 0);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);

    private final int width;
    private final int height;

    private AdSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @return An inline adaptive size of the given width, at most maxHeight dp high.
     */
    public static AdSize getInlineAdaptiveBannerAdSize(final int width, final int maxHeight) {
        return new AdSize(width, maxHeight);
    }

    /**
     * @return An anchored adaptive size of the given width for the current orientation.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(final Context context, final int width) {
        // The context is ignored here and the height left at AUTO_HEIGHT; the library works out a
        // fixed height from the device's screen.
        return new AdSize(width, AUTO_HEIGHT);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof AdSize && ((AdSize) other).width == width && ((AdSize) other).height == height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }
}
