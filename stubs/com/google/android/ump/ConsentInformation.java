/*
 * Stand-in for com.google.android.ump.ConsentInformation, the User Messaging Platform's consent
 * information. No consent service is asked and no form is shown: an update request is
 * answered at once as a success, and from then on ads may be requested.
 */
package com.google.android.ump;

import android.app.Activity;

import app.consent.ConsentParams;
import app.widget.ConsentErrorListener;
import app.widget.ConsentInfoListener;

public final class ConsentInformation {

    private volatile boolean canRequestAds;

    /**
     * Answers the request through the success listener; the failure listener is never called.
     */
    public void requestConsentInfoUpdate(final Activity activity, final ConsentParams params,
            final ConsentInfoListener onSuccess, final ConsentErrorListener onFailure) {
        canRequestAds = true;
        // Called before this method returns, on the caller's thread; the library answers later,
        // asynchronously.
        onSuccess.onConsentInfoUpdateSuccess();
    }

    /**
     * @return True once an update request has been answered.
     */
    public boolean canRequestAds() {
        return canRequestAds;
    }
}
