/*
 * Holds only its kind code; it has no callback method, so it carries no behaviour.
 */
package app.widget;

/**
 * Failure listener of the consent information update (kind 3). A failure is ignored: no ads are
 * set up and the game goes on.
 */
public final class ConsentErrorListener {

    public final int kind;

    public ConsentErrorListener(final int kind) {
        this.kind = kind;
    }
}
