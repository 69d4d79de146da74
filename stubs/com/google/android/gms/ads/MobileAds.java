/*
 * Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK): the SDK's global
 * settings. It keeps the request configuration, mute state and volume it is given, and
 * initialize only records the app context; no ad service is started.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private static volatile Context appContext;
    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static volatile boolean appMuted;
    private static volatile float appVolume = 1.0f;

    private MobileAds() {
    }

    public static void initialize(final Context context) {
        appContext = context.getApplicationContext();
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(final RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void setAppMuted(final boolean muted) {
        appMuted = muted;
    }

    public static void setAppVolume(final float volume) {
        appVolume = volume;
    }
}
