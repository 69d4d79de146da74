/*
 * Forwards touches that land outside a dialog's content area to the dialog as outside touches, and
 * leaves touches inside to normal handling.
 */
package dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener {
    public final int top;
    public final int touchSlop;
    public final int left;
    public final Dialog dialog;

    public OutsideTouchListener(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        this.left = rect.left;
        this.top = rect.top;
        // Window touch slop from the dialog's context, used to place the rewritten event beyond
        // the window edge.
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Touches inside the content area are left alone; others are forwarded to the dialog as outside touches
        View content = view.findViewById(android.R.id.content);

        // Content bounds are offset by the rect's left and top before the touch point is tested.
        int contentLeft = left;
        contentLeft += content.getLeft();
        int contentWidth = content.getWidth();
        int contentTop = top;
        contentTop += content.getTop();
        int contentHeight = content.getHeight();
        if ((new RectF(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentHeight)).contains(event.getX(), event.getY())) {
            return false;
        } else {
            MotionEvent outsideEvent = MotionEvent.obtain(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // ACTION_UP becomes ACTION_OUTSIDE (4).
                outsideEvent.setAction(4);
            }

            // Below API 28 the copy becomes a down event at (-slop-1, -slop-1); a slop of 16 gives
            // (-17, -17), just past the slop margin.
            if (Build.VERSION.SDK_INT < 28) {
                outsideEvent.setAction(0);
                int slop = this.touchSlop;
                outsideEvent.setLocation((float)(-slop - 1), (float)(-slop - 1));
            }

            view.performClick();
            return this.dialog.onTouchEvent(outsideEvent);
        }
    }
}
