/*
 * Stand-in for the Material checkbox (com.google.android.material.checkbox, here under this
 * name): a platform CheckBox with the two fields app.tint.TintAnimationCallback reads.
 */
package com.google.android.material.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.CheckBox;

public class b_2 extends CheckBox {

    /**
     * Tint of the button drawable, or null to leave its tint alone.
     */
    public ColorStateList p;

    /**
     * The drawable state whose colour in {@link #p} tints the button while it animates.
     */
    public int[] t;

    public b_2(final Context context) {
        super(context);
    }
}
