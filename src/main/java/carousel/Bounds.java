/*
 * Abstract view of a carousel's extent. The orientation is fixed at construction, and subclasses
 * answer every edge and size query in pixels for that orientation.
 */
package carousel;

/**
 * The edges of a carousel, read from its layout manager. Values are in pixels.
 */
public abstract class Bounds {
    /**
     * 1 for a horizontal carousel, 0 for a vertical one.
     */
    public final int orientation;

    public Bounds(final int orientation) {
        this.orientation = orientation;
    }

    public abstract int getStartPadding();

    public abstract int getEndPadding();

    public abstract int getStart();

    public abstract int getEnd();

    public abstract int getCrossSize();
}
