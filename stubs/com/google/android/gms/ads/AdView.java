/*
 * Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK, play-services-ads): a
 * banner view. It keeps the ad unit, size, listener and request it is given and its
 * paused/destroyed state, and loads no ad, so it stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private AdRequest request;
    private boolean paused;
    private boolean destroyed;

    public AdView(final Context context) {
        super(context);
    }

    public void setAdUnitId(final String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Both setters here replace an earlier value; the library allows one call each and throws
     * IllegalStateException on a second.
     */
    public void setAdSize(final AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(final AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Keeps the request; no ad is fetched.
     */
    public void loadAd(final AdRequest request) {
        this.request = request;
    }

    /**
     * @return False: no load is ever under way.
     */
    public boolean isLoading() {
        return false;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }
}
