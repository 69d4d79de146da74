/*
 * LineHeightTextView is a text view that, after applying a text appearance, checks a theme boolean
 * that defaults to true. When it is true, the view reads a line height from that appearance and
 * applies it. resolveDimensionPixelSize tries the given attribute indices in order, following
 * theme attribute references, and returns the first non-negative pixel size, or -1 if there is
 * none.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import attr.AttributeLookup;

public final class LineHeightTextView extends AppCompatTextView {

	public LineHeightTextView (
			final Context      context    ,
			final AttributeSet attributeset,
			final int          defStyle   ) {
		super (context, attributeset, defStyle);
	}

	@Override
	public final void  setTextAppearance  (
			final Context context     ,
			final int     textAppearance) {
		super.setTextAppearance (context, textAppearance) ;
		// Applies the appearance's line height when the theme enables it.
		if (AttributeLookup  .resolveBoolean (
				context             ,
				2130969613          ,
				true               ))                 {
			// The appearance's attributes are read through the theme, and the array is recycled
			// once the height is resolved.
			final TypedArray typedArray = context
					.getTheme            ()
					.obtainStyledAttributes (
							textAppearance          ,
							res.Styleable.TextAppearance ) ;
			final int lineHeight  = LineHeightTextView
					.resolveDimensionPixelSize (
							this.getContext  ()  ,
							typedArray           ,
							1                    ,
							2)  ;
			typedArray.recycle ()           ;
			// -1 means neither index gave a size, so the current line height is kept.
			if (lineHeight >= 0)                  {
				this.setLineHeight      (
						lineHeight              )  ;
			}
		}
	}

	public static int resolveDimensionPixelSize   (
			final Context    context     ,
			final TypedArray typedArray  ,
			final int... resources) {
		int result = -1                               ;
		// The loop stops at the first index that yields a size of 0 or more. If index 1 is unset
		// it gives -1 and index 2 is tried next.
		for (int i = 0; i < resources.length && result < 0; i++) {
			final int       res = resources[i]              ;
			final TypedValue value = new TypedValue()       ;
			if (typedArray
					.getValue(res, value)         &&
					value.type == TypedValue.TYPE_ATTRIBUTE) {
				final TypedArray ta = context
						.getTheme  ()
						.obtainStyledAttributes (
								new int []{value.data}) ;
				result = ta.getDimensionPixelSize(0, -1);
				ta       .recycle ()                       ;
			} else {
				result = typedArray
						.getDimensionPixelSize(res, -1)  ;
			}
		}
		return result;
	}
}
