/*
 * Mutable holder of keyline coordinates, three float sizes, an index and a count.
 */
package app.graphics;

/**
 * Configuration for layout generation.
 */
public final class LayoutConfig {
    public Coordinate[] keylines;
    public float minSize;
    public float mediumSize;
    public float largeSize;
    public int index;
    public int count;
}
