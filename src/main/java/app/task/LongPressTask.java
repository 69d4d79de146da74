/*
 * Runnable posted with a kind code. Only kind 1 does anything: it locks the handler's press state
 * and resets the pressed piece.
 */
package app.task;

import app.input.BoardTouchHandler;
import app.score.CounterCell;

/**
 * Posted by BoardTouchHandler.handleLongPress when a board piece is pressed, and run 850 ms later
 * unless the press ends or leaves the piece first. Kind 1 is the long press on a board piece.
 */
public final class LongPressTask implements Runnable {
    public final int kind;
    public final BoardTouchHandler handler;
    public final CounterCell piece;

    public LongPressTask(int kind, BoardTouchHandler handler, CounterCell piece) {
        this.kind = kind;
        this.handler = handler;
        this.piece = piece;
    }

    @Override
    public void run() {
        // Any other kind runs as a no-op.
        if (kind == 1) {
            // The long press takes over the gesture: handleBoardTouch skips the drag code while
            // pressLocked is set, so the piece no longer follows the finger and is put back now.
            handler.pressLocked.set(true);
            // The piece is reset only after the lock is set, so touch handling already skips the
            // drag code by then.
            piece.reset();
        }
    }
}
