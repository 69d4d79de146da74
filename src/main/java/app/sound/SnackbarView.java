/*
 * A FrameLayout that SoundHandler attaches to and detaches from the parent. SoundHandler reads
 * animationMode to decide whether the bar fades or appears and disappears at once.
 */
package app.sound;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.SnackbarContentLayout;

/**
 * The view of a {@link Snackbar}: a dark panel whose only child is a SnackbarContentLayout with
 * the message.
 */
public final class SnackbarView extends FrameLayout {

    /**
     * 1 fades the bar in and out; any other mode shows and hides it at once.
     */
    public int animationMode;

    public SnackbarView(final Context context) {
        super(context);
        // The background is a drawable so that setBackgroundTintList can recolour it.
        setBackground(new ColorDrawable(0xff323232));
        // This must be the first and only child, because Snackbar.make reaches the message view
        // through getChildAt(0).
        addView(new SnackbarContentLayout(context));
    }

    public void setAnimationMode(final int animationMode) {
        // Stored only; it takes effect at the next showView or hideView.
        this.animationMode = animationMode;
    }
}
