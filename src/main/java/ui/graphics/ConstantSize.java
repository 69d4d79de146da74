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
    // Plain float comparison, so NaN never equals itself.
    return value == other.value;
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(new Object[] { value });
  }
}
