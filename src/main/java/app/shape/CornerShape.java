/*
 * Lets subclasses draw one corner into a shared Android Path. They implement drawCorner and append
 * segments through PathBuilder, whose arcs always lie on the circle inscribed in the square from
 * the origin to twice the radius.
 */
package app.shape;

import android.graphics.Path;

/**
 * How a shape's corner is drawn. A corner is drawn as the top-left one, from its left edge to its
 * top edge.
 */
public abstract class CornerShape {

    /**
     * Draws the corner on the path.
     *
     * @param interpolation 0 to 1, how far the corner is drawn at its full size
     * @param size          the corner's full size
     */
    public abstract void drawCorner(PathBuilder path, float interpolation, float size);

    /**
     * The path the corners are drawn on.
     */
    public static final class PathBuilder {
        public final Path path = new Path();

        /**
         * Continues the path along the circle of that radius which touches the left and top
         * edges, from startAngle through sweepAngle degrees (0 is to the right, clockwise).
         */
        public void addArc(final float radius, final float startAngle, final float sweepAngle) {
            // With forceMoveTo false, arcTo joins the arc to the path's last point with a straight
            // segment instead of starting a new contour. The oval is the 2r square at the origin,
            // so the circle touches x = 0 and y = 0; for example, radius 8 gives the box 0,0 to
            // 16,16.
            this.path.arcTo(0f, 0f, 2f * radius, 2f * radius, startAngle, sweepAngle, false);
        }

        public void lineTo(final float x, final float y) {
            this.path.lineTo(x, y);
        }
    }
}
