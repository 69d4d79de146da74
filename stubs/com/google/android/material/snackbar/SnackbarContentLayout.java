/*
 * Stand-in for com.google.android.material.snackbar.SnackbarContentLayout (Material Components):
 * the row inside a snackbar holding its message, an AppCompatTextView with the id
 * R.id.snackbar_text. The game shows no action button, so the inline action width is only kept.
 */
package com.google.android.material.snackbar;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;

public class SnackbarContentLayout extends LinearLayout {

    private final TextView messageView;
    private int maxInlineActionWidth;

    public SnackbarContentLayout(final Context context) {
        super(context);
        messageView = new AppCompatTextView(context);
        messageView.setId(R.id.snackbar_text);
        // 16 dp at the sides and 14 dp above and below the text.
        final float density = context.getResources().getDisplayMetrics().density;
        messageView.setPadding((int) (16 * density), (int) (14 * density), (int) (16 * density), (int) (14 * density));
        // Only the message is added; the library's layout also holds an action button beside it.
        addView(messageView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
    }

    public TextView getMessageView() {
        return messageView;
    }

    public void setMaxInlineActionWidth(final int width) {
        maxInlineActionWidth = width;
    }
}
