/*
 * Watches a view's layout. When its bounds actually move or resize, it posts an AdRunnable built
 * from the carousel layout manager, to run later on the view's UI thread.
 */
package carousel;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

import app.tasks.AdRunnable;

public final class CarouselLayoutChangeListener implements android.view.View.OnLayoutChangeListener
{
    public final CarouselLayoutManager layoutManager;

    public CarouselLayoutChangeListener(final CarouselLayoutManager layoutManager)
    {
        this.layoutManager = layoutManager;
    }

    @Override
    public final void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight,
            final int oldBottom)
    {
        // Throws NullPointerException here if the listener was built with a null manager.
        this.layoutManager.getClass();
        // Returns early when all four edges are unchanged, so layout passes that change nothing do
        // not queue more work.
        if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) return;
        view.post(new AdRunnable(CarouselLayoutChangeListener.this.layoutManager, 12));
    }

}
