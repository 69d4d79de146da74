/*
 * Stand-in for com.google.android.gms.ads.internal.util.a_2, an internal helper of the Google
 * Mobile Ads SDK (play-services-ads). Only j, which lets a window draw into the display cutout.
 */
package com.google.android.gms.ads.internal.util;

import android.view.WindowManager;

public final class a_2 {

    /**
     * Sets the cutout mode of the given window attributes to short edges (API 28 and above). The
     * attributes are changed in place; the window picks them up on its next flag change.
     */
    public static void j(final WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
