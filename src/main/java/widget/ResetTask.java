/*
 * Wraps a board view and a reset kind in a Runnable. run takes itself out of the view's task list
 * through cancelTask, then calls refreshPanels only when hasChanges is true, so a board that
 * nothing has moved is left alone.
 */
package widget;

import app.board.BoardView;

/**
 * Posted by BoardView.reset once the settings panel is gone. On the main thread it puts the board
 * panels back at their origins if anything has moved them since the slide ended, which is the
 * case hasChanges reports.
 */
public final class ResetTask implements Runnable {
    public final BoardView view;
    /**
     * The kind of reset; BoardView.reset posts kind 3, the only one there is.
     */
    public final int kind;

    public ResetTask(BoardView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // postTask keeps a task listed until it is cancelled, so the task takes itself off first.
        view.cancelTask(this);
        if (view.hasChanges()) {
            view.refreshPanels();
        }
    }
}
