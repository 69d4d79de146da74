/*
 * Adds a fixed offset to another Dimension's measurement and clamps the result at zero. Nested
 * offsets are merged on construction, so equality and hashing compare the innermost base and the
 * summed offset.
 */
package ui.graphics;

import android.graphics.RectF;

import java.util.Arrays;

public final class OffsetSize implements Dimension
{
  public final Dimension base;
  public final float offset;

  public OffsetSize(float offset, Dimension base)
  {
    // Flattens nested offsets onto the innermost base
    while( base instanceof OffsetSize )
    {
      OffsetSize offsetSize = (OffsetSize)base;
      base = offsetSize.base;
      // For example, new OffsetSize(3, new OffsetSize(-5, c)) ends with base c and offset -2.
      offset += offsetSize.offset;
    }
    this.base = base;
    this.offset = offset;
  }

  @Override
  public float measure(RectF rect)
  {
    return Math.max(0.0F, base.measure(rect) + offset);
  }

  @Override
  public boolean equals(Object obj)
  {
    if( this == obj )
      return true;
    if( !(obj instanceof OffsetSize) )
      return false;
    OffsetSize other = (OffsetSize)obj;
    return base.equals(other.base) && offset == other.offset;
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(new Object[] { base, Float.valueOf(offset) });
  }
}
