/*
 * Stand-in for com.google.android.material.checkbox.MaterialCheckBox: a platform CheckBox with
 * the two fields app.tint.TintAnimationCallback reads.
 */
package com.google.android.material.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.CheckBox;

/**
 * A plain CheckBox here; the library tints its button with Material theme colours.
 */
public class MaterialCheckBox extends CheckBox {

    /**
     * Tint of the button drawable, or null to leave its tint alone.
     */
    public ColorStateList buttonIconTintList;

    /**
     * The drawable state whose colour in {@link #buttonIconTintList} tints the button while it
     * animates.
     */
    public int[] currentState;

    public MaterialCheckBox(final Context context) {
        super(context);
    }
}
