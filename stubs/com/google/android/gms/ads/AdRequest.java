/*
 * Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK): the request passed to
 * AdView.loadAd. It carries nothing, as the game sets no targeting.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
