/*
 * Draws one line of text and reports its measured width as the intrinsic width. The width is
 * cached, so callers must call refreshSize after changing the text, showText or the paint, or
 * layout keeps the old width. Alpha and the colour filter go to the text paint, and each change
 * redraws.
 */
package app.chip;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.TextPaint;

import text.TextSizeListener;

/**
 * Draws a chip's text, vertically centred at the left of its bounds. Its outline is the chip's
 * pill shape.
 */
public final class ChipContentDrawable extends android.graphics.drawable.Drawable implements TextSizeListener {

    /**
     * Whether {@link #text} is drawn.
     */
    public boolean showText;

    public CharSequence text;

    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Width of the text as last measured by {@link #refreshSize()}.
     */
    private float textWidth;

    /**
     * Measures the text again, e.g. after its typeface or size changed.
     */
    public void refreshSize() {
        // The width is zero when the text is hidden or null, so the intrinsic width shrinks to
        // nothing.
        this.textWidth = this.showText && this.text != null ? this.textPaint.measureText(this.text, 0, this.text.length()) : 0f;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(this.textWidth);
    }

    @Override
    public void draw(final Canvas canvas) {
        if (this.showText && this.text != null) {
            final Rect bounds = getBounds();
            // Ascent is negative and descent positive, so subtracting their mean puts the glyphs'
            // middle on the centre. For example, ascent -30 and descent 10 give a baseline 10
            // below the centre.
            final float baseline = bounds.exactCenterY() - (this.textPaint.ascent() + this.textPaint.descent()) / 2f;
            canvas.drawText(this.text, 0, this.text.length(), bounds.left, baseline, this.textPaint);
        }
    }

    @Override
    public void getOutline(final Outline outline) {
        final Rect bounds = getBounds();
        // A radius of half the height rounds both short ends into semicircles.
        outline.setRoundRect(bounds, bounds.height() / 2f);
    }

    @Override
    public void setAlpha(final int alpha) {
        this.textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        this.textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
