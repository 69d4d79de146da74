package app.tint;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * Tints the checkbox drawable around each animation run. When box.buttonIconTintList is null, the
 * drawable's tint is left as it is.
 */
public final class TintAnimationCallback extends Animatable2Compat.AnimationCallback {

    public final MaterialCheckBox checkBox;

    public TintAnimationCallback(final MaterialCheckBox box) {
	checkBox = box;
    }

    @Override
    public void onAnimationEnd(final Drawable drawable) {
	super.onAnimationEnd(drawable);
	final ColorStateList list = checkBox.buttonIconTintList;
	if (list != null) DrawableCompat.setTintList(drawable, list);
    }

    @Override
    public void onAnimationStart(final Drawable drawable) {
	super.onAnimationStart(drawable);
	final MaterialCheckBox box = checkBox;
	final ColorStateList list = box.buttonIconTintList;
	if (list != null) {
	    // During the run, only the color for state box.currentState is applied. The full list is
	    // set again when the run ends.
	    DrawableCompat.setTint(drawable,
		list.getColorForState(box.currentState, list.getDefaultColor()));
	}
    }
}
