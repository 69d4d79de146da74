/*
 * Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads SDK): the error handed to
 * AdListener.onAdFailedToLoad. The game reads nothing from it.
 */
package com.google.android.gms.ads;

public final class LoadAdError {

    private LoadAdError() {
    }
}
