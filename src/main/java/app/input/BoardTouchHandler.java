/*
 * Routes each touch event on the game's board view to a handler chosen by the touched sprite's
 * priority and depth, and carries the state of one gesture between events. handlePieceTouch is the
 * entry point: it refreshes host and board, claims pendingTarget, stores touchX and touchY,
 * dispatches, and after a release, cancel, outside or scroll event calls cancelGestureLocked to
 * clear everything. Button-like sprites install a TouchHandler in gesture on the press, forward
 * moves to it and hand it the release before dropping it. Pieces are dragged here and resolved by
 * releasePiece into commits, moves, swaps, hints or cleared cells on GameController. The dragging,
 * gestureActive and pressLocked flags, the drag offsets and draggedPiece are shared by all
 * handlers, so each handler relies on handlePieceTouch having set the touch coordinates first.
 */
package app.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import app.message.SnackbarTask;
import app.settings.Mastermind;
import app.settings.AdHolder;
import app.settings.GameKey;
import app.sound.SoundManager;
import app.sound.Snackbar;
import app.board.BoardView;
import app.score.CounterBase;
import app.score.CounterCell;
import app.surface.Sprite;
import app.table.TableSlot;
import app.task.LongPressTask;
import game.touch.MenuButtonHandler;
import game.touch.ScrollTouchHandler;
import game.touch.StateUpdateHandler;
import game.touch.SwipeMenuHandler;
import game.touch.SwipeSelectHandler;
import game.touch.TouchHandler;
import board.BoardPanel;
import grid.GridPanel;
import sprite.LabelSprite;
import ui.SpriteGroup;
import ui.graphics.ViewHelper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One instance is shared through getInstance; its fields describe at most one gesture at a time,
 * from the press that claims pendingTarget to the cleanup in cancelGestureLocked.
 */
public final class BoardTouchHandler {

    /**
     * Controller captured at construction; used for sounds, the pending selection, the board view
     * and game actions.
     */
    public final GameController game;
    /**
     * Game state reference read once in the constructor; several methods reread game.gameState
     * instead, so the two can differ if the controller's state object is replaced before
     * getInstance builds a new handler.
     */
    public final Mastermind state;

    /**
     * True from the press handled by startGesture, handlePieceDrag, handleRecordsTouch or
     * handleBoardTouch until the gesture ends; a drag whose first move finds it false plays the
     * pick-up sound a press would have played, and handleButtonClick ignores moves while it is
     * true.
     */
    public final AtomicBoolean gestureActive  = new AtomicBoolean(false);
    /**
     * Delegate installed on a press for menu, scroll, swipe and state-update gestures; moves and
     * the release are forwarded to it under its own monitor, and it is set back to null once the
     * release has been delivered.
     */
    public TouchHandler gesture;

    /**
     * While true the board handlers stop processing the current event after handleLongPress; this
     * class only clears it, when a long-press task is posted or cancelled.
     */
    public final AtomicBoolean pressLocked  = new AtomicBoolean(false);
    /**
     * Non-null while a long-press task is scheduled on host; it keeps a second task from being
     * posted for the same press.
     */
    public LongPressTask longPressTask      = null;

    /**
     * Set once a move turns a press into a drag or swipe; release code treats the gesture as a
     * drop when it is true and as a tap otherwise.
     */
    public final AtomicBoolean dragging   = new AtomicBoolean(false);
    /**
     * X position of the first move of a horizontal swipe; later moves measure their distance from
     * it.
     */
    public float dragStartX;
    /**
     * Coordinates of the current event, written by handlePieceTouch before dispatch and read by
     * every handler instead of the event itself.
     */
    public float touchX, touchY;
    /**
     * Distance from the finger to the dragged piece's top-left corner, subtracted on each move so
     * the piece keeps its grab point.
     */
    public float offsetX, offsetY;
    /**
     * Floating copy created when a piece of an earlier row is dragged; it is added to host as a
     * layer and removed again on release or cancel.
     */
    public CounterCell draggedPiece;

    /**
     * Sprite that owns the gesture in progress, or null when idle; handlePieceTouch fills it and
     * cancelGestureLocked empties it.
     */
    public AtomicReference pendingTarget = new AtomicReference(null);
    /**
     * Grid panel of the board, refetched from host on every touch; drop targets in the current row
     * are looked up in it.
     */
    public GridPanel board = null;

    /**
     * Board view of the controller, refreshed on every touch; used for layers, the pressed layer,
     * panels and posting the long-press task.
     */
    public BoardView host = null;

    /**
     * Binds the new handler to the controller singleton and to its game state as it is at this
     * moment.
     */
    public BoardTouchHandler() {
        this.game  = GameController.getInstance();
        this.state = game.gameState;
    }

    /**
     * Marks the shared instance stale so that the next getInstance call builds a fresh handler
     * with the controller's current state.
     */
    public static void invalidateInstance() {
        synchronized (BoardTouchHandlerHolder.class) {
            BoardTouchHandlerHolder.dirty = true;
        }
    }

    /**
     * Double-checked lazy creation: the outer test skips locking in the common case, the inner
     * test stops two threads from both building an instance, and dirty is cleared inside the lock
     * once a fresh instance exists.
     */
    public static BoardTouchHandler getInstance() {
        if (BoardTouchHandlerHolder.instance == null || BoardTouchHandlerHolder.dirty) {
            synchronized (BoardTouchHandler.class) {
                if (BoardTouchHandlerHolder.instance == null || BoardTouchHandlerHolder.dirty) {
                    BoardTouchHandlerHolder.instance = new BoardTouchHandler();
                }
                BoardTouchHandlerHolder.dirty = false;
            }
        }
        return BoardTouchHandlerHolder.instance;
    }

    /**
     * Starts a button gesture from a press. It pauses playing sounds, clears the pending cell,
     * shows the pressed state and installs the handler for the depth. Depth 91 installs a state
     * update only when no game is active. Depth 90 opens the settings. Depth 99 validates the code
     * while a game is active.
     */
    public final void startGesture(Sprite target) {
        // Depth identifies which button was pressed and selects the handler installed below.
        final int type = target.getDepth();
        // A pending piece selection is dropped so it does not survive into the button action.
        game.clearPendingCell();

        // Playing sounds are paused only when the game's sound setting is on and a sound manager
        // exists.
        if (game.gameState.soundOn) {
            SoundManager soundManager = game.soundManager;
            if (soundManager != null) {
                soundManager.pauseAll();
            }
        }

        // Depth 99 plays no press sound here because its sound depends on the validation below: 10
        // when the code is accepted, 4 when rejected; other depths play 10 for 91 and 4 otherwise.
        if (type != 99)
            game.playSound(type == 91 ? 10 : 4);

        target.onLayout();
        // gesture starts empty so that depths installing nothing leave it null; handleButtonClick
        // then treats the release through its other branches.
        gesture = null;
        dragging.set(false);
        // Marking the gesture active makes handleButtonClick ignore the moves that follow this
        // press.
        gestureActive.set(true);

        // Depth 91 in an active game installs no handler, which leaves the release to the
        // resetGame branch of handleButtonClick.
        if (type == 91) {
            if (!state.isActive()) {
                gesture = new StateUpdateHandler();
            }

        } else if (type == 90) {
            gesture = new MenuButtonHandler();

        } else if (type == 99 && state.isActive()) {
            Mastermind checked = game.gameState;

            // an empty hole is an error unless empty holes are allowed
            boolean hasEmpty = false;
            // Skipped when empty holes are allowed; the scan stops at the first 0 in secretCode, 0
            // being the empty value.
            if (!checked.allowZero) {
                for (int index = 0; index < checked.secretCode.length; index++) {
                    if (checked.secretCode[index] == 0) {
                        hasEmpty = true;
                        break;
                    }
                }
            }

            // a repeated element is an error unless repeats are allowed
            boolean hasRepeat = false;
            if (!checked.repeatColors) {
                // The inner break leaves only the inner loop, so the hasRepeat test in the outer
                // condition stops the scan; for {2, 5, 2} the pair first 0, second 2 sets
                // hasRepeat and no later pairs are compared.
                for (int first = 0; first < checked.secretCode.length - 1 && !hasRepeat; first++) {
                    for (int second = first + 1; second < checked.secretCode.length; second++) {
                        if (checked.secretCode[first] == checked.secretCode[second]) {
                            hasRepeat = true;
                            break;
                        }
                    }
                }
            }

            // 1: valid, 2: empty hole, 3: repeated elements, 4: both
            int errorType;
            // Example: {0, 3, 3} with neither option enabled sets both flags, giving errorType 4;
            // {1, 0, 2} gives 2.
            if (hasEmpty && hasRepeat) {
                errorType = 4;
            } else if (hasRepeat) {
                errorType = 3;
            } else if (hasEmpty) {
                errorType = 2;
            } else {
                errorType = 1;
            }

            boolean accepted = errorType == 1;
            if (!accepted) {
                // The array is used only when it has exactly four entries, read as title, lead-in,
                // repeat text and closing; any other length, or null, falls back to the built-in
                // English text for every part.
                String[] errorTexts = game.getStringArray(2130903040);
                boolean hasTexts = errorTexts != null && errorTexts.length == 4;
                String title = hasTexts ? errorTexts[0] : "INCORRECT CODE";
                String leadIn = hasTexts ? errorTexts[1] : "The code has";
                String closing = hasTexts ? errorTexts[3] : "you must activate it in the settings";
                // This default covers error type 3 when the array is unusable.
                String err = "repeated elements";
                switch (errorType) {
                    case 3:
                        if (hasTexts) {
                            err = errorTexts[2];
                        }
                        break;
                    case 2:
                        // The empty-hole text comes from a single string lookup with its own
                        // fallback, independent of the array.
                        err = LabelSprite.getStringOrDefault(2131820648, "Empty hole", game.activity);
                        break;
                    case 4:
                        err = LabelSprite.getStringOrDefault(2131820648, "Empty hole", game.activity) + " + " +
                                (hasTexts ? errorTexts[2] : "repeated elements");
                        break;
                }
                // Four lines; type 4 without the array reads: INCORRECT CODE, The code has, Empty
                // hole + repeated elements, you must activate it in the settings.
                String full = title + "\n" + leadIn + "\n" + err + "\n" + closing;

                Snackbar snackbar = game.snackbar;
                // Plays cue 3 on the snackbar object when one exists, before the message itself is
                // shown.
                if (snackbar != null)
                    snackbar.play(3);

                // The message is posted on the main handler 100 ms later rather than shown from
                // the touch path.
                game.mainHandler.postDelayed(
                        new SnackbarTask(game, 0, 1, full), 100L);
            }

            // Only an accepted code installs a StateUpdateHandler, which receives the release
            // through handleButtonClick; a rejected code leaves gesture null.
            if (accepted) {
                gesture = new StateUpdateHandler();
                game.playSound(10);
            } else {
                game.playSound(4);
            }
        }
    }

    /**
     * Schedules a long press on the first press of a piece and withdraws it when the finger leaves
     * the piece's tap area or the press ends. A DOWN while a task is already pending does nothing,
     * and MOVE or release events with no pending task are ignored. The position test uses touchX
     * and touchY, so handlePieceTouch must have stored them. On release the piece is reset and
     * cancelGestureLocked ends the whole gesture, which also cancels the task.
     */
    public final void handleLongPress(CounterCell piece, MotionEvent e) {
        int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (longPressTask == null) {
                pressLocked.set(false);
                // The task runs after 850 ms unless cancelled; pressLocked is cleared first so an
                // earlier lock does not block this press.
                longPressTask = new LongPressTask(1, this, piece);
                host.postTask(longPressTask, 850L);
            }
        } else if (longPressTask != null) {
            if (e.getAction() == MotionEvent.ACTION_MOVE) {
                // Jitter inside the tap area keeps the long press alive; leaving it turns the
                // press into an ordinary drag.
                if (!piece.withinTapArea(touchX, touchY)) {
                    host.cancelTask(longPressTask);
                    longPressTask = null;
                    pressLocked.set(false);
                }
            } else if (e.getAction() == MotionEvent.ACTION_UP
                    || e.getAction() == MotionEvent.ACTION_CANCEL
                    || e.getAction() == MotionEvent.ACTION_OUTSIDE) {
                piece.reset();
                cancelGestureLocked();
            }
        }
    }

    /**
     * Idle means no sprite has claimed pendingTarget; it synchronizes on this, like the body of
     * handlePieceTouch and cancelGestureLocked.
     */
    public final synchronized boolean isIdle() {
        return pendingTarget.get() == null;
    }

    /**
     * Entry point for every touch on a sprite, run under this object's monitor. Refreshes host and
     * board, claims pendingTarget, stores the coordinates and dispatches on the priority of the
     * claimed sprite. After dispatch, a release, cancel, outside or scroll action ends the
     * gesture, so the individual handlers do not have to clear pendingTarget themselves.
     */
    public final void handlePieceTouch(Sprite target, MotionEvent e) {
        host = game.boardView;
        synchronized (this) {
            board = host.getPanelTablero();
            AtomicReference current = pendingTarget;
            // retry only while another thread is clearing the target
            while (!current.compareAndSet(null, target) && current.get() == null) {}
            // If another sprite already holds pendingTarget the exchange fails and touched is that
            // earlier sprite, so a gesture stays with the sprite first pressed even when the
            // finger passes over others.
            Sprite touched = (Sprite) pendingTarget.get();
            touchX = e.getX();
            touchY = e.getY();
            if (touched != null) {
                // Priority selects the handler; depth, read inside the handlers, selects the
                // element within the group.
                int group = touched.getPriority();
                // While a piece is selected, touches on the board (22) and on pieces (50) end the
                // gesture instead of being handled.
                if (state.hasSelection() && (group == 22 || group == 50)) {
                    cancelGestureLocked();
                    return;
                }
                if (group == 55) {
                    handleSwipe(touched, e);
                } else if (group == 57) {
                    handleRecordsTouch(touched, e);
                } else if (group == 120) {
                    handleMenuItem(touched, e);
                } else if (group == 100) {
                    handleScroll(touched, e);
                } else if (group == 102) {
                    handleSelectSwipe(touched, e);
                } else if (group == 103) {
                    handleCheckButton(touched, e);
                } else if (group == touched.getDepth()) {
                    cancelGestureLocked();
                } else if (group == 22) {
                    handleBoardTouch(touched, e);
                } else if (group == 40) {
                    handleButtonClick(touched, e);
                } else if (group == 50) {
                    // Only depth 36 sprites in group 50 are draggable pieces; any other depth ends
                    // the gesture.
                    if (touched.getDepth() == 36) {
                        handlePieceDrag((CounterCell) touched, e);
                    } else {
                        cancelGestureLocked();
                    }
                } else if (group == 60) {
                    handleToggleButton(touched, e);
                } else if (group == 105 || group == 107 || group == 108 || group == 109) {
                    handleHintTouch(touched, e);
                } else {
                    cancelGestureLocked();
                }
            }
            // Runs after the dispatch, so the handlers' own release logic executes before cleanup
            // resets the target and clears the flags.
            int action = e.getAction();
            if (action == MotionEvent.ACTION_SCROLL || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE) {
                cancelGestureLocked();
            }
        }
    }

    /**
     * Ends the current gesture: cancels a pending long press, clears the pressed layer, removes a
     * floating copy, resets and releases the target, drops the delegate and clears both flags. It
     * is called on every terminal action and by handlers that reject a touch, and each step is
     * skipped when its part of the state is empty.
     */
    public final synchronized void cancelGestureLocked() {
        LongPressTask task = longPressTask;
        if (task != null) {
            // The scheduled task is cancelled before the field is nulled so it cannot fire after
            // the gesture has ended.
            host.cancelTask(task);
            longPressTask = null;
            pressLocked.set(false);
        }
        BoardView view = host;
        if (view != null) {
            view.setPressedLayer(null);
            CounterCell dragged = draggedPiece;
            if (dragged != null) {
                // The drag copy from handleBoardTouch is taken off the view; the original piece
                // was reset when the copy was created.
                host.removeLayer(dragged);
            }
        }
        Sprite touched = (Sprite) pendingTarget.get();
        if (touched != null) {
            // onReset restores the target's normal look before the slot is freed, which makes
            // isIdle true again.
            touched.onReset();
            pendingTarget.set(null);
        }
        TouchHandler current = gesture;
        if (current != null) {
            // Clearing under the delegate's monitor waits for any onTouch call another handler is
            // running on it.
            synchronized (current) {
                gesture = null;
            }
        }
        dragging.set(false);
        gestureActive.set(false);
    }

    /**
     * Drives a ScrollTouchHandler through one press-move-release cycle: the press creates it and
     * feeds it the DOWN event, moves are forwarded while it exists, and the release is forwarded
     * before the delegate is dropped. Moves or releases arriving without a delegate are ignored.
     */
    public final void handleScroll(final Sprite target, final MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                ScrollTouchHandler handler = new ScrollTouchHandler();
                // The new handler is pointed at its controller's board view and starts with no
                // pressed item.
                handler.board = handler.controller.boardView;
                handler.pressedItem = null;
                gesture = handler;
                handler.onTouch(target, e);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                TouchHandler current = gesture;
                if (current != null) {
                    synchronized (current) {
                        gesture.onTouch(target, e);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                TouchHandler current = gesture;
                if (current != null) {
                    synchronized (current) {
                        gesture.onTouch(target, e);
                        gesture = null;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Two cases. Depth 36 pieces while the state reports isFinished are handled when their
     * priority is 40: an empty slot receives the selected piece by tap or drag, a filled slot is
     * dragged through handlePieceDrag, and an empty slot with nothing selected ends the gesture.
     * Every other sprite must have depth 90, 91, 97, 98 or 99; the press starts the gesture, a
     * long enough horizontal swipe can start it too, and the release acts by depth.
     */
    public final void handleButtonClick(final Sprite target, final MotionEvent e) {
        int type = target.getDepth();
        if (type == 36 && state.isFinished()) {
            CounterCell piece = (CounterCell) target;
            if (piece.getPriority() == 40) {
                boolean emptyHole;
                try {
                    // A slot index outside secretCode counts as not empty, which sends the piece
                    // to handlePieceDrag.
                    emptyHole = state.secretCode[piece.slot] == 0;
                } catch (Exception ex) {
                    emptyHole = false;
                }
                if (emptyHole && (CounterCell) game.pendingCell.get() == null) {
                    cancelGestureLocked();
                } else if (emptyHole) {
                    int value;
                    try {
                        value = state.secretCode[piece.slot];
                    } catch (Exception ex) {
                        // The second read is guarded the same way; an out-of-range slot stops
                        // processing of this event.
                        return;
                    }
                    if (value == 0 && state.isFinished()) {
                        CounterCell selected = (CounterCell) game.pendingCell.get();
                        if (selected != null) {
                            switch (e.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    dragging.set(false);
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // Leaving the slot's bounds marks the press as a drag, so the
                                    // release looks up the slot under the finger instead of using
                                    // the pressed one.
                                    if (!piece.contains(touchX, touchY)) {
                                        dragging.set(true);
                                    }
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_OUTSIDE:
                                    if (dragging.get()) {
                                        if (piece.getPriority() == 40 && state.isFinished()) {
                                            BoardPanel panelCodigo = host.getPanelCodigo();
                                            if (panelCodigo.isDone()) {
                                                // After a drag the target becomes the code slot
                                                // findPiece reports under the finger.
                                                piece = panelCodigo.scoreLabel.findPiece(touchX, touchY);
                                            }
                                        }
                                        dragging.set(false);
                                    }
                                    // Tap or drag alike hand the selected piece and the target
                                    // slot to showHint, and the selection is cleared afterwards.
                                    game.showHint(selected, piece);
                                    game.clearPendingCell();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else {
                    handlePieceDrag(piece, e);
                }
            }
        } else {
            // Only these five button depths respond here; anything else under priority 40 ends the
            // gesture.
            if (type != 90 && type != 91 && type != 97 && type != 98 && type != 99) {
                cancelGestureLocked();
                return;
            }
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startGesture(target);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once startGesture has run for this press, moves are ignored.
                    if (gestureActive.get()) {
                        return;
                    }
                    // The first move records where the swipe starts and does nothing else.
                    if (!dragging.get()) {
                        dragStartX = touchX;
                        dragging.set(true);
                        return;
                    }
                    // Threshold is twice layoutScale.minDimension(). A right swipe counts when the
                    // settings panel is absent or hidden, a left swipe when it exists or is
                    // visible. Example: minDimension 20 gives 40; from dragStartX 100 to touchX
                    // 150 is 50 to the right, so with settings hidden startGesture runs.
                    if (touchX - dragStartX > game.layoutScale.minDimension() * 2.0F
                            ? host.getPanelSettings() == null || !host.isSettingsVisible()
                            : dragStartX - touchX > game.layoutScale.minDimension() * 2.0F
                                    && (host.getPanelSettings() != null || host.isSettingsVisible())) {
                        startGesture(target);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    target.onReset();
                    // Release by depth: 97 uncovers the code and sets saveLocked unless the code
                    // or hints are being edited in an active game. 98 closes the code panel. Other
                    // depths hand the release to a pending handler.
                    if (type == 97) {
                        game.stopAnimation();
                        if (!state.isActive()) {
                            state.saveLocked = true;
                        } else if (!state.isFinished() && !state.isWon()) {
                            state.saveLocked = true;
                        }
                    } else if (type == 98) {
                        game.gameState.busy = false;
                        BoardPanel codePanel = game.boardView.panelCodigo;
                        if (codePanel != null) {
                            codePanel.startAnimation();
                        }
                    } else if (gesture != null) {
                        // Before a depth 99 release is forwarded, refreshActiveRow runs when the
                        // state reports isFinished.
                        if (type == 99 && state.isFinished()) {
                            game.refreshActiveRow();
                        }
                        // The delegate gets the release under its own monitor and is then dropped,
                        // so the next press starts without one.
                        synchronized (gesture) {
                            gesture.onTouch(target, e);
                            gesture = null;
                        }
                    } else if (type == 91 && state.isActive()) {
                        game.resetGame();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same lifecycle as handleScroll, using a games list handler created on the press.
     */
    public final void handleMenuItem(final Sprite target, final MotionEvent e) {
        // Unlike handleScroll, the new SwipeMenuHandler receives no board or pressed-item setup
        // before its first event.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                SwipeMenuHandler handler = new SwipeMenuHandler();
                gesture = handler;
                handler.onTouch(target, e);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                TouchHandler current = gesture;
                if (current != null) {
                    synchronized (current) {
                        gesture.onTouch(target, e);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                TouchHandler current = gesture;
                if (current != null) {
                    synchronized (current) {
                        gesture.onTouch(target, e);
                        gesture = null;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Swipe threshold is 10 × screen scale, e.g. 30 at scale 3. Once a menu button handler exists,
     * further moves are ignored and only the release reaches it.
     */
    public final void handleSwipe(Sprite target, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press only clears the drag flag; the swipe is measured from the first move,
                // not from the press position.
                dragging.set(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (gesture != null) {
                    return;
                }
                if (!dragging.get()) {
                    dragStartX = touchX;
                    dragging.set(true);
                    gesture = null;
                    return;
                }
                // Same direction rule as in handleButtonClick with a threshold of ten times
                // minDimension; a swipe that fails the test leaves gesture null, so later moves
                // test again.
                if (touchX - dragStartX > game.layoutScale.minDimension() * 10.0F
                        ? host.getPanelSettings() == null || !host.isSettingsVisible()
                        : dragStartX - touchX > game.layoutScale.minDimension() * 10.0F
                                && (host.getPanelSettings() != null || host.isSettingsVisible())) {
                    gesture = new MenuButtonHandler();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                // Without a delegate the release does nothing here; handlePieceTouch still ends
                // the gesture afterwards.
                TouchHandler current = gesture;
                if (current != null) {
                    synchronized (current) {
                        gesture.onTouch(target, e);
                        gesture = null;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles the OK button at depth 104 and ignores every other depth and all moves. The press
     * shows the pressed look with sound 4. On release, a game that is not active advances the
     * turn; an active game with no selection, a complete row and isFinished false confirms the
     * current row.
     */
    public final void handleCheckButton(final Sprite target, final MotionEvent e) {
        if (target.getDepth() != 104) {
            return;
        }
        int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            target.onLayout();
            game.playSound(4);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_OUTSIDE) {
            target.onReset();
            if (!state.isActive()) {
                game.advanceTurn();
            } else if (!game.gameState.hasSelection() && game.gameState.isRowComplete()
                    && !game.gameState.isFinished()) {
                // Confirming plays sound 10 and hides OK before the flags and panels below are
                // updated.
                game.playSound(10);
                game.boardView.hideOK();
                Mastermind current = game.gameState;
                AdHolder flags = current.adHolder;
                if (flags != null) {
                    ((AtomicBoolean) flags.adUnit).set(false);
                    current.busy = false;
                }
                AdHolder currentFlags = game.gameState.adHolder;
                if (currentFlags != null) {
                    ((AtomicBoolean) currentFlags.loading).set(true);
                }
                // The code panel animation restarts only when that panel reports isDone.
                if (game.boardView.getPanelCodigo().isDone()) {
                    game.boardView.getPanelCodigo().startAnimation();
                }
                // The row index is read after the flag updates; the matching slot is disabled
                // before selectPista is called with the same row.
                int row = game.gameState.currentRow;
                GridPanel panelTablero = game.boardView.getPanelTablero();
                // hasRow guards the array index, so a row outside the grid skips the disable step.
                if (panelTablero.hasRow(row)) {
                    panelTablero.cells[row].setEnabled(false);
                }
                game.boardView.selectPista(row);
            }
        }
    }

    /**
     * Depth 36 sprites are pieces: one in the current row is dragged unless it is an empty
     * priority 107 mark slot, and any other piece ends the gesture. Other depths act as buttons:
     * the press shows the pressed look with sound 4, a move ends the gesture, and the release acts
     * by depth.
     */
    public final void handleHintTouch(final Sprite target, final MotionEvent e) {
        int type = target.getDepth();
        if (type == 36) {
            CounterCell piece = (CounterCell) target;
            int group = piece.getPriority();
            CounterBase row = piece.parent;
            // Only priority 107 slots are checked with isMarkFree; pieces of priority 105, 108 or
            // 109 never count as empty here.
            boolean hintSlotEmpty = group == 107 ? state.isMarkFree(row.row, piece.slot) : false;
            if (row.row == state.currentRow && !hintSlotEmpty) {
                handlePieceDrag(piece, e);
            } else {
                cancelGestureLocked();
            }
            return;
        }
        int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            target.onLayout();
            game.playSound(4);
        } else if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL
                && action != MotionEvent.ACTION_OUTSIDE) {
            // Any action other than press or release, such as a move, ends the gesture.
            cancelGestureLocked();
        } else {
            target.onReset();
            // Depth 110 with an active game closes the code, disables the panel, ends the turn and
            // hides the panel. The row index is taken before advanceTurn and that row is updated
            // afterwards.
            if (target.getDepth() == 110) {
                if (game.gameState.isActive()) {
                    Mastermind current = game.gameState;
                    AdHolder flags = current.adHolder;
                    if (flags != null) {
                        ((AtomicBoolean) flags.adUnit).set(false);
                        current.busy = false;
                    }
                    game.gameState.busy = false;
                    BoardPanel codePanel = game.boardView.panelCodigo;
                    if (codePanel != null) {
                        codePanel.startAnimation();
                    }
                    AdHolder currentFlags = game.gameState.adHolder;
                    if (currentFlags != null) {
                        ((AtomicBoolean) currentFlags.loading).set(false);
                    }
                    int row = game.gameState.currentRow;
                    game.advanceTurn();
                    game.boardView.hidePistasOK();
                    game.boardView.getPanelTablero().updateRow(row);
                }
            } else if (target.getDepth() == 111) {
                Mastermind current = game.gameState;
                if (current.adHolder != null && current.isActive()) {
                    // Depth 111 flips adUnit and copies the new value into busy. Example: adUnit
                    // false becomes true and busy true; if the game is then active and not
                    // pending, busy is set back to false while the code panel animation restarts.
                    boolean open = !((AtomicBoolean) current.adHolder.adUnit).get();
                    ((AtomicBoolean) current.adHolder.adUnit).set(open);
                    current.busy = open;
                }
                if (game.gameState.isActive()) {
                    if (game.gameState.isPending()) {
                        game.stopAnimation();
                    } else {
                        game.gameState.busy = false;
                        BoardPanel codePanel = game.boardView.panelCodigo;
                        if (codePanel != null) {
                            codePanel.startAnimation();
                        }
                    }
                }
            }
        }
    }

    /**
     * Depth 36 pieces in the row lastResult, while currentRow is 0, are dragged; dropping one
     * outside its record row deletes the stored record, dropping it inside plays sound 8. Other
     * pieces fall back to handleSwipe. Non-piece sprites lying inside the record row of lastResult
     * end the gesture, and all other cases are treated as swipes.
     */
    public final void handleRecordsTouch(final Sprite target, final MotionEvent e) {
        int type = target.getDepth();
        Integer recordRow = null;
        if (type == 36) {
            CounterCell piece = (CounterCell) target;
            CounterBase row = piece.parent;
            if (row.row == state.lastResult && state.currentRow == 0) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragging.set(false);
                        gestureActive.set(true);
                        // The press plays sound 3 and marks the gesture active so the first move
                        // does not play it again.
                        game.playSound(3);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!dragging.get()) {
                            if (!gestureActive.get()) {
                                game.playSound(3);
                            }
                            // The first move centres the piece under the finger and then measures
                            // offsets from that position, which makes them half the piece's size;
                            // later moves keep that grab point.
                            piece.moveTo(touchX - piece.getWidth() / 2.0F, touchY - piece.getHeight() / 2.0F);
                            dragging.set(true);
                            offsetX = touchX - piece.getX();
                            offsetY = touchY - piece.getY();
                            host.setPressedLayer(piece);
                        }
                        piece.moveTo(touchX - offsetX, touchY - offsetY);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        host.setPressedLayer(null);
                        if (dragging.get()) {
                            SpriteGroup panelRecords = host.getPanelRecords();
                            Sprite record = panelRecords.rows[row.row];
                            // containsWithMargin tests the piece's top-left corner with its height
                            // as margin, so a short slide stays inside the row.
                            if (!record.containsWithMargin(piece.getX(), piece.getY(), piece.getHeight())) {
                                // dropped outside the record row: delete the stored record
                                if (state.lastResult != -1) {
                                    SharedPreferences sharedPreferences = GameController.getInstance().activity
                                            .getSharedPreferences("recordsMastermind", Context.MODE_PRIVATE);
                                    // The preference key is derived by buildKey from these five
                                    // settings, so only the entry for the current game settings is
                                    // removed.
                                    GameKey key = new GameKey();
                                    key.state = state.gameState;
                                    key.pegCount = state.pegCount;
                                    key.repeatColors = state.repeatColors;
                                    key.hasColor11 = state.hasColor11;
                                    key.allowZero = state.allowZero;
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    if (editor != null) {
                                        try {
                                            editor.remove(ViewHelper.buildKey(key));
                                            // apply writes asynchronously; any exception is
                                            // swallowed and the in-memory state below is cleared
                                            // regardless.
                                            editor.apply();
                                        } catch (Exception ignored) {}
                                    }
                                    // Resetting lastResult to -1 stops a later drag from deleting
                                    // again, and the record row is disabled in the view.
                                    state.lastResult = -1;
                                    record.setEnabled(false);
                                    game.playSound(7);
                                }
                            } else {
                                game.playSound(8);
                            }
                        }
                        // Release resets the piece and both flags whether or not anything was
                        // deleted.
                        piece.reset();
                        dragging.set(false);
                        gestureActive.set(false);
                        break;
                    default:
                        break;
                }
            } else {
                handleSwipe(target, e);
            }
        } else {
            // lastResult -1 leaves recordRow null, which sends the touch straight to handleSwipe.
            int index = state.lastResult;
            if (index != -1) {
                recordRow = index;
            }
            if (recordRow != null) {
                SpriteGroup panelRecords = host.getPanelRecords();
                // A touch whose sprite position lies inside the marked record row ends the gesture
                // instead of starting a swipe.
                if (panelRecords.rows[recordRow].contains(target.getX(), target.getY())) {
                    cancelGestureLocked();
                } else {
                    handleSwipe(target, e);
                }
            } else {
                handleSwipe(target, e);
            }
        }
    }

    /**
     * Depth 61 is ignored. A press on a menu button (depths 91 to 95) installs a button handler. A
     * press on an option applies it to the game settings at once, marks them modified and plays
     * sound 5. Releases matter only for menu buttons, and only on ACTION_UP or ACTION_CANCEL.
     */
    public final void handleToggleButton(final Sprite target, final MotionEvent e) {
        if (target.getDepth() == 61) {
            cancelGestureLocked();
            return;
        }
        int action = e.getAction();
        int type = target.getDepth();
        // Depths 91 to 95 are menu buttons; any other depth here, apart from 61, is treated as an
        // option.
        boolean menuButton = type == 92 || type == 91 || type == 94 || type == 93 || type == 95;
        if (action != MotionEvent.ACTION_DOWN) {
            // ACTION_OUTSIDE is not handled as a release here, and releases on options are ignored
            // because options act on the press.
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && menuButton) {
                target.onReset();
                // Depth 91 refreshes the active row before the delegate receives the release, when
                // the state reports isFinished.
                if (type == 91 && state.isFinished()) {
                    game.refreshActiveRow();
                }
                TouchHandler current = gesture;
                if (current != null) {
                    synchronized (current) {
                        gesture.onTouch(target, e);
                        gesture = null;
                    }
                }
            }
            return;
        }
        int sound = 4;
        if (menuButton) {
            target.onLayout();
            if (type == 92) {
                // pendingScreen holds the settings being edited; when it is empty the writes below
                // are skipped but the sound still plays.
                GameConfig settings = game.pendingScreen.get();
                if (settings != null) {
                    // Pressing depth 92 clears the pending flag.
                    settings.pending = false;
                }
            }
            gesture = new MenuButtonHandler();
        } else {
            GameConfig settings = game.pendingScreen.get();
            if (settings != null) {
                // Any option press marks the settings modified, even when the depth matches no
                // case.
                settings.pending = true;
                switch (type) {
                    case 62:
                        // Depths 62 to 65 map to peg counts 3 to 6, that is depth minus 59.
                        settings.pegCount = 3;
                        break;
                    case 63:
                        settings.pegCount = 4;
                        break;
                    case 64:
                        settings.pegCount = 5;
                        break;
                    case 65:
                        settings.pegCount = 6;
                        break;
                    case 66:
                        // Depths 66 to 69 select timePref 0 to 3; the settings panel relabels and
                        // reloads its bitmap only when the value changes, so pressing the current
                        // choice again does nothing.
                        if (settings.timePref != 0) {
                            settings.timePref = 0;
                            game.boardView.getPanelSettings().shadow.showColorLabels();
                            game.boardView.getPanelSettings().loadBitmap(0);
                        }
                        break;
                    case 67:
                        if (settings.timePref != 1) {
                            settings.timePref = 1;
                            game.boardView.getPanelSettings().shadow.showNumberLabels();
                            game.boardView.getPanelSettings().loadBitmap(1);
                        }
                        break;
                    case 68:
                        if (settings.timePref != 2) {
                            settings.timePref = 2;
                            game.boardView.getPanelSettings().shadow.showLetterLabels();
                            game.boardView.getPanelSettings().loadBitmap(2);
                        }
                        break;
                    case 69:
                        if (settings.timePref != 3) {
                            settings.timePref = 3;
                            game.boardView.getPanelSettings().shadow.showShapeLabels();
                            game.boardView.getPanelSettings().loadBitmap(3);
                        }
                        break;
                    case 70:
                        // Depths 70 to 72 flip a boolean option on each press.
                        settings.repeatColors ^= true;
                        break;
                    case 71:
                        settings.hasColor11 ^= true;
                        break;
                    case 72:
                        settings.allowZero ^= true;
                        break;
                    case 73: {
                        // The compound assignment flips soundOn and yields the new value, which is
                        // pushed to the game state at once.
                        boolean enabled = settings.soundOn ^= true;
                        game.gameState.setSoundOn(enabled);
                        break;
                    }
                    case 74: {
                        boolean enabled = !settings.showHints;
                        settings.showHints = enabled;
                        Mastermind current = game.gameState;
                        // showHints on the game state is a boxed Boolean and is written only when
                        // it differs from the new value.
                        if (current.showHints.booleanValue() != enabled) {
                            current.showHints = enabled;
                        }
                        break;
                    }
                    case 75:
                        // The colour theme is stored only if setBoardMode accepts it.
                        if (game.setBoardMode(0)) {
                            settings.colorGroup = 0;
                        }
                        break;
                    case 76:
                        if (game.setBoardMode(1)) {
                            settings.colorGroup = 1;
                        }
                        break;
                    case 77:
                        if (game.setBoardMode(2)) {
                            settings.colorGroup = 2;
                        }
                        break;
                    case 78:
                        // Depths 78 and 79 set gameState to 1 and 2.
                        settings.gameState = 1;
                        break;
                    case 79:
                        settings.gameState = 2;
                        break;
                    default:
                        break;
                }
            }
            // Options play sound 5, menu buttons keep sound 4.
            sound = 5;
        }
        game.playSound(sound);
    }

    /**
     * Same lifecycle as handleScroll with a SwipeSelectHandler, whose view is set to its
     * controller's board view on the press.
     */
    public final void handleSelectSwipe(final Sprite target, final MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                SwipeSelectHandler handler = new SwipeSelectHandler();
                handler.view = handler.controller.boardView;
                handler.pressedItem = null;
                gesture = handler;
                handler.onTouch(target, e);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                TouchHandler current = gesture;
                if (current != null) {
                    synchronized (current) {
                        gesture.onTouch(target, e);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                TouchHandler current = gesture;
                if (current != null) {
                    synchronized (current) {
                        gesture.onTouch(target, e);
                        gesture = null;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Board pieces (depth 36) are handled only while the game is not won. A filled cell of an
     * earlier row is dragged as a floating copy and committed on release; a cell of the current
     * row either drags its piece or, when empty, receives the selected piece; the remaining cases,
     * including non-piece sprites, end the gesture. A pending long press takes precedence in both
     * board cases.
     */
    public final void handleBoardTouch(final Sprite target, MotionEvent e) {
        if (target.getDepth() == 36 && !state.isWon()) {
            CounterCell piece = (CounterCell) target;
            CounterBase row = piece.parent;
            int column = piece.slot;
            // Empty or filled is read from the game state for the cell's row and column, not from
            // the sprite.
            boolean emptyCell = state.isCellEmpty(row.row, column);
            int rowIndex = row.row;

            // a filled cell of an earlier row is dragged as a copy
            if (!emptyCell && rowIndex >= 0 && rowIndex < state.currentRow) {
                // The long press is tracked first; once pressLocked is set the drag logic below is
                // skipped for this event.
                handleLongPress(piece, e);
                if (pressLocked.get()) {
                    return;
                }
                int sourceRow = row.row;
                // The cell and row are checked again after the long-press step; an empty cell or a
                // row outside 0 to currentRow stops here.
                if (state.isCellEmpty(sourceRow, column) || sourceRow < 0 || sourceRow > state.currentRow) {
                    return;
                }
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragging.set(false);
                        gestureActive.set(true);
                        // The press plays sound 3 and clears any selection, but no copy exists
                        // until the first move.
                        game.playSound(3);
                        game.clearPendingCell();
                        return;
                    case MotionEvent.ACTION_MOVE: {
                        if (!dragging.get()) {
                            if (!gestureActive.get()) {
                                game.playSound(3);
                            }
                            // The copy has the original's geometry, slot and parent, and is
                            // flagged removable.
                            CounterCell copy = new CounterCell(piece.getX(), piece.getY(), piece.getWidth(), piece.getHeight(),
                                    piece.slot, piece.parent);
                            copy.removable = true;
                            draggedPiece = copy;
                            dragging.set(true);
                            // pendingTarget moves to the copy, so cancelGestureLocked resets the
                            // copy rather than the original cell.
                            pendingTarget.set(draggedPiece);
                            Sprite created = draggedPiece;
                            created.moveTo(touchX - created.getWidth() / 2.0F, touchY - draggedPiece.getHeight() / 2.0F);
                            // The copy goes into layer 7 and becomes the pressed layer; the
                            // original is reset so it stays in place.
                            host.addLayer(7, draggedPiece);
                            host.setPressedLayer(draggedPiece);
                            piece.reset();
                        }
                        Sprite dragged = draggedPiece;
                        if (dragged != null) {
                            // Each move centres the copy under the finger rather than keeping a
                            // grab offset.
                            dragged.moveTo(touchX - dragged.getWidth() / 2.0F, touchY - draggedPiece.getHeight() / 2.0F);
                        }
                        return;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE: {
                        // A release without a move is a tap and changes nothing; handlePieceTouch
                        // still ends the gesture.
                        if (!dragging.get()) {
                            return;
                        }
                        host.setPressedLayer(null);
                        host.removeLayer(draggedPiece);
                        draggedPiece = null;
                        int currentRow = state.currentRow;
                        // When the test against the current row passes, handleCommit receives the
                        // source piece and the current-row piece under the finger; otherwise sound
                        // 8 marks a failed drop.
                        if (board.cells[currentRow].containsWithMargin(piece.getX(), piece.getY(), piece.getHeight())) {
                            game.handleCommit(piece, board.findPiece(touchX, touchY, currentRow));
                        } else {
                            game.playSound(8);
                        }
                        dragging.set(false);
                        gestureActive.set(false);
                        return;
                    }
                    default:
                        return;
                }
            }

            int currentRow = state.currentRow;
            if (rowIndex == currentRow) {
                // In the current row the long press is checked first, then a filled cell is
                // dragged by handlePieceDrag.
                handleLongPress(piece, e);
                if (pressLocked.get()) {
                    return;
                }
                if (!emptyCell) {
                    handlePieceDrag(piece, e);
                    return;
                }
                // an empty cell of the current row receives the selected piece
                if (!state.isCellEmpty(row.row, column) || row.row != state.currentRow) {
                    return;
                }
                // Without a selected piece an empty current-row cell does nothing.
                CounterCell selected = (CounterCell) game.pendingCell.get();
                if (selected == null) {
                    return;
                }
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragging.set(false);
                        return;
                    case MotionEvent.ACTION_MOVE:
                        // Leaving the cell marks a drag, so the release retargets to the
                        // current-row cell under the finger.
                        if (!piece.contains(touchX, touchY)) {
                            dragging.set(true);
                        }
                        return;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        if (dragging.get()) {
                            if (piece.getPriority() == 22) {
                                piece = board.findPiece(touchX, touchY, state.currentRow);
                            }
                            dragging.set(false);
                        }
                        // A tap commits the selection into the tapped cell, a drag into the cell
                        // found under the finger, and the selection is cleared either way.
                        game.handleCommit(selected, piece);
                        game.clearPendingCell();
                        return;
                    default:
                        return;
                }
            }
            if (rowIndex == currentRow && (!emptyCell || (CounterCell) game.pendingCell.get() != null)) {
                return;
            }
            // Empty cells of earlier rows and cells of later rows end the gesture.
            cancelGestureLocked();
            return;
        }
        // Non-piece sprites and any touch after the game is won end the gesture.
        cancelGestureLocked();
    }

    /**
     * Generic drag of one piece: the press removes the highlight from the pending piece, the first
     * move sets the grab point to the piece's centre and raises it as the pressed layer, each move
     * follows the finger, and the release is resolved by releasePiece.
     */
    public final void handlePieceDrag(final CounterCell piece, final MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                dragging.set(false);
                gestureActive.set(true);
                game.playSound(3);
                // Only the highlight is removed; pendingCell keeps its value until releasePiece
                // decides whether this was a tap.
                AtomicReference selected = game.pendingCell;
                if (selected.get() != null) {
                    ((CounterCell) selected.get()).setSelected(false);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!dragging.get()) {
                    // A move with no handled press plays the pick-up sound and removes the
                    // highlight here instead.
                    if (!gestureActive.get()) {
                        game.playSound(3);
                        AtomicReference selected = game.pendingCell;
                        if (selected.get() != null) {
                            ((CounterCell) selected.get()).setSelected(false);
                        }
                    }
                    offsetX = piece.getWidth() / 2.0F;
                    offsetY = piece.getHeight() / 2.0F;
                    host.setPressedLayer(piece);
                    dragging.set(true);
                }
                piece.moveTo(touchX - offsetX, touchY - offsetY);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                releasePiece(piece);
                break;
            default:
                break;
        }
    }

    /**
     * Resolves the end of a piece gesture in two steps. First it finds dropTarget for the piece's
     * priority: a tap on a priority 50 piece toggles the selection, while a drag looks up a code
     * slot, a board cell, a mark hole or a code panel slot under the finger. Then, only if the
     * gesture was a drag, it commits, shows a hint, moves, swaps, writes a mark or clears a cell,
     * playing sound 8 on a miss. The piece and both flags are reset at the end in every case.
     */
    private void releasePiece(final CounterCell piece) {
        BoardView view = host;
        CounterCell dropTarget = null;
        view.setPressedLayer(null);
        int currentRow = state.currentRow;

        // find the piece under the finger
        if (piece.getPriority() == 50) {
            // For priority 50 pieces a release inside the tap area is a tap, even if the finger
            // moved a little.
            if (piece.withinTapArea(touchX, touchY)) {
                // a tap toggles the selection
                AtomicReference selected = game.pendingCell;
                // Example: with nothing selected the piece becomes selected; tapping the same
                // piece again deselects it; tapping another piece moves the selection to that
                // piece.
                if (selected.get() == null) {
                    selected.set(piece);
                    ((CounterCell) selected.get()).setSelected(true);
                } else if (((CounterCell) selected.get()).equals(piece)) {
                    ((CounterCell) selected.get()).setSelected(false);
                    selected.set(null);
                } else {
                    ((CounterCell) selected.get()).setSelected(false);
                    selected.set(piece);
                    ((CounterCell) selected.get()).setSelected(true);
                }
                // Clearing the drag flag makes the second step skip all drop handling.
                dragging.set(false);
            } else {
                game.clearPendingCell();
                // When the state reports isFinished the drop goes to a code panel slot, scanned
                // cell by cell; otherwise to the current board row.
                if (state.isFinished()) {
                    BoardPanel panelCodigo = host.getPanelCodigo();
                    if (panelCodigo.isDone()) {
                        CounterBase codePieces = panelCodigo.scoreLabel;
                        float x = touchX;
                        float y = touchY;
                        for (int index = 0; index < codePieces.cells.length; index++) {
                            if (codePieces.cells[index].contains(x, y)) {
                                dropTarget = codePieces.cells[index];
                                break;
                            }
                        }
                    }
                } else {
                    dropTarget = board.findPiece(touchX, touchY, currentRow);
                }
            }
        } else {
            game.clearPendingCell();
            // For priority 22 only an enabled current row that contains the finger is searched, by
            // x position alone.
            if (piece.getPriority() == 22) {
                GridPanel table = board;
                float x = touchX;
                float y = touchY;
                if (table.hasRow(currentRow)) {
                    TableSlot[] rows = table.cells;
                    if (rows[currentRow].enabled.get()) {
                        TableSlot slot = rows[currentRow];
                        if (slot.contains(x, y)) {
                            dropTarget = slot.counter.findPieceAtX(x);
                        }
                    }
                }
            } else if (game.isBoardReady()) {
                try {
                    dropTarget = host.getPanelPistasOK().markHoles.findPiece(touchX, touchY);
                } catch (NullPointerException ignored) {
                }
            } else if (piece.getPriority() == 40 && state.isFinished()) {
                try {
                    BoardPanel panelCodigo = host.getPanelCodigo();
                    if (panelCodigo.isDone()) {
                        dropTarget = panelCodigo.scoreLabel.findPiece(touchX, touchY);
                    }
                } catch (NullPointerException ignored) {
                }
            }
        }

        if (dragging.get()) {
            // A dragged piece commits into a board cell (22) or is shown as a hint on a code slot
            // (40); a target of another priority does nothing, and no target plays sound 8.
            if (piece.getPriority() == 50) {
                if (dropTarget != null) {
                    if (dropTarget.getPriority() == 22) {
                        game.handleCommit(piece, dropTarget);
                    } else if (dropTarget.getPriority() == 40) {
                        game.showHint(piece, dropTarget);
                    }
                } else {
                    game.playSound(8);
                }
            } else if (piece.getPriority() == 22) {
                // Dragging a board piece off the current row empties its cell, and OK is hidden
                // only when empty holes are not allowed. Nothing changes while the code is
                // being edited.
                if (!board.cells[currentRow].containsWithMargin(piece.getX(), piece.getY(), piece.getHeight())) {
                    // dragged off the row: clear the cell
                    if (!game.gameState.isFinished()) {
                        Mastermind current = game.gameState;
                        int rowIndex = piece.parent.row;
                        int column = piece.slot;
                        // isInBounds guards the indices; an already empty cell causes no sound and
                        // leaves OK as it is.
                        if (current.board != null && current.isInBounds(rowIndex, column)) {
                            int[][] cells = current.board;
                            if (cells[rowIndex][column] != 0) {
                                // The write is done while holding the board array's monitor.
                                synchronized (cells) {
                                    current.board[rowIndex][column] = 0;
                                }
                                game.playSound(7);
                                if (!game.gameState.allowZero) {
                                    game.boardView.hideOK();
                                }
                            }
                        }
                    }
                } else {
                    // Dropped within the current row, handleMoveCell moves the piece to
                    // dropTarget, which stays null when no slot was found.
                    game.handleMoveCell(piece, dropTarget);
                }
            } else if (game.isBoardReady()) {
                // Priority 107 marks dragged off the mark holes are cleared, otherwise dropped;
                // priorities 108 and 109 are handled below; other priorities do nothing.
                if (piece.getPriority() != 108 && piece.getPriority() != 109) {
                    if (piece.getPriority() == 107) {
                        try {
                            if (!host.getPanelPistasOK().markHoles.containsWithMargin(piece.getX(), piece.getY(), piece.getHeight())) {
                                game.clearCell(piece);
                            } else {
                                game.handleDropCell(piece, dropTarget);
                            }
                        } catch (NullPointerException ignored) {
                        }
                    }
                } else if (game.isBoardReady() && game.gameState.isWon()) {
                    if (dropTarget != null) {
                        int rowIndex = dropTarget.parent.row;
                        // The value written is the one getValueOf reports for the dragged piece.
                        int value = game.getValueOf(piece);
                        Mastermind current = game.gameState;
                        // A hint is written only into an empty slot of the current row while
                        // selectedCol is -1. Other drops play sound 8.
                        if (rowIndex == current.currentRow && current.selectedCol == -1) {
                            int column = dropTarget.slot;
                            if (current.isMarkFree(rowIndex, column)) {
                                // A successful write plays sound 6.
                                current.marks[rowIndex][column] = value;
                                game.playSound(6);
                            } else {
                                game.playSound(8);
                            }
                        } else {
                            game.playSound(8);
                        }
                    } else {
                        game.playSound(8);
                    }
                }
            } else if (piece.getPriority() == 40 && state.isFinished()) {
                try {
                    BoardPanel panelCodigo = host.getPanelCodigo();
                    if (panelCodigo.isDone()) {
                        // Dragged off the code panel the slot is cleared; dropped inside it,
                        // handleSwapCells swaps with dropTarget.
                        if (!panelCodigo.scoreLabel.containsWithMargin(piece.getX(), piece.getY(), piece.getHeight())) {
                            // dragged off the code panel: clear the code slot
                            if (game.gameState.isFinished() && game.boardView.getPanelCodigo().isDone()) {
                                Mastermind current = game.gameState;
                                if (current.isFinished()) {
                                    int column = piece.slot;
                                    if (column >= 0) {
                                        int[] code = current.secretCode;
                                        // The bounds and non-empty checks keep an out-of-range or
                                        // already empty slot from changing anything or playing
                                        // sound 7.
                                        if (column < code.length && code[column] != 0) {
                                            code[column] = 0;
                                            game.playSound(7);
                                        }
                                    }
                                }
                            }
                        } else {
                            game.handleSwapCells(piece, dropTarget);
                        }
                    }
                } catch (NullPointerException ignored) {
                }
            }
        }
        // Runs after both steps for taps and drags alike, so the next press starts with no drag in
        // progress.
        piece.reset();
        dragging.set(false);
        gestureActive.set(false);
    }
}
