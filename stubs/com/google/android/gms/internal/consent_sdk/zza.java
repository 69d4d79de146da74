/*
 * Stand-in for com.google.android.gms.internal.consent_sdk.zza, the internal entry point of the
 * User Messaging Platform (consent) SDK. zza(Context).zzb() gives the app's one consent
 * information object, as UserMessagingPlatform.getConsentInformation(Context) does.
 */
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

public final class zza {

    private static zza instance;

    private final zzj consentInformation = new zzj();

    /**
     * @return The one instance of the app.
     */
    public static synchronized zza zza(final Context context) {
        if (instance == null) {
            instance = new zza();
        }
        return instance;
    }

    /**
     * @return The app's consent information.
     */
    public zzj zzb() {
        return consentInformation;
    }
}
