/*
 * Stand-in for com.google.android.ump.UserMessagingPlatform, the entry point of the User Messaging
 * Platform (consent) SDK: getConsentInformation(Context) gives the app's one consent information
 * object.
 */
package com.google.android.ump;

import android.content.Context;

public final class UserMessagingPlatform {

    private static ConsentInformation consentInformation;

    /**
     * @return The app's consent information, the same object on every call.
     */
    public static synchronized ConsentInformation getConsentInformation(final Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }
}
