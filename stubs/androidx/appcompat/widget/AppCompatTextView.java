/*
 * Stand-in for androidx.appcompat.widget.AppCompatTextView: the platform TextView.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A plain TextView here, whereas the library class adds AppCompat tinting and text compatibility.
 */
public class AppCompatTextView extends TextView {

    public AppCompatTextView(final Context context) {
        super(context);
    }

    public AppCompatTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
