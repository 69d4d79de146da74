/*
 * Stand-in for androidx.recyclerview.widget.RecyclerView: a FrameLayout that holds a layout
 * manager, with the nested ItemDecoration, State and LayoutManager types the carousel code uses.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

public class RecyclerView extends FrameLayout {

    private LayoutManager layoutManager;

    public RecyclerView(final Context context) {
        super(context);
    }

    /**
     * Always null here, as the stub has no setLayoutManager; in the library this returns the
     * manager set through that method.
     */
    public LayoutManager getLayoutManager() {
        return this.layoutManager;
    }

    /**
     * Draws extra things over a RecyclerView's children.
     */
    public abstract static class ItemDecoration {

        /**
         * Called after the children are drawn. Draws nothing unless a subclass does.
         */
        public void onDrawOver(final Canvas canvas, final RecyclerView parent, final State state) {
        }
    }

    /**
     * The state of a layout pass, handed to decorations.
     */
    public static class State {
    }

    /**
     * Places the items of the RecyclerView it is attached to; its sizes are that view's.
     */
    public abstract static class LayoutManager {

        /**
         * Until this is set, the getters below throw a NullPointerException; the library's return
         * 0 for a detached manager.
         */
        RecyclerView recyclerView;

        public int getPaddingLeft() {
            return this.recyclerView.getPaddingLeft();
        }

        public int getPaddingRight() {
            return this.recyclerView.getPaddingRight();
        }

        public int getPaddingTop() {
            return this.recyclerView.getPaddingTop();
        }

        public int getPaddingBottom() {
            return this.recyclerView.getPaddingBottom();
        }

        public int getWidth() {
            return this.recyclerView.getWidth();
        }

        public int getHeight() {
            return this.recyclerView.getHeight();
        }

        /**
         * {@link View#LAYOUT_DIRECTION_LTR} or {@link View#LAYOUT_DIRECTION_RTL}.
         */
        public int getLayoutDirection() {
            return this.recyclerView.getLayoutDirection();
        }

        /**
         * The view of the item at that position: the items are the RecyclerView's children, in
         * order. Null when there is none.
         */
        public View findViewByPosition(final int position) {
            return this.recyclerView.getChildAt(position);
        }

        public void requestLayout() {
            this.recyclerView.requestLayout();
        }
    }
}
