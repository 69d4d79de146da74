package ui.graphics;

import android.graphics.RectF;

import java.util.Arrays;

/**
 * Fixed size that ignores the rect it is measured against.
 */
public final class ConstantSize implements Dimension
{
  public final float value;

  public ConstantSize(float value)
  {
    this.value = value;
  }

  @Override
  public float measure(RectF rect)
  {
    return value;
  }

  @Override
  public boolean equals(Object obj)
  {
    if( this == obj )
      return true;
    if( !(obj instanceof ConstantSize) )
      return false;
    ConstantSize other = (ConstantSize)obj;
    // Float.compare, like the boxed value that hashCode hashes, so +0 and -0 differ and NaN
    // equals itself.
    return Float.compare(value, other.value) == 0;
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(new Object[] { value });
  }
}
