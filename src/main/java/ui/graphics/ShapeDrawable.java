/*
 * Paints a rounded rectangle over its bounds using a ShapeConstantState, which supplies the corner
 * radius, style, fill and stroke tints, and alpha. The path is built lazily: onBoundsChange only
 * sets mutated, and the next draw rebuilds the path from the current bounds before painting. Each
 * paint pass resolves its tint for the current drawable state and reuses the one Paint, switching
 * its style and colour.
 */
package ui.graphics;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Fills and strokes its bounds, with corners of the state's cornerRadius, in the state's tint
 * colors for the current drawable state.
 */
public final class ShapeDrawable extends Drawable
{
  public final ShapeConstantState state;

  /**
   * True when the path no longer matches the bounds or the state; the next draw rebuilds it.
   */
  public boolean mutated;

  private final Path path = new Path();
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public ShapeDrawable(ShapeConstantState state)
  {
    this.state = state;
  }

  @Override
  public void draw(Canvas canvas)
  {
    if( mutated )
    {
      path.reset();
      path.addRoundRect(new RectF(getBounds()), state.cornerRadius, state.cornerRadius, Path.Direction.CW);
      mutated = false;
    }
    // The fill tint is drawn for FILL and FILL_AND_STROKE, the stroke tint for STROKE and
    // FILL_AND_STROKE.
    if( state.style != Paint.Style.STROKE )
      drawWith(canvas, state.fillTint, Paint.Style.FILL);
    if( state.style != Paint.Style.FILL )
      drawWith(canvas, state.strokeTint, Paint.Style.STROKE);
  }

  private void drawWith(Canvas canvas, ColorStateList tint, Paint.Style style)
  {
    // A null tint skips that pass, so FILL_AND_STROKE with only a fill tint draws just the fill.
    if( tint == null )
      return;
    final int color = tint.getColorForState(getState(), tint.getDefaultColor());
    paint.setStyle(style);
    paint.setColor(color);
    // The state's alpha scales the tint's own alpha.
    paint.setAlpha(((color >>> 24) * state.alpha) / 255);
    canvas.drawPath(path, paint);
  }

  @Override
  protected void onBoundsChange(Rect bounds)
  {
    mutated = true;
    super.onBoundsChange(bounds);
  }

  @Override
  public void setAlpha(int alpha)
  {
    // The alpha is written into the state object, not into this drawable's Paint, and drawWith
    // applies it at the next draw.
    state.alpha = alpha;
    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter)
  {
    paint.setColorFilter(colorFilter);
    invalidateSelf();
  }

  @Override
  public int getOpacity()
  {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public ConstantState getConstantState()
  {
    return state;
  }
}
