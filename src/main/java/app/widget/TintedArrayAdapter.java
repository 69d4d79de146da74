package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

/**
 * ArrayAdapter that tints the background of the list item whose text
 * matches the source's current text
 */
public final class TintedArrayAdapter extends ArrayAdapter<String>
{
    /**
     * Applies pressedTint and selectedTint to the single item whose text equals the source's
     * current text.
     */
    public final TintSource source;
    public ColorStateList pressedTint, selectedTint;


    /**
     * Constructor
     *
     * @param field           the view whose text and colors drive the tint
     * @param context         the application or activity context
     * @param layout_id       layout resource id
     * @param objects         the array to adapt
     */
    public TintedArrayAdapter(final TintSource field,
                              final Context context,
                              final int layout_id,
                              final String[] objects)
    {
        super(context, layout_id, objects);

        source = field;

        // Tints are computed once, here, from the source's current colors. Call updateTints again
        // after those colors change, or items keep the old tints.
        updateTints();
    }

    /**
     * Initialize field tints' ColorStateLists
     */
    public final void updateTints() {
        if (source.tintColors != null) {
            final int[] colors = { 0x00000000, 0x00000000 };
            final int[][] states;

            // A ColorStateList takes the first entry whose states match, so the empty catch-all
            // entry must stay last. Outside the pressed state it gives transparent.
            states = new int[][]{ // states same size as colors
                    // pressed
                    new int[]{ android.R.attr.state_pressed },
                    new int[]{ } // empty matches always
            };

            colors[0] = source.tintColors.getColorForState(states[0], 0);

            pressedTint = new ColorStateList(states, colors);
        } else {
            pressedTint = null;
        }

        if (source.backgroundColor != 0 && source.tintColors != null) {
            final int[] colors =
                    { 0x00000000, 0x00000000, 0x00000000 };

            // A negative attribute means that state must be absent. Pressing therefore skips the
            // selected and hovered entries and falls to the plain background.
            final int[][] states = new int[][]{ // states same size as colors
                    // selected but nonpressed item
                    new int[]{ android.R.attr.state_selected, -android.R.attr.state_pressed },
                    // hovered over nonpressed item
                    new int[]{ android.R.attr.state_hovered, -android.R.attr.state_pressed },
                    // all other states (match always)
                    new int[]{ }
            };

            final int hovered_color, selected_color;

            selected_color =
                    source.tintColors.getColorForState(states[0], 0);
            hovered_color =
                    source.tintColors.getColorForState(states[1], 0);

            // The tint is composited over the background to give one color. For example, tint
            // 0x40000000 over 0xFFFFFFFF gives about 0xFFBFBFBF.
            colors[0] = ColorUtils.compositeColors(selected_color, source.backgroundColor);
            colors[1] = ColorUtils.compositeColors(hovered_color, source.backgroundColor);
            colors[2] = source.backgroundColor;

            selectedTint = new ColorStateList(states, colors);
        } else {
            selectedTint = null;
        }
    }

    /**
     * Override original adapter's View method to update each element's
     * background
     *
     * @param position     adapter item position
     * @param convertView  view to reuse, if any
     * @param parent  parent view
     * @return the item view
     */
    @Override
    public View getView(final int position,
                        final View convertView,
                        final ViewGroup parent)
    {
        final View view = super.getView(position, convertView, parent);

        if (view instanceof TextView) {
            final TextView tv = (TextView)view;
            Drawable background = null;

            // Every item gets its background set, and non-matching items get null. A recycled
            // convertView therefore never keeps the highlight of the item it showed before.
            if (source.getText().toString().contentEquals(tv.getText())
            &&  source.backgroundColor != 0) {
                background = new ColorDrawable(source.backgroundColor);
                if (pressedTint != null) {
                    DrawableCompat.setTintList(background, selectedTint);
                    background =
                            new RippleDrawable(pressedTint, background, null);
                }
            }

            ViewCompat.setBackground(tv, background);
        }
        return view;
    }
}
