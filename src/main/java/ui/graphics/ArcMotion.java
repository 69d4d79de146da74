/*
 * Draws a corner as a 90-degree arc from 180 degrees, then a line to (child × element, 0), since
 * sin 90° is 1 and sin 0° is 0.
 */
package ui.graphics;

import app.shape.CornerShape;

public final class ArcMotion extends CornerShape {

    @Override
    public final void drawCorner(PathBuilder arc, final float element, final float child) {
        arc.addArc(child * element, 180.0f, 90.0f);
        arc.lineTo((float)(child * Math.sin(Math.toRadians(90F)) * element), (float)(child * Math.sin(Math.toRadians(0F)) * element));
    }
}
