/*
 * Bundles unrelated helpers around one untyped target: static arrowhead drawing, record-key
 * building and bitmap rotation, plus instance methods for bitmap scaling, text rendering, record
 * lookup and window insets. Each instance method casts target to what it needs: AppCompatActivity
 * in renderText, SharedPreferences in getRecord, SoundHandler in onApplyWindowInsets, and String
 * in toString for type 5. A helper therefore only works for the methods that match the target it
 * was built with; any other call fails with a ClassCastException.
 */
package ui.graphics;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.core.Action;
import app.settings.GameKey;
import app.sound.SoundHandler;
import app.graphics.SafePath;

public final class ViewHelper implements Callback, OnApplyWindowInsetsListener, Action
{
  public final int type;
  public Object target;

  /**
   * Leaves target null, so only the static methods and the default toString are usable.
   */
  public ViewHelper(final int type)
  {
    this.type = type;
  }

  /**
   * Draws a closed four-point path from (x1, y1), using the paint's stroke width as the shape's
   * thickness while stroking at width 1. The stroke width is restored afterwards. When side is 0,
   * types 2, 4 and 5 run horizontally for length (type 2 to the right, 4 and 5 to the left); when
   * side is not 0, types 6 and 7 run downward. For example, type 2 at (10, 20) with length 30 and
   * stroke 4 gives (10,20), (40,20), (36,24), (10,24).
   */
  public static void drawArrowhead(float x1, float y1, float length, Paint paint, Canvas canvas, int side, int type)
  {
    final float strokeWidth = paint.getStrokeWidth();
    paint.setStrokeWidth(1f);
    final float[] p0 = new float[] { x1, y1 };
    // Unknown types keep empty arrays
    float[] rArr = new float[0];
    float[] lArr = new float[0];
    float[] backArr = new float[0];

    if( side == 0 )
    {
      if( type == 2 )
      {
        rArr = new float[2];
        lArr = new float[2];
        backArr = new float[2];
        rArr[0] = x1 + length;
        rArr[1] = y1;
        lArr[0] = rArr[0] - strokeWidth;
        lArr[1] = y1 + strokeWidth;
        backArr[0] = x1;
        backArr[1] = lArr[1];
      }
      else if( type == 4 )
      {
        rArr = new float[2];
        lArr = new float[2];
        backArr = new float[2];
        rArr[0] = x1 - length;
        rArr[1] = y1;
        lArr[0] = rArr[0] + strokeWidth;
        lArr[1] = y1 + strokeWidth;
        backArr[0] = x1;
        backArr[1] = lArr[1];
      }
      else if( type == 5 )
      {
        rArr = new float[2];
        lArr = new float[2];
        backArr = new float[2];
        rArr[0] = (x1 - length) + strokeWidth;
        rArr[1] = y1;
        lArr[0] = x1 - length;
        lArr[1] = y1 + strokeWidth;
        backArr[0] = x1;
        backArr[1] = lArr[1];
      }
    }
    else if( type == 6 )
    {
      rArr = new float[2];
      lArr = new float[2];
      backArr = new float[2];
      rArr[0] = x1 + strokeWidth;
      rArr[1] = y1;
      lArr[0] = rArr[0];
      lArr[1] = y1 + length - strokeWidth;
      backArr[0] = x1;
      backArr[1] = y1 + length;
    }
    else if( type == 7 )
    {
      rArr = new float[2];
      lArr = new float[2];
      backArr = new float[2];
      rArr[0] = x1 - strokeWidth;
      rArr[1] = y1;
      lArr[0] = rArr[0];
      lArr[1] = y1 + length - strokeWidth;
      backArr[0] = x1;
      backArr[1] = y1 + length;
    }
    final Path arrowhead = new SafePath();
    arrowhead.setFillType(Path.FillType.EVEN_ODD);
    arrowhead.moveTo(p0[0], p0[1]);
    arrowhead.lineTo(rArr[0], rArr[1]);
    arrowhead.lineTo(lArr[0], lArr[1]);
    arrowhead.lineTo(backArr[0], backArr[1]);
    arrowhead.lineTo(p0[0], p0[1]);
    arrowhead.close();
    canvas.drawPath(arrowhead, paint);
    paint.setStrokeWidth(strokeWidth);
  }

  /**
   * For example, state 2, 4 pegs, repeated colors allowed, no color 11 and zero allowed give
   * "MLPRC4CLRCNEXSPV". Peg counts outside 3 to 6 return null.
   */
  public static String buildKey(GameKey params)
  {
    String key = "";
    // Segments are appended in a fixed order: state prefix, peg count, repeats, color 11, zero.
    if( params.state == 2 ) key += "MLPR";
    if( params.pegCount == 3 ) key += "C3";
    else if( params.pegCount == 4 )
    key += "C4";
    else if( params.pegCount == 5 )
    key += "C5";
    else if( params.pegCount == 6 )
    key += "C6";
    else return null;
    key += params.repeatColors ? "CLR" : "CLNR";
    key += params.hasColor11 ? "CEX" : "CNEX";
    key += params.allowZero ? "SPV" : "NSPV";
    return key;
  }

  /**
   * Recycles src once a rotated copy exists, so callers must drop the source. Returns src when
   * rotation fails, or when the platform hands src back for a turn that changes nothing.
   */
  public static Bitmap rotateBitmap(Bitmap src, float degrees)
  {
    if( src == null )
    return null;
    Bitmap bmp = null;
    try {
        Matrix mat = new Matrix();
        mat.postRotate(degrees);
        bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), mat, true);
        // The identity check matters because createBitmap may return src itself, and recycling it
        // then would hand back a dead bitmap.
        if (bmp != null && !bmp.isRecycled() && bmp != src)
          src.recycle();
    } catch (Exception | OutOfMemoryError ignored) {}
    return (bmp != null && !bmp.isRecycled()) ? bmp : src;
  }

  /**
   * Returns a bitmap at the truncated target size and recycles src, so callers must drop src; for
   * example, 99.7 becomes 99. When either truncated size is 0 or less, src comes back untouched.
   * An equal size yields a copy, with copy() used when createBitmap returns src itself. If scaling
   * throws, the result is null and src is still recycled.
   */
  public synchronized Bitmap scaleBitmap(final Bitmap src, final float newWidth, final float newHeight)
  {
    if( src == null )
    return null;
    Bitmap b = null;
    final int width = (int) newWidth;
    final int height = (int) newHeight;
    if( width > 0 && height > 0 )
    try {
        if( width == src.getWidth() && height == src.getHeight() )
        { b = Bitmap.createBitmap(src); if( b == null || src.equals(b) ) b = src.copy(src.getConfig(), src.isMutable()); }
        else b = Bitmap.createScaledBitmap(src, width, height, true);
    } catch( final Exception ignored ) {
    } catch( final OutOfMemoryError ignored ) { }
    else { return src; }
    if( !src.isRecycled() ) src.recycle();
    return b;
  }

  public Bitmap renderText(final String text, final float maxWidth, final float maxHeight, final int gravity, final float sizePx, final Typeface typeface, final int color)
  {
    final AppCompatTextView textView = new AppCompatTextView((AppCompatActivity) this.target);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    textView.setTypeface(typeface);
    textView.setTextColor(color);
    textView.setGravity(gravity);
    textView.setText(text);
    // Width is forced to maxWidth, but height is UNSPECIFIED, so the measured height can exceed
    // maxHeight; callers must check it. A zero measured size makes createBitmap throw, which
    // leaves the result null.
    textView.measure(View.MeasureSpec.makeMeasureSpec((int) maxWidth, View.MeasureSpec.EXACTLY),
                 View.MeasureSpec.makeMeasureSpec((int) maxHeight, View.MeasureSpec.UNSPECIFIED));
    textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
    Bitmap bitmap = null;
    try {
        bitmap = Bitmap.createBitmap(textView.getMeasuredWidth(), textView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        textView.draw(canvas);
    } catch( final Exception ignored ) { } catch( final OutOfMemoryError ignored ) { }
    return bitmap;
  }

  /**
   * Reads the stored int under buildKey(params), or -1 if it is missing. If the read throws, for
   * example because the stored value is not an int, the entry is removed so later reads return -1.
   */
  public synchronized int getRecord(GameKey params)
  {
    int value = -1;
    try {
        value = ((SharedPreferences) this.target).getInt(buildKey(params), -1);
    } catch( final Exception e ) {
        final SharedPreferences.Editor editor = ((SharedPreferences) this.target).edit();
        if( editor != null )
        try { editor.remove(buildKey(params)); editor.apply(); } catch( final Exception ignored ) { }
    }
    return value;
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets)
  {
    // Only the bottom, left and right insets are handed to the SoundHandler; the top is ignored,
    // and the insets are returned unconsumed.
    int bottom = insets.getSystemWindowInsetBottom();
    SoundHandler handler = ((SoundHandler) this.target);
    handler.bottomInset = bottom;
    handler.leftInset = insets.getSystemWindowInsetLeft();
    handler.rightInset = insets.getSystemWindowInsetRight();
    handler.updateInsets();
    return insets;
  }

  @Override
  public String toString()
  {
    switch( this.type )
    {
      // Type 5 expects a String target and wraps it in angle brackets; any other type uses the
      // default Object text.
      case 5: return '<' + (String) this.target + '>';
    }
    return super.toString();
  }

  public ViewHelper(final Object target, final int type)
  {
    super();
    this.type = type;
    this.target = target;
  }

  public ViewHelper(AppCompatActivity ac) {
    this.type = 2;
    // Mode 0 is Context.MODE_PRIVATE; type 2 marks this helper as a records store, and getRecord
    // reads these preferences.
    this.target = ac.getSharedPreferences("recordsMastermind", 4 - 4);
  }
}
