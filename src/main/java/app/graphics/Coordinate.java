/*
 * Immutable pair of float coordinates, fixed at construction.
 */
package app.graphics;

public final class Coordinate {
    public final float x, y;
    public Coordinate(float x, float y) { this.x=x; this.y=y; }
}
