/*
 * Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK): the callbacks of an
 * AdView's loads. The stand-in AdView loads nothing, so they are never called.
 */
package com.google.android.gms.ads;

/**
 * Both callbacks are abstract here, whereas the library's are empty and optional.
 */
public abstract class AdListener {

    /** An ad was loaded into the view. */
    public abstract void onAdLoaded();

    /** A load ended without an ad. */
    public abstract void onAdFailedToLoad(LoadAdError error);
}
