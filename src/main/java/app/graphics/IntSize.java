package app.graphics;

/**
 * Represents integer dimensions (width and height).
 */
public final class IntSize {
    /**
     * Mutable fields, both zero until a caller assigns them.
     */
    public int width;
    public int height;
}
