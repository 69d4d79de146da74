/*
 * Builds, sizes and caches the Android bitmaps a board game draws: scaled resource images,
 * theme-tinted backgrounds, colored circle or text-label icons for each selectable kind, and
 * framed or shaped panels. The constructor fills fixed layout templates, each holding design-space
 * sizes and item points for one to six items, and a list of button descriptors. Each
 * refresh/set/update method recycles the slot it replaces, scales a template to fit the given
 * bounds, and then regenerates the bitmaps sized from the new slot's startOffset. The per-kind
 * caches are refilled through recycleCache followed by fillCache: focusSlot sizes bitmapCache and
 * the overlay, and hintSlot sizes the small and large caches. Many methods lock this instance, and
 * recycling also locks each bitmap it recycles.
 */
package app.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.input.GameController;
import app.settings.Mastermind;
import sprite.LabelSprite;
import ui.graphics.ViewHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class TileRenderer {
  /**
   * Source of the color theme, the activity used for label strings, and the game state that
   * fillCache reads.
   */
  public final GameController app;
  /**
   * Taken from app.settingsStore; loadScaledResource casts its target to AppCompatActivity to get
   * resources and uses it to scale decoded bitmaps.
   */
  public final ViewHelper helper;
  /**
   * One-item template, used for activeSlot, hintSlot, the sprite sheets and createSlotWithIcon.
   */
  public final LayoutConfig singleSpec = new LayoutConfig();
  public final LayoutConfig tripleSpec = new LayoutConfig();
  public final LayoutConfig smallTripleSpec = new LayoutConfig();
  public final LayoutConfig quadSpec = new LayoutConfig();
  public final LayoutConfig smallQuadSpec = new LayoutConfig();
  public final LayoutConfig quintSpec = new LayoutConfig();
  public final LayoutConfig sextSpec = new LayoutConfig();
  public final LayoutConfig smallSextSpec = new LayoutConfig();
  /**
   * Shape template that updateCachedShape scales; panelSpec is the same kind of template and is
   * not read elsewhere in this class.
   */
  public final ShapeParams headerSpec = new ShapeParams();
  public final ShapeParams panelSpec = new ShapeParams();
  public LayoutState otherSlot;
  /**
   * Icon sized to activeSlot.startOffset; refreshActiveSlot recycles and replaces it.
   */
  public Bitmap hoverBitmap;
  /**
   * Tinted background with an image drawn on top, rebuilt by updateOverlay at
   * focusSlot.startOffset.
   */
  public Bitmap overlayBitmap;
  /**
   * Returned by getBaseBitmap for kind 12, while blackMarkBitmap is returned for kind 13.
   */
  public Bitmap whiteMarkBitmap;
  public Bitmap blackMarkBitmap;
  /**
   * Loaded by updateDragSlot at dragSlot.startOffset and returned by getCachedBitmap for kind 12;
   * iconTwo plays the same role for kind 13.
   */
  public Bitmap iconOne;
  public Bitmap iconTwo;
  /**
   * Maps an Integer button kind to its Bitmap; it stays null until setFocusSlot or rebuildCaches
   * creates it, and the getters catch the resulting NullPointerException.
   */
  public ConcurrentHashMap bitmapCache = null;
  /**
   * Filled at hintSlot.startOffset by rebuildSizedCaches.
   */
  public ConcurrentHashMap smallBitmapCache = null;
  /**
   * Filled at 0.84 times the hint size, so despite its name its bitmaps are smaller than those in
   * smallBitmapCache.
   */
  public ConcurrentHashMap largeBitmapCache = null;
  public LayoutState activeSlot = null;
  public LayoutState hintSlot = null;
  public LayoutState dragSlot = null;
  public LayoutState focusSlot = null;
  /**
   * Header shape built from headerSpec; updateCachedShape recycles its bitmap before replacing it.
   */
  public TileData cachedShape = null;
  /**
   * ItemInfo descriptors; fillCache renders a bitmap for every entry whose kind matches a
   * candidate kind.
   */
  public final ArrayList buttons = new ArrayList();
  /**
   * Kind 11 entry that fillCache adds to each cache it fills whenever that kind is still missing.
   */
  public final ItemInfo defaultButton = new ItemInfo();

  /**
   * Fills every template and button descriptor with fixed values; nothing here depends on screen
   * size, because the layout methods scale these values later.
   */
  public TileRenderer(@NonNull GameController app) {
    super();
    this.app = app;
    this.helper = app.settingsStore;
    // count holds the resource id that updateSlotBitmaps decodes; minSize and mediumSize are the
    // design width and height, largeSize is the design item size, index is the item count and
    // keylines are the design-space item centers.
    this.singleSpec.count = 2131230888;
    this.singleSpec.minSize = 189.0F;
    this.singleSpec.mediumSize = 189.0F;
    this.singleSpec.largeSize = 98.0F;
    this.singleSpec.index = 1;
    this.singleSpec.keylines = new Coordinate[]{new Coordinate(98.0F, 92.0F)};
    this.tripleSpec.count = 2131230890;
    this.tripleSpec.minSize = 486.0F;
    this.tripleSpec.mediumSize = 189.0F;
    this.tripleSpec.largeSize = 98.0F;
    this.tripleSpec.index = 3;
    this.tripleSpec.keylines = new Coordinate[]{new Coordinate(97.0F, 92.0F), new Coordinate(242.0F, 92.0F), new Coordinate(388.0F, 92.0F)};
    this.smallTripleSpec.count = 2131230891;
    this.smallTripleSpec.minSize = 204.0F;
    this.smallTripleSpec.mediumSize = 189.0F;
    this.smallTripleSpec.largeSize = 50.0F;
    this.smallTripleSpec.index = 3;
    // The first two points differ in y, which sends layoutSlot to the branch that sets both
    // offsets to 1.2 times the item size.
    this.smallTripleSpec.keylines = new Coordinate[]{new Coordinate(104.0F, 54.0F), new Coordinate(59.0F, 134.0F), new Coordinate(149.0F, 134.0F)};
    this.quadSpec.count = 2131230892;
    this.quadSpec.minSize = 633.0F;
    this.quadSpec.mediumSize = 189.0F;
    this.quadSpec.largeSize = 98.0F;
    this.quadSpec.index = 4;
    this.quadSpec.keylines = new Coordinate[]{new Coordinate(97.0F, 92.0F), new Coordinate(243.0F, 92.0F), new Coordinate(390.0F, 92.0F), new Coordinate(536.0F, 92.0F)};
    this.smallQuadSpec.count = 2131230893;
    this.smallQuadSpec.minSize = 189.0F;
    this.smallQuadSpec.mediumSize = 189.0F;
    this.smallQuadSpec.largeSize = 50.0F;
    this.smallQuadSpec.index = 4;
    // Four points on two rows and two columns, scaled later in proportion to the 189 by 189
    // design.
    this.smallQuadSpec.keylines = new Coordinate[]{new Coordinate(58.0F, 53.0F), new Coordinate(136.0F, 53.0F), new Coordinate(58.0F, 129.0F), new Coordinate(136.0F, 129.0F)};
    this.quintSpec.count = 2131230894;
    this.quintSpec.minSize = 769.0F;
    this.quintSpec.mediumSize = 189.0F;
    this.quintSpec.largeSize = 98.0F;
    this.quintSpec.index = 5;
    this.quintSpec.keylines = new Coordinate[]{new Coordinate(97.0F, 92.0F), new Coordinate(242.0F, 92.0F), new Coordinate(387.0F, 92.0F), new Coordinate(532.0F, 92.0F), new Coordinate(676.0F, 92.0F)};
    this.sextSpec.count = 2131230895;
    this.sextSpec.minSize = 921.0F;
    this.sextSpec.mediumSize = 189.0F;
    this.sextSpec.largeSize = 98.0F;
    this.sextSpec.index = 6;
    this.sextSpec.keylines = new Coordinate[]{new Coordinate(99.0F, 91.0F), new Coordinate(245.0F, 91.0F), new Coordinate(391.0F, 91.0F), new Coordinate(536.0F, 91.0F), new Coordinate(682.0F, 91.0F), new Coordinate(827.0F, 91.0F)};
    this.smallSextSpec.count = 2131230896;
    this.smallSextSpec.minSize = 486.0F;
    this.smallSextSpec.mediumSize = 189.0F;
    this.smallSextSpec.largeSize = 50.0F;
    this.smallSextSpec.index = 6;
    // Points alternate between two rows, so as with the other small templates the two offsets come
    // out equal.
    this.smallSextSpec.keylines = new Coordinate[]{new Coordinate(89.0F, 119.0F), new Coordinate(153.0F, 66.0F), new Coordinate(213.0F, 119.0F), new Coordinate(277.0F, 66.0F), new Coordinate(338.0F, 119.0F), new Coordinate(400.0F, 66.0F)};
    // type is a resource id; buildShape divides by strokeWidth and alpha as the design width and
    // height, and values is an x, y, x, y rectangle in that space, here 73,8 to 690,132 inside 764
    // by 189.
    this.headerSpec.type = 2131230884;
    this.headerSpec.strokeWidth = 764.0F;
    this.headerSpec.alpha = 189.0F;
    this.headerSpec.values = new float[]{73.0F, 8.0F, 690.0F, 132.0F};
    this.panelSpec.type = 2131230885;
    this.panelSpec.strokeWidth = 646.0F;
    this.panelSpec.alpha = 250.0F;
    // The rectangle covers the whole 646 by 250 design, so buildShape would map it onto the full
    // target size.
    this.panelSpec.values = new float[]{0.0F, 0.0F, 646.0F, 250.0F};
    // width and top are image resource ids for render modes 0 and 3, height and left are string
    // ids for modes 1 and 2 with title and description as fallbacks, and ids holds the outer,
    // middle and inner colors of the fallback circle.
    ItemInfo button = this.defaultButton;
    button.kind = 11;
    button.width = 2131231032;
    // -1 is opaque white and -16777216 is opaque black as ARGB ints; a middle color of -1 also
    // tells createCircleIcon to skip the middle ring.
    button.ids = new int[]{ThemeColors.GRAY, -1, -16777216};
    button.title = "0";
    button.height = 2131820790;
    button.description = "w";
    button.left = 2131820662;
    button.top = 2131231033;
    this.buttons.add(this.defaultButton);
    button = new ItemInfo();
    button.kind = 1;
    button.width = 2131231040;
    button.ids = new int[]{ThemeColors.RED, -1, -16777216};
    button.title = "1";
    button.height = 2131820775;
    button.description = "a";
    button.left = 2131820652;
    button.top = 2131231041;
    this.buttons.add(button);
    button = new ItemInfo();
    button.kind = 3;
    button.width = 2131231044;
    button.ids = new int[]{ThemeColors.BLUE, -1, -16777216};
    button.title = "2";
    button.height = 2131820782;
    button.description = "b";
    button.left = 2131820653;
    button.top = 2131231045;
    this.buttons.add(button);
    button = new ItemInfo();
    button.kind = 2;
    button.width = 2131231036;
    button.ids = new int[]{ThemeColors.GREEN, -1, -16777216};
    button.title = "3";
    button.height = 2131820783;
    button.description = "c";
    button.left = 2131820654;
    button.top = 2131231037;
    this.buttons.add(button);
    button = new ItemInfo();
    button.kind = 4;
    button.width = 2131231026;
    button.ids = new int[]{ThemeColors.YELLOW, -1, -16777216};
    button.title = "4";
    button.height = 2131820784;
    button.description = "d";
    button.left = 2131820655;
    button.top = 2131231027;
    this.buttons.add(button);
    button = new ItemInfo();
    button.kind = 5;
    button.width = 2131231024;
    button.ids = new int[]{ThemeColors.ORANGE, -1, -16777216};
    button.title = "5";
    button.height = 2131820785;
    button.description = "e";
    button.left = 2131820656;
    button.top = 2131231025;
    this.buttons.add(button);
    button = new ItemInfo();
    button.kind = 6;
    button.width = 2131231042;
    button.ids = new int[]{ThemeColors.PINK, -1, -16777216};
    button.title = "6";
    button.height = 2131820786;
    button.description = "f";
    button.left = 2131820657;
    button.top = 2131231043;
    this.buttons.add(button);
    button = new ItemInfo();
    button.kind = 9;
    button.width = 2131231028;
    // With an outer color of -1 and no middle ring, this fallback circle is white with a black
    // center; the next entry reverses those colors.
    button.ids = new int[]{-1, -1, -16777216};
    button.title = "7";
    button.height = 2131820787;
    button.description = "g";
    button.left = 2131820658;
    button.top = 2131231029;
    this.buttons.add(button);
    button = new ItemInfo();
    button.kind = 10;
    button.width = 2131231038;
    button.ids = new int[]{-16777216, -1, -1};
    button.title = "8";
    button.height = 2131820788;
    button.description = "h";
    button.left = 2131820659;
    button.top = 2131231039;
    this.buttons.add(button);
    button = new ItemInfo();
    button.kind = 8;
    button.width = 2131231030;
    button.ids = new int[]{ThemeColors.SKY_BLUE, -1, -16777216};
    button.title = "9";
    button.height = 2131820789;
    button.description = "i";
    button.left = 2131820660;
    button.top = 2131231031;
    this.buttons.add(button);
    button = new ItemInfo();
    button.kind = 7;
    button.width = 2131231034;
    button.ids = new int[]{ThemeColors.PURPLE, -1, -16777216};
    button.title = "10";
    button.height = 2131820776;
    button.description = "j";
    button.left = 2131820661;
    button.top = 2131231035;
    this.buttons.add(button);
  }

  /**
   * Recycles the previous slot's bitmap under that slot's lock, lays out singleSpec inside a size
   * by size square, and reloads hoverBitmap at the new slot's startOffset; the returned slot is
   * also kept in activeSlot.
   */
  @NonNull
  public final LayoutState refreshActiveSlot(float size) {
    LayoutState previous = this.activeSlot;
    if (previous != null) {
      synchronized (previous) {
        this.recycleSlot(this.activeSlot);
      }
    }

    this.activeSlot = this.createSlot(size, size, this.singleSpec);
    float iconSize = this.activeSlot.startOffset;
    this.recycleBitmap(this.hoverBitmap);
    this.hoverBitmap = this.loadScaledResource(iconSize, iconSize, 2131231038);
    return this.activeSlot;
  }

  /**
   * A column count of 3, 4 or 5 selects the triple, quad or quint template; any other value,
   * including 6, selects sextSpec. After the layout step, the bitmap cache and the overlay are
   * rebuilt at the new icon size.
   */
  @NonNull
  public final LayoutState setFocusSlot(float width, float height, int columns) {
    LayoutState previous = this.focusSlot;
    if (previous != null) {
      synchronized (previous) {
        this.recycleSlot(this.focusSlot);
      }
    }

    LayoutConfig config;
    if (columns != 3) {
      if (columns != 4) {
        if (columns != 5) {
          config = this.sextSpec;
        } else {
          config = this.quintSpec;
        }
      } else {
        config = this.quadSpec;
      }
    } else {
      config = this.tripleSpec;
    }

    // focusSlot has to be assigned before updateOverlay runs, because that method reads
    // focusSlot.startOffset.
    this.focusSlot = this.createSlot(width, height, config);
    float iconSize = this.focusSlot.startOffset;
    if (this.bitmapCache != null) {
      this.recycleCache(this.bitmapCache);
    } else {
      this.bitmapCache = new ConcurrentHashMap();
    }

    this.fillCache(this.bitmapCache, iconSize);
    this.updateOverlay();
    return this.focusSlot;
  }

  /**
   * Stores the rendered bitmap under the Integer key button.kind. A null bitmap makes a
   * ConcurrentHashMap throw NullPointerException; that and the other map errors are caught, so the
   * kind simply stays absent, and a null cache does nothing.
   */
  public final void putButtonBitmap(@Nullable Map cache, @NonNull ItemInfo button, float size, int mode) {
    Integer kind = button.kind;
    if (cache != null) {
      try {
        cache.put(kind, this.createButtonBitmap(button, size, mode));
      } catch (ClassCastException e) {
      } catch (IllegalArgumentException e) {
      } catch (NullPointerException e) {
      } catch (UnsupportedOperationException e) {
      }
    }

  }

  /**
   * Ignores null and already-recycled bitmaps, so the same bitmap can be passed again without
   * error.
   */
  public final synchronized void recycleBitmap(@Nullable Bitmap bitmap) {
    if (bitmap != null) {
      synchronized (bitmap) {
        if (!bitmap.isRecycled()) {
          bitmap.recycle();
        }
      }
    }
  }

  /**
   * Also sets slot.bitmap to null, so later readers find no bitmap rather than a recycled one.
   */
  public final synchronized void recycleSlot(@Nullable LayoutState slot) {
    if (slot != null) {
      Bitmap bitmap = slot.bitmap;
      if (bitmap != null) {
        synchronized (bitmap) {
          if (!slot.bitmap.isRecycled()) {
            slot.bitmap.recycle();
          }

          slot.bitmap = null;
        }
      }
    }
  }

  /**
   * Recycles every value and then empties the map; the map object itself is kept for the next
   * fillCache.
   */
  public final synchronized void recycleCache(@Nullable ConcurrentHashMap cache) {
    if (cache != null) {
      for (Map.Entry entry : (Set<Map.Entry>) cache.entrySet()) {
        Bitmap bitmap = (Bitmap) entry.getValue();
        if (bitmap != null) {
          synchronized (bitmap) {
            if (!bitmap.isRecycled()) {
              bitmap.recycle();
            }
          }
        }
      }

      cache.clear();
    }
  }

  /**
   * Regenerates the caches at the sizes of the slots that already exist; a null focusSlot or
   * hintSlot leaves its caches untouched.
   */
  public final void rebuildCaches() {
    synchronized (this) {
      if (this.focusSlot != null) {
        float iconSize = this.focusSlot.startOffset;
        if (this.bitmapCache != null) {
          this.recycleCache(this.bitmapCache);
        } else {
          this.bitmapCache = new ConcurrentHashMap();
        }

        this.fillCache(this.bitmapCache, iconSize);
      }

      if (this.hintSlot != null) {
        this.rebuildSizedCaches(this.hintSlot.startOffset);
      }
    }

  }

  /**
   * Multiplies by 256/438; for example, 438 becomes 256 and 100 becomes about 58.45.
   */
  public final synchronized float scaleX(float value) {
    return value * 256.0F / 438.0F;
  }

  /**
   * Cross-multiplies; layoutSlot passes a template's design width and height with a pixel height,
   * so tripleSpec at height 100 gives 486 × 100 / 189 ≈ 257.1.
   */
  public final synchronized float scaleRatio(float value, float reference, float target) {
    return value * target / reference;
  }

  /**
   * Draws the bitmap through the current theme's primary paint into a new bitmap and recycles the
   * source once the copy exists. Callers must keep only the returned bitmap; without a paint the
   * input comes back unchanged.
   */
  @Nullable
  public final Bitmap tintBitmap(@Nullable Bitmap bitmap) {
    GameController app = this.app;
    app.ensureColorTheme();
    Paint tint = app.colorTheme.currentTheme.get().primaryPaint;
    return tint != null ? this.applyPaintToBitmap(bitmap, tint) : bitmap;
  }

  /**
   * Example: width 200, height 100, margin 10 give stroke 2.8, half stroke 1.4, inset 11.4, right
   * 190 and bottom 90, so the border is drawn from 11.4,11.4 to 188.6,88.6 and the content
   * rectangle is 12.8,12.8 to 187.2,87.2.
   */
  @NonNull
  public final TileData createFrame(float width, float height, float margin) {
    GameController app = this.app;
    app.ensureColorTheme();
    ThemeColors colors = app.colorTheme;
    float strokeWidth = margin * 0.28F;
    float halfStroke = strokeWidth / 2.0F;
    float inset = margin + halfStroke;
    float right = width - margin;
    float bottom = height - margin;
    float[] border = new float[]{inset, inset, right - halfStroke, bottom - halfStroke};
    float[] topArrow = new float[]{right, margin, margin, margin};
    float[] sideArrow = new float[]{right, margin, right, bottom};

    Bitmap bitmap;
    try {
      Paint fillPaint = new Paint(1);
      fillPaint.setStyle(Paint.Style.FILL);
      fillPaint.setDither(true);
      fillPaint.setStrokeWidth(strokeWidth);
      fillPaint.setColor(colors.currentTheme.get().accent);
      Paint strokePaint = new Paint(1);
      strokePaint.setStyle(Paint.Style.STROKE);
      strokePaint.setDither(true);
      strokePaint.setStrokeWidth(strokeWidth);
      AtomicReference theme = colors.currentTheme;
      strokePaint.setColor(((Palette) theme.get()).accentLight);
      bitmap = this.createBitmap((int) width, (int) height);
      Canvas canvas = new Canvas(bitmap);
      canvas.drawColor(((Palette) theme.get()).background);
      canvas.drawRect(border[0], border[1], border[2], border[3], strokePaint);
      // The third argument is the span from margin to right for the top arrow and from margin to
      // bottom for the side arrow.
      ViewHelper.drawArrowhead(topArrow[0], topArrow[1], topArrow[0] - topArrow[2], fillPaint, canvas, 0, 4);
      ViewHelper.drawArrowhead(sideArrow[0], sideArrow[1], sideArrow[3] - sideArrow[1], fillPaint, canvas, 1, 7);
    } catch (Exception e) {
      // Any drawing failure leaves the frame without a bitmap, but its size and content rectangle
      // are still returned.
      bitmap = null;
    }

    TileData frame = new TileData();
    frame.offsetY = height;
    frame.offsetX = width;
    frame.bitmap = bitmap;
    float contentInset = margin + strokeWidth;
    frame.values = new float[]{contentInset, contentInset, right - strokeWidth, bottom - strokeWidth};
    return frame;
  }

  /**
   * Returns the source itself when there is no paint, when the source is recycled, or when the
   * copy fails; only a successful copy causes the source to be recycled.
   */
  @Nullable
  public final Bitmap applyPaintToBitmap(@Nullable Bitmap source, @Nullable Paint paint) {
    Bitmap result = null;
    if (paint != null && source != null && !source.isRecycled()) {
      try {
        result = this.createBitmap(source.getWidth(), source.getHeight());
        if (result != null) {
          new Canvas(result).drawBitmap(source, 0.0F, 0.0F, paint);
        }
      } catch (Exception e) {
      } finally {
        // The source is only released once a replacement exists.
        if (result != null) {
          this.recycleBitmap(source);
        }
      }
    }

    return result != null ? result : source;
  }

  /**
   * Always ARGB_8888; any exception, such as the one Bitmap.createBitmap throws for a zero or
   * negative size, gives null instead.
   */
  @Nullable
  public final synchronized Bitmap createBitmap(int width, int height) {
    Bitmap bitmap = null;
    try {
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    } catch (Exception e) {
    }

    return bitmap;
  }

  /**
   * Radii are 0.5, 0.36 and 0.22 of the width, so a 100 pixel icon has rings of 50, 36 and 22. The
   * inner circle is drawn at alpha 200, and exceptions are left to the caller; createButtonBitmap
   * catches them.
   */
  @NonNull
  public final Bitmap createCircleIcon(@NonNull int[] colors, float size) {
    Bitmap bitmap = this.createBitmap((int) size, (int) size);
    Canvas canvas = new Canvas(bitmap);
    float width = (float) canvas.getWidth();
    float outerRadius = width * 0.5F;
    float middleRadius = width * 0.36F;
    float innerRadius = width * 0.22F;
    Paint outerPaint = new Paint(1);
    outerPaint.setColor(colors[0]);
    Paint.Style style = Paint.Style.FILL;
    outerPaint.setStyle(style);
    outerPaint.setDither(true);
    Paint middlePaint;
    if (colors[1] != -1) {
      middlePaint = new Paint(1);
      middlePaint.setColor(colors[1]);
      middlePaint.setStyle(style);
      middlePaint.setDither(true);
    } else {
      middlePaint = null;
    }

    Paint innerPaint = new Paint(1);
    innerPaint.setColor(colors[2]);
    innerPaint.setStyle(style);
    innerPaint.setAlpha(200);
    innerPaint.setDither(true);
    float center = width / 2.0F;
    canvas.drawCircle(center, center, outerRadius, outerPaint);
    if (middlePaint != null) {
      canvas.drawCircle(center, center, middleRadius, middlePaint);
    }

    canvas.drawCircle(center, center, innerRadius, innerPaint);
    return bitmap;
  }

  /**
   * Mode 0 decodes the image id in width and mode 3 the one in top; mode 2 draws a white-circle
   * label from left or description, and mode 1 a black-circle label from height or title. Any
   * other mode, or a null result, falls back to the colored circle.
   */
  @Nullable
  public final synchronized Bitmap createButtonBitmap(@Nullable ItemInfo button, float size, int mode) {
    if (button == null) {
      return null;
    } else {
      Bitmap bitmap;
      if (mode == 0) {
        bitmap = this.loadScaledResource(size, size, button.width);
      } else if (mode == 3) {
        bitmap = this.loadScaledResource(size, size, button.top);
      } else if (mode == 2) {
        GameController app = this.app;
        bitmap = this.createLabelIcon(2, LabelSprite.getStringOrDefault(button.left, button.description, app.activity), size);
      } else if (mode == 1) {
        GameController app = this.app;
        bitmap = this.createLabelIcon(1, LabelSprite.getStringOrDefault(button.height, button.title, app.activity), size);
      } else {
        bitmap = null;
      }

      if (bitmap == null) {
        Bitmap fallback;
        try {
          fallback = this.createCircleIcon(button.ids, size);
        } catch (Exception e) {
          fallback = null;
        }

        return fallback;
      } else {
        return bitmap;
      }
    }
  }

  /**
   * Style 1 draws white text on a black circle over one image, and any other style draws black
   * text on a white circle over another. The circle is half the width over a loaded image and the
   * full width otherwise.
   */
  @NonNull
  public final Bitmap createLabelIcon(int style, @NonNull String text, float size) {
    int textColor = -1;
    int circleColor = -16777216;
    int resId;
    if (style == 1) {
      resId = 2131231038;
    } else {
      resId = 2131231028;
      textColor = -16777216;
      circleColor = -1;
    }

    Bitmap bitmap = this.loadScaledResource(size, size, resId);
    boolean hasBackground;
    if (bitmap != null) {
      hasBackground = true;
    } else {
      hasBackground = false;
    }

    // When the image fails to load, a blank bitmap of the requested size is used instead.
    if (!hasBackground) {
      bitmap = this.createBitmap((int) size, (int) size);
    }

    Canvas canvas = new Canvas(bitmap);
    int width = canvas.getWidth();
    float diameter = hasBackground ? width * 0.5F : width;
    Paint textPaint = new Paint(1);
    textPaint.setColor(textColor);
    textPaint.setTypeface(Typeface.create(GameController.defaultTypeface, 1));
    // Text begins at 0.65 of the width and shrinks 1 unit at a time until its bounds fit a square
    // of that side; at width 100 the limit is 65.
    float maxTextSize = 0.65F * width;
    textPaint.setTextSize(maxTextSize);
    Rect bounds = new Rect();
    float textSize = maxTextSize;

    // An exception during measuring keeps the size reached so far.
    try {
      boolean fits;
      // Shrink the text until it fits inside the icon.
      do {
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        fits = bounds.width() <= maxTextSize && bounds.height() <= maxTextSize;
        if (!fits) {
          textSize -= 1.0F;
          textPaint.setTextSize(textSize);
        }
      } while (!fits);
    } catch (Exception e) {
    }

    int textWidth = (int) textPaint.measureText(text);
    // Centers the text bounds vertically; at width 100 with bounds 40 tall and a bottom of 2, the
    // baseline is (40 + 100) / 2 − 2 = 68.
    float baseline = (bounds.height() + width) * 0.5F - bounds.bottom;
    Paint circlePaint = new Paint(1);
    circlePaint.setColor(circleColor);
    circlePaint.setStyle(Paint.Style.FILL);
    circlePaint.setDither(true);
    float center = width * 0.5F;
    canvas.drawCircle(center, center, diameter * 0.5F, circlePaint);
    canvas.drawText(text, (width - textWidth) * 0.5F, baseline, textPaint);
    return bitmap;
  }

  /**
   * Sizes are cut to whole pixels first, so 47.9 becomes 47. A failed decode, even
   * OutOfMemoryError, passes null on to helper.scaleBitmap.
   */
  @Nullable
  public final synchronized Bitmap loadScaledResource(float width, float height, int resId) {
    width = (float) ((int) width);
    height = (float) ((int) height);
    ViewHelper helper = this.helper;
    Bitmap bitmap = null;
    try {
      bitmap = BitmapFactory.decodeResource(((AppCompatActivity) helper.target).getResources(), resId);
    } catch (OutOfMemoryError e) {
    } catch (Exception e) {
    }

    return helper.scaleBitmap(bitmap, width, height);
  }

  /**
   * The shared background is decoded and tinted with the theme paint before it goes to
   * composeIconPair, which recycles it afterwards.
   */
  @NonNull
  public final Bitmap[] createIconPair(int firstResId, int secondResId, float size) {
    Bitmap background = this.tintBitmap(this.loadScaledResource(size, size, 2131230889));
    return this.composeIconPair(firstResId, secondResId, size, background);
  }

  /**
   * Index 0 holds the background with the first image drawn over it, index 1 the background with
   * the second image, and index 2 stays null. All three inputs are recycled afterwards, so only
   * the two new bitmaps remain usable.
   */
  @NonNull
  public final synchronized Bitmap[] composeIconPair(int firstResId, int secondResId, float size, @Nullable Bitmap background) {
    Bitmap[] icons = new Bitmap[3];
    Bitmap firstOverlay = this.loadScaledResource(size, size, firstResId);
    Bitmap secondOverlay = this.loadScaledResource(size, size, secondResId);
    icons[0] = this.createBitmap((int) size, (int) size);
    icons[1] = this.createBitmap((int) size, (int) size);
    if (icons[0] != null) {
      Canvas canvas = new Canvas(icons[0]);
      canvas.drawBitmap(background, 0.0F, 0.0F, (Paint) null);
      canvas.drawBitmap(firstOverlay, 0.0F, 0.0F, (Paint) null);
    }

    if (icons[1] != null) {
      Canvas canvas = new Canvas(icons[1]);
      canvas.drawBitmap(background, 0.0F, 0.0F, (Paint) null);
      canvas.drawBitmap(secondOverlay, 0.0F, 0.0F, (Paint) null);
    }

    this.recycleBitmap(background);
    this.recycleBitmap(firstOverlay);
    this.recycleBitmap(secondOverlay);
    return icons;
  }

  /**
   * Example size 300: cells are 100 pixels, each of the two sheets is 100 by 300, and each one
   * holds three copies of the tinted slot with its icon at y offsets 0, 100 and 200 plus the
   * centering offset.
   */
  @NonNull
  public final Bitmap[] createSpriteSheet(float size) {
    float cellSize = size / 3.0F;
    Bitmap[] sheets = new Bitmap[3];
    // Each sheet is one cell wide and three cells tall.
    sheets[0] = this.createBitmap((int) cellSize, (int) size);
    sheets[1] = this.createBitmap((int) cellSize, (int) size);
    LayoutState slot = this.layoutSlot(cellSize, cellSize, this.singleSpec, false);
    slot.bitmap = this.tintBitmap(slot.bitmap);
    // Centers the slot image in the cell, then centers the icon on the slot's only keyline point.
    float slotX = (cellSize - slot.minSize) / 2.0F;
    float slotY = (cellSize - slot.mediumSize) / 2.0F;
    float iconX = slot.getPointAt(0)[0] + slotX - slot.startOffset / 2.0F;
    float iconY = slot.getPointAt(0)[1] + slotY - slot.startOffset / 2.0F;
    Bitmap icon = null;
    Canvas canvas = new Canvas();

    // Sheet 0 uses one icon and sheet 1 another, the same two images used by the label styles; if
    // the slot bitmap is missing, the canvas is never bound and the drawing errors are swallowed.
    for (int sheet = 0; sheet < 2; ++sheet) {
      if (sheet == 0) {
        if (slot.bitmap != null) {
          canvas.setBitmap(sheets[0]);
        }

        float iconSize = slot.startOffset;
        icon = this.loadScaledResource(iconSize, iconSize, 2131231038);
      } else {
        if (slot.bitmap != null) {
          canvas.setBitmap(sheets[1]);
        }

        this.recycleBitmap(icon);
        float iconSize = slot.startOffset;
        icon = this.loadScaledResource(iconSize, iconSize, 2131231028);
      }

      float rowY = slotY;
      float rowIconY = iconY;

      for (int row = 0; row < 3; ++row) {
        try {
          canvas.drawBitmap(slot.bitmap, slotX, rowY, (Paint) null);
          canvas.drawBitmap(icon, iconX, rowIconY, (Paint) null);
        } catch (Exception e) {
        }

        rowIconY += cellSize;
        rowY += cellSize;
      }
    }

    // The third entry is never drawn, so callers get two sheets and a null.
    sheets[2] = null;
    this.recycleSlot(slot);
    this.recycleBitmap(icon);
    return sheets;
  }

  /**
   * Kinds 12 and 13 return the drag icons and kind 0 returns null; other kinds are looked up in
   * bitmapCache, which returns null while that cache has not been created.
   */
  @Nullable
  public final synchronized Bitmap getCachedBitmap(int kind) {
    Bitmap bitmap;
    if (kind == 12) {
      bitmap = this.iconOne;
    } else if (kind == 13) {
      bitmap = this.iconTwo;
    } else {
      if (kind != 0) {
        try {
          return (Bitmap) this.bitmapCache.get(kind);
        } catch (NullPointerException e) {
        }
      }

      bitmap = null;
    }

    return bitmap;
  }

  /**
   * Returns null for kind 0, for an unknown kind, and while largeBitmapCache is null.
   */
  @Nullable
  public final synchronized Bitmap getLargeBitmap(int kind) {
    if (kind != 0) {
      try {
        return (Bitmap) this.largeBitmapCache.get(kind);
      } catch (NullPointerException e) {
      }
    }

    return null;
  }

  /**
   * Falls back to bitmapCache when the small cache lacks the kind; if smallBitmapCache itself is
   * null, the exception returns null before any fallback happens.
   */
  @Nullable
  public final synchronized Bitmap getSmallBitmap(int kind) {
    Bitmap bitmap;
    if (kind != 0) {
      try {
        bitmap = (Bitmap) this.smallBitmapCache.get(kind);
        if (bitmap == null) {
          bitmap = (Bitmap) this.bitmapCache.get(kind);
        }
      } catch (NullPointerException e) {
        return null;
      }
    } else {
      bitmap = null;
    }

    return bitmap;
  }

  /**
   * Only kinds 12 and 13 have base bitmaps; every other kind gives null.
   */
  @Nullable
  public final synchronized Bitmap getBaseBitmap(int kind) {
    Bitmap bitmap;
    if (kind == 12) {
      bitmap = this.whiteMarkBitmap;
    } else if (kind == 13) {
      bitmap = this.blackMarkBitmap;
    } else {
      bitmap = null;
    }

    return bitmap;
  }

  /**
   * Returns an untinted singleSpec slot and an icon sized to its startOffset; neither is stored
   * here, so the caller is responsible for recycling both.
   */
  @NonNull
  public final synchronized Object[] createSlotWithIcon(float size) {
    LayoutState slot = this.layoutSlot(size, size, this.singleSpec, false);
    float iconSize = slot.startOffset;
    return new Object[]{slot, this.loadScaledResource(iconSize, iconSize, 2131231038)};
  }

  /**
   * Kinds come from the game's candidate list or, when that list is null, from the first ten
   * entries of Mastermind.colorSet6. timePref chooses the render mode, kinds without a matching
   * button produce nothing, and the default button is added last if it is still missing.
   */
  public final void fillCache(@NonNull ConcurrentHashMap cache, float size) {
    synchronized (this) {
      ArrayList kinds = this.app.gameState.candidates;
      if (kinds == null) {
        kinds = new ArrayList();
        int[] defaults = Mastermind.colorSet6;

        for (int i = 0; i < 10; ++i) {
          kinds.add(defaults[i]);
        }
      }

      int mode = this.app.gameState.timePref;

      for (Integer kind : (ArrayList<Integer>) kinds) {
        for (ItemInfo button : (ArrayList<ItemInfo>) this.buttons) {
          if (button.kind == kind.intValue()) {
            this.putButtonBitmap(cache, button, size, mode);
          }
        }
      }

      if (!cache.containsKey(this.defaultButton.kind)) {
        this.putButtonBitmap(cache, this.defaultButton, size, mode);
      }
    }

  }

  /**
   * Decodes the template's resource at the slot's pixel width and height under the slot's lock,
   * and optionally replaces the result with a theme-tinted copy.
   */
  public final void updateSlotBitmaps(@Nullable LayoutState slot, boolean tint) {
    if (slot != null) {
      synchronized (slot) {
        int resId = slot.config.count;
        slot.replaceBitmap(this.loadScaledResource(slot.minSize, slot.mediumSize, resId));
        if (tint) {
          slot.bitmap = this.tintBitmap(slot.bitmap);
        }
      }
    }
  }

  /**
   * Recycles the old header bitmap under the old shape's lock, then rebuilds the header from
   * headerSpec.
   */
  @NonNull
  public final TileData updateCachedShape(float width, float height) {
    TileData previous = this.cachedShape;
    if (previous != null) {
      synchronized (previous) {
        this.recycleBitmap(this.cachedShape.bitmap);
      }
    }

    this.cachedShape = this.buildShape(this.headerSpec, width, height);
    return this.cachedShape;
  }

  /**
   * Scales the design rectangle to the target size; for headerSpec at 382 by 94.5, both factors
   * are 0.5 and the values become 36.5, 4, 345, 66.
   */
  @NonNull
  public final TileData buildShape(@NonNull ShapeParams params, float width, float height) {
    TileData shape = new TileData();
    shape.offsetY = height;
    shape.offsetX = width;
    shape.bitmap = this.loadScaledResource(width, height, params.type);
    shape.values = new float[params.values.length];

    // Values alternate between x and y coordinates.
    for (int i = 0; i < shape.values.length - 1; ++i) {
      shape.values[i] = shape.offsetX * params.values[i] / params.strokeWidth;
      ++i;
      shape.values[i] = shape.offsetY * params.values[i] / params.alpha;
    }

    return shape;
  }

  /**
   * Needs focusSlot to exist; otherwise the exception leaves overlayBitmap null. The previous
   * overlay is recycled only after the field already points at its replacement.
   */
  public final void updateOverlay() {
    Bitmap previous = this.overlayBitmap;

    try {
      float size = this.focusSlot.startOffset;
      Bitmap background = this.tintBitmap(this.loadScaledResource(size, size, 2131230889));
      Bitmap overlay = this.loadScaledResource(size, size, 2131230932);
      this.overlayBitmap = this.createBitmap((int) size, (int) size);
      Canvas canvas = new Canvas(this.overlayBitmap);
      if (background != null) {
        canvas.drawBitmap(background, 0.0F, 0.0F, (Paint) null);
      }

      if (overlay != null) {
        canvas.drawBitmap(overlay, 0.0F, 0.0F, (Paint) null);
      }

      this.recycleBitmap(background);
      this.recycleBitmap(overlay);
    } catch (Exception e) {
      this.overlayBitmap = null;
    }

    this.recycleBitmap(previous);
  }

  /**
   * Both caches use the same kinds; the large cache is drawn at 0.84 of the size, so 100 gives 100
   * and 84 pixel icons.
   */
  public final void rebuildSizedCaches(float size) {
    if (this.smallBitmapCache != null) {
      this.recycleCache(this.smallBitmapCache);
    } else {
      this.smallBitmapCache = new ConcurrentHashMap();
    }

    this.fillCache(this.smallBitmapCache, size);
    if (this.largeBitmapCache != null) {
      this.recycleCache(this.largeBitmapCache);
    } else {
      this.largeBitmapCache = new ConcurrentHashMap();
    }

    this.fillCache(this.largeBitmapCache, size * 0.84F);
  }

  /**
   * Same layout as layoutSlot, but always theme-tinted.
   */
  @NonNull
  public final synchronized LayoutState createSlot(float maxWidth, float maxHeight, @NonNull LayoutConfig config) {
    return this.layoutSlot(maxWidth, maxHeight, config, true);
  }

  /**
   * Starting at maxHeight, the height drops 1 pixel at a time until the proportional width fits.
   * Example: tripleSpec in 400 by 200 stops at height 155, width ≈ 398.6 and item size ≈ 80.4. The
   * keylines scale by about 0.82, so the first point is at ≈ 79.5, 75.5.
   */
  @NonNull
  public final synchronized LayoutState layoutSlot(float maxWidth, float maxHeight, @NonNull LayoutConfig config, boolean tint) {
    LayoutState slot = new LayoutState();
    slot.config = config;
    slot.itemCount = config.index;

    float height = maxHeight;
    float width;
    // Shrink the height until the proportionally scaled width fits.
    do {
      slot.mediumSize = height;
      width = this.scaleRatio(config.minSize, config.mediumSize, height);
      slot.minSize = width;
      height -= 1.0F;
    } while (width > maxWidth || slot.mediumSize > maxHeight);

    slot.largeSize = width * config.largeSize / config.minSize;
    slot.keylinePoints = new Coordinate[slot.itemCount];

    for (int i = 0; i < slot.itemCount; ++i) {
      Coordinate keyline = config.keylines[i];
      slot.keylinePoints[i] = new Coordinate(slot.minSize * keyline.x / config.minSize, slot.mediumSize * keyline.y / config.mediumSize);
    }

    // One item sets startOffset to 1.2 times the item size and endOffset to maxWidth. Points on
    // different rows set both offsets to that 1.2 value, while a single row sets endOffset to the
    // spacing between the first two points and startOffset to 0.82 of it, ≈ 118.9 and ≈ 97.5 in
    // the triple example.
    if (slot.itemCount == 1) {
      slot.startOffset = slot.largeSize * 1.2F;
      slot.endOffset = maxWidth;
    } else if (config.keylines[0].y != config.keylines[1].y) {
      slot.endOffset = slot.startOffset = slot.largeSize * 1.2F;
    } else {
      Coordinate[] points = slot.keylinePoints;
      float spacing = points[1].x - points[0].x;
      float largeSize = slot.largeSize;
      slot.startOffset = (slot.endOffset = largeSize + (spacing - largeSize)) * 0.82F;
    }

    this.updateSlotBitmaps(slot, tint);
    return slot;
  }

  /**
   * With a focus slot, the hint slot is capped at the given width and at the focus slot's pixel
   * height. Without one, it is a square of 0.85 times the shorter side, so 400 by 300 gives 255.
   * The sized caches then follow its startOffset.
   */
  @NonNull
  public final LayoutState updateHintSlot(float width, float height) {
    LayoutState previous = this.hintSlot;
    if (previous != null) {
      synchronized (previous) {
        this.recycleSlot(this.hintSlot);
      }
    }

    if (this.focusSlot != null) {
      this.hintSlot = this.createSlot(width, this.focusSlot.mediumSize, this.singleSpec);
    } else {
      float size = (width > height ? height : width) * 0.85F;
      this.hintSlot = this.createSlot(size, size, this.singleSpec);
    }

    this.rebuildSizedCaches(this.hintSlot.startOffset);
    return this.hintSlot;
  }

  /**
   * A column count of 3, 4 or 6 selects the small triple, quad or sext template and 5 selects
   * quintSpec; any other count selects sextSpec. The two drag icons are then recycled and reloaded
   * at the new startOffset.
   */
  @NonNull
  public final LayoutState updateDragSlot(float width, float height, int columns) {
    LayoutState previous = this.dragSlot;
    if (previous != null) {
      synchronized (previous) {
        this.recycleSlot(this.dragSlot);
      }
    }

    LayoutConfig config;
    if (columns != 3) {
      if (columns != 4) {
        if (columns != 5) {
          if (columns != 6) {
            config = this.sextSpec;
          } else {
            config = this.smallSextSpec;
          }
        } else {
          config = this.quintSpec;
        }
      } else {
        config = this.smallQuadSpec;
      }
    } else {
      config = this.smallTripleSpec;
    }

    this.dragSlot = this.createSlot(width, height, config);
    float iconSize = this.dragSlot.startOffset;
    this.recycleBitmap(this.iconOne);
    this.recycleBitmap(this.iconTwo);
    this.iconOne = this.loadScaledResource(iconSize, iconSize, 2131231028);
    this.iconTwo = this.loadScaledResource(iconSize, iconSize, 2131231038);
    return this.dragSlot;
  }
}
