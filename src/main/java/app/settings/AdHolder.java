package app.settings;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ads.AdLoader;
import sprite.LabelSprite;

/**
 * The state of an ad (loading flag, unit id and view), or else three methods.
 */
public final class AdHolder {
    public Object loading;
    public Object adUnit;
    public Object adView;

    /**
     * This form only stores the three methods in the fields.
     */
    public AdHolder(Method first, Method second, Method third) {
        loading = first;
        adUnit = second;
        adView = third;
    }

    public AdHolder(AdLoader am, int labelRes) {
        adUnit = "";
        if (((String) adUnit).isEmpty()) {
            // The ad unit id is read through labelRes, with "" as the default.
            adUnit = LabelSprite.getStringOrDefault(labelRes, "", am.controller.activity);
        }
        // Set to false, and adView is null until a view is attached.
        loading = new AtomicBoolean(false);
        adView = null;
    }

    public AdHolder() {
    }

    /**
     * Tells whether the banner is loading or is marked as loading.
     */
    public boolean isAdLoading() {
        AdView av = (AdView) adView;
        // False whenever there is no view, even if the flag is set.
        return av != null && (av.isLoading() || ((AtomicBoolean) loading).get());
    }
}
