/*
 * An AutoCompleteTextView that only adds two public fields for an adapter to read. It sets neither
 * itself, so tintColors starts null and backgroundColor starts at 0.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.AutoCompleteTextView;

/**
 * Text field whose current text and colors a TintedArrayAdapter uses to tint the matching item of
 * its drop-down list.
 */
public final class TintSource extends AutoCompleteTextView
{
    /**
     * Colors for the selected, hovered and pressed item, or null for no tint.
     */
    public ColorStateList tintColors;

    /**
     * Background of the matching item; 0 leaves items without a background.
     */
    public int backgroundColor;

    public TintSource(final Context context)
    {
        // There is only this one-argument constructor, so the field can be built from code but not
        // inflated from XML, which needs a constructor that takes an AttributeSet.
        super(context);
    }
}
