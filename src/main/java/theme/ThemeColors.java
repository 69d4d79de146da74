package theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import attr.AttributeLookup;

/**
 * Static color helpers that read theme attributes and derive colors from them.
 */
public abstract class ThemeColors {

    /**
     * Resolves an attribute color from a context (Activity/theme wrapper).
     * Returns the fallback if the attribute cannot be resolved.
     */
    public static int resolveColorAttr(Context context, int attrResId, int fallbackColor) {
        TypedValue typedValue = AttributeLookup.resolve(context, attrResId);
        Integer resolved = null;
        if (typedValue != null) {
            // A nonzero resourceId means the attribute points at a color resource, which is loaded
            // through ContextCompat. Otherwise data holds the inline ARGB value.
            if (typedValue.resourceId != 0) {
                resolved = ContextCompat.getColor(context, typedValue.resourceId);
            } else {
                resolved = typedValue.data;
            }
        }
        return resolved != null ? resolved : fallbackColor;
    }

    /**
     * Resolves an attribute color from a view, using the view's context/theme.
     */
    public static int resolveViewColor(View view, int attrResId) {
        Context context = view.getContext();
        TypedValue typedValue = AttributeLookup.resolveRequired(view.getContext(), attrResId, view.getClass().getCanonicalName());
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColor(context, typedValue.resourceId);
        }
        return typedValue.data;
    }

    /**
     * Returns true when the color is bright enough to be considered "light".
     */
    public static boolean isLightColor(int color) {
        // Luminance runs 0 to 1, so only colors brighter than the midpoint count as light. Fully
        // transparent is never light.
        return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5d;
    }

    /**
     * Blends overlay color at overlayAlpha (0..1) on top of base color.
     */
    public static int blendColor(int base, int overlay, float overlayAlpha) {
        // The overlay's own alpha is scaled before compositing. For example, alpha 255 at
        // overlayAlpha 0.4 gives round(102.0) = 102.
        return ColorUtils.compositeColors(
                ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * overlayAlpha)),
                base
        );
    }
}
