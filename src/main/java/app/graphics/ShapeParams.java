/*
 * Mutable holder of stroke width, float values, alpha and a type code.
 */
package app.graphics;

public final class ShapeParams {
    public float strokeWidth;
    public float[] values;
    public float alpha;
    public int type;
}
