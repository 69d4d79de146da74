/*
 * Handles font loading results for one of two targets chosen by type. Type 0 means the target is a
 * Chip, and any other value means a TextMeasureHelper whose listener is a ChipContentDrawable. For
 * the helper, the measured size is marked stale and the drawable remeasures and redraws. For the
 * chip, setting the text again makes layout run with the new typeface.
 */
package app.chip;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import font.FontCallback;
import text.TextMeasureHelper;
import text.TextSizeListener;

public final class FontCallbackWrapper extends FontCallback {

    public final Object target;

    public final int type;

    public FontCallbackWrapper(final Object target, final int type) {
	this.type = type;
	this.target = target;
    }

    @Override
    public void onFontFailed(final int reason) {
	switch (type) {
	    case 0: {
		// A failed font load for a chip target changes nothing.
		break;
	    }
	    default: {
		final TextMeasureHelper textPaint = (TextMeasureHelper) target;
		textPaint.sizeDirty = true;
		// The listener reference may return null; then only the dirty flag is set.
		final TextSizeListener callback = textPaint.listenerRef.get();
		if (callback != null) {
		    final ChipContentDrawable chipDrawable = (ChipContentDrawable) callback;
		    chipDrawable.refreshSize();
		    chipDrawable.invalidateSelf();
		    break;
		}
		break;
	    }
	}
    }

    @Override
    public void onFontRetrieved(final Typeface typeface, final boolean isFallbackFont) {
	switch (type) {
	    case 0: {
		final Chip chip = (Chip) target;
		// Setting the text again makes the chip measure it with the new typeface. chipDrawable.text
		// is used when chipDrawable.showText is set.
		chip.setText(chip.chipDrawable.showText ? chip.chipDrawable.text : chip.getText());
		chip.requestLayout();
		chip.invalidate();
		break;
	    }
	    default: {
		// A fallback font leaves the helper's size untouched.
		if (!isFallbackFont) {
		    final TextMeasureHelper textPaint = (TextMeasureHelper) target;
		    textPaint.sizeDirty = true;
		    final TextSizeListener callback = textPaint.listenerRef.get();
		    if (callback != null) {
			final ChipContentDrawable chipDrawable = (ChipContentDrawable) callback;
			chipDrawable.refreshSize();
			chipDrawable.invalidateSelf();
			break;
		    }
		    break;
		}
		break;
	    }
	}
    }
}
