/*
 * Stand-in for com.google.android.material.chip.Chip: a platform CheckBox with the two fields
 * the app.chip helpers read.
 */
package com.google.android.material.chip;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.chip.ChipContentDrawable;

/**
 * A plain CheckBox here; the library's chip creates and draws its own chip drawable.
 */
public class Chip extends CheckBox {

    /**
     * The listener told of check changes, or null.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;

    /**
     * The drawable that shows the chip's text and gives its outline, or null.
     */
    public ChipContentDrawable chipDrawable;

    public Chip(final Context context) {
        super(context);
    }
}
