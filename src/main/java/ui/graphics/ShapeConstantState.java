/*
 * Holds the shared state behind a ShapeDrawable as a Drawable.ConstantState: tints and tint mode,
 * alpha, scale, start point, corner radius, padding, bounds, paint style, shape and owning
 * ShapeModel. The owner constructor sets defaults of full alpha, unit scale, SRC_IN,
 * FILL_AND_STROKE and no bounds; elevation is left at 0. The other constructor copies every field
 * from an existing state. newDrawable wraps this state in a ShapeDrawable that is flagged as
 * mutated.
 */
package ui.graphics;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.config.DisplayConfig;

public class ShapeConstantState extends Drawable.ConstantState
{
  public int alpha;
  public float scaleX;
  public float scaleY;
  public DisplayConfig shape;
  public float elevation;
  public ColorStateList fillTint;
  public ColorStateList strokeTint;
  public PorterDuff.Mode tintMode;
  public ColorStateList iconTint;
  public float startX;
  public float startY;
  public float cornerRadius;
  public int paddingLeft;
  public int paddingTop;
  public int paddingRight;
  public int paddingBottom;
  public Rect bounds;
  public boolean dirty;
  public ColorStateList rippleTint;
  public Paint.Style style;
  public ShapeModel owner;

  public ShapeConstantState(ShapeModel owner)
  {
    fillTint = null;
    strokeTint = null;
    rippleTint = null;
    iconTint = null;
    tintMode = PorterDuff.Mode.SRC_IN;
    bounds = null;
    scaleX = 1.0F;
    scaleY = 1.0F;
    alpha = 255;
    startX = 0.0F;
    startY = 0.0F;
    cornerRadius = 0.0F;
    paddingLeft = 0;
    paddingTop = 0;
    paddingRight = 0;
    paddingBottom = 0;
    dirty = false;
    style = Paint.Style.FILL_AND_STROKE;
    this.owner = owner;
    shape = null;
  }

  @Override
  public Drawable newDrawable()
  {
    ShapeDrawable drawable = new ShapeDrawable(this);
    drawable.mutated = true;
    return drawable;
  }

  @Override
  public final int getChangingConfigurations()
  {
    // Returning 0 declares that no value here depends on a configuration change.
    return 0;
  }

  /**
   * The tints, shape and owner are shared by reference with the source state. bounds gets its own
   * Rect, so changing one state's bounds leaves the other's alone.
   */
  public ShapeConstantState(ShapeConstantState state)
  {
    fillTint = null;
    strokeTint = null;
    rippleTint = null;
    iconTint = null;
    tintMode = PorterDuff.Mode.SRC_IN;
    bounds = null;
    scaleX = 1.0F;
    scaleY = 1.0F;
    alpha = 255;
    startX = 0.0F;
    startY = 0.0F;
    cornerRadius = 0.0F;
    paddingLeft = 0;
    paddingTop = 0;
    paddingRight = 0;
    paddingBottom = 0;
    dirty = false;
    style = Paint.Style.FILL_AND_STROKE;
    owner = state.owner;
    shape = state.shape;
    elevation = state.elevation;
    fillTint = state.fillTint;
    strokeTint = state.strokeTint;
    tintMode = state.tintMode;
    iconTint = state.iconTint;
    alpha = state.alpha;
    scaleX = state.scaleX;
    paddingRight = state.paddingRight;
    paddingLeft = state.paddingLeft;
    dirty = state.dirty;
    scaleY = state.scaleY;
    startX = state.startX;
    startY = state.startY;
    cornerRadius = state.cornerRadius;
    paddingTop = state.paddingTop;
    paddingBottom = state.paddingBottom;
    rippleTint = state.rippleTint;
    style = state.style;
    if( state.bounds != null )
    {
      bounds = new Rect(state.bounds);
    }
  }
}
