/*
 * Gives the chip view its outline from the chip's drawable.
 */
package app.chip;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

public final class ChipOutlineProvider extends ViewOutlineProvider {

    public final Chip chip;

    public ChipOutlineProvider(final Chip fc) {
	chip = fc;
    }

    @Override
    public void getOutline(View view, Outline outline) {
	ChipContentDrawable drawable = chip.chipDrawable;
	if (drawable != null) {
	    drawable.getOutline(outline);
	} else {
	    // Without a drawable, the outline is fully transparent.
	    outline.setAlpha(0.0f);
	}
    }
}
