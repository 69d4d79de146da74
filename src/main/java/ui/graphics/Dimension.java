/*
 * Computes a float size from a given rectangle.
 */
package ui.graphics;

import android.graphics.RectF;

public interface Dimension
{
  float measure(RectF rectF);
}
