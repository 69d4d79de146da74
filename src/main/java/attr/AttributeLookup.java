/*
 * Static helpers around Theme.resolveAttribute. resolve does the lookup, and the other two build
 * on it, one throwing when the attribute is missing and one falling back to a default.
 */
package attr;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads attributes from a context's theme.
 */
public final class AttributeLookup {

    /**
     * Private so the class is never instantiated.
     */
    private AttributeLookup() {
    }

    /**
     * The theme's value for the attribute with references resolved, or null when the theme does
     * not set it.
     */
    public static TypedValue resolve(final Context context, final int attributeResId) {
        final TypedValue typedValue = new TypedValue();
        // Each call fills a fresh TypedValue. Passing true for resolveRefs follows references, so
        // an attribute that points at a resource yields that resource's final value.
        return context.getTheme().resolveAttribute(attributeResId, typedValue, true) ? typedValue : null;
    }

    /**
     * Like {@link #resolve}, but a theme without the attribute is an error.
     *
     * @param componentName the class that needs the attribute, named in the exception
     * @throws IllegalArgumentException when the theme does not set the attribute
     */
    public static TypedValue resolveRequired(final Context context, final int attributeResId, final String componentName) {
        final TypedValue typedValue = resolve(context, attributeResId);
        if (typedValue == null) {
            // The message gives the attribute id in hex, since the method has no name for it.
            throw new IllegalArgumentException(componentName + " needs theme attribute 0x"
                    + Integer.toHexString(attributeResId) + ", which the theme does not set.");
        }
        return typedValue;
    }

    /**
     * The theme's boolean for the attribute, or defaultValue when the theme sets no boolean there.
     */
    public static boolean resolveBoolean(final Context context, final int attributeResId, final boolean defaultValue) {
        final TypedValue typedValue = resolve(context, attributeResId);
        // Only a TYPE_INT_BOOLEAN value counts. An unset attribute, or one that resolves to an
        // integer, colour or string, yields defaultValue. For a boolean, any non-zero data is
        // true.
        return typedValue != null && typedValue.type == TypedValue.TYPE_INT_BOOLEAN ? typedValue.data != 0 : defaultValue;
    }
}
