/*
 * Measures the activity's window and screen in pixels, caches each result in public fields, and
 * derives scale factors against a 320 by 480 reference board. getUsableSize picks the window size
 * in multi-window or picture-in-picture mode and the real full-screen size otherwise, then sets
 * scaleX and scaleY. getScaledSize builds a 2:3 size from the usable width in portrait or the
 * usable height in landscape. adjustInsets edits the cached scaledSize array directly, so
 * getScaledSize must run before it.
 */
package app.board;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;

import androidx.appcompat.app.AppCompatActivity;

@SuppressWarnings("deprecation")
public final class WindowSizeHelper {

    public final AppCompatActivity activity;

    public Boolean portrait = null;

    public int[] displaySize = null;
    public int[] realDisplaySize = null;
    public int[] usableSize = null;
    public int[] scaledSize = null;

    public float scaleX;
    public float scaleY;

    public int leftInset;
    public int topInset;
    public int rightInset;
    public int bottomInset;

    public final int[] screenLocation = {0, 0};

    public WindowSizeHelper(final AppCompatActivity current) {
	activity = current;
    }

    public final void adjustInsets() {
	// Insets are reset first so repeated calls start from zero; below, only the top or bottom
	// inset can be set.
	leftInset = rightInset = bottomInset = topInset = 0;
	final int[] displaySize = getDisplaySize();
	final int[] realDisplaySize = getRealDisplaySize();
	final int statusBarHeight = getStatusBarHeight();
	int actionBarHeight = 0;

	final TypedValue tv = new TypedValue();
	final AppCompatActivity activity = this.activity;
	// The action bar height stays 0 when the theme does not resolve the attribute.
	if (activity.getApplicationContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
	    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
	}

	// Index 1 compares heights in portrait and index 0 compares widths in landscape.
	final int screenIndex = isPortrait() ? 1 : 0;
	// The status bar counts as taking space when the window plus the action bar fits within the
	// real size minus half the status bar. For example, real 2400, status bar 96 and action bar
	// 168 accept a window height of 2136, since 2304 <= 2352.
	if (displaySize[screenIndex] + actionBarHeight <= realDisplaySize[screenIndex] - statusBarHeight / 2) {
	    final int h = getStatusBarHeight();
	    final int rotation = getRotationIndex();
	    if (isPortrait()) {
		// Only portrait is adjusted; the scaled height loses the status bar height.
		scaledSize[1] = scaledSize[1] - h;
		// Rotation 0 puts the bar at the top and 2 puts it at the bottom; 1 and 3 leave the insets
		// at 0.
		if (rotation == 0) {
		    topInset = h;
		} else if (rotation == 2) {
		    bottomInset = h;
		}
	    }
	}

    }

    public final Display getDisplay() {
	final Activity activity = this.activity;
	Display display;
	try {
	    // On API 30 and up the activity's own display is used; a null result or an exception falls
	    // back to the window manager's default display.
	    if (Build.VERSION.SDK_INT >= 30) {
		display = activity.getDisplay();
	    } else {
		display = activity.getWindowManager().getDefaultDisplay();
	    }
	    if (display != null) return display;
	} catch (final Exception ignored) {
	    // No Operation
	} catch (final Throwable t) {
	    activity.getWindowManager().getDefaultDisplay();
	    throw t;
	}
	return activity.getWindowManager().getDefaultDisplay();
    }

    public final int[] getScaledSize() {
	if (scaledSize == null) {
	    final int[] size = getUsableSize();
	    scaledSize = new int[2];
	    if (isPortrait()) {
		scaledSize[0] = size[0];
		// Integer math keeps the 2:3 ratio; a usable width of 1080 gives 1080 x 1620, and in
		// landscape a height of 1080 gives 1620 x 1080.
		scaledSize[1] = size[0] * 480 / 320;
	    } else {
		scaledSize[0] = size[1] * 480 / 320;
		scaledSize[1] = size[1];
	    }
	}
	return new int[]{scaledSize[0], scaledSize[1]};
    }

    public final int[] getDisplaySize() {
	if (displaySize == null) {
	    final int[] size = new int[2];
	    final Point point = new Point();
	    try {
		getDisplay().getSize(point);
		size[0] = point.x;
		size[1] = point.y;
		displaySize = size;
	    } catch (final NullPointerException ignored) {
		// If the display is unavailable, the scaled size is used instead.
		displaySize = getScaledSize();
	    }

	}
	return displaySize.clone();
    }

    public final int getRotationIndex() {
	final int index = isPortrait() ? 1 : 0;
	// If getRotation throws, the result is 0 in portrait and 1 in landscape.
	int rotationIndex = index ^ 1;
	try {
	    final int rotation = getDisplay().getRotation();
	    if (rotation == Surface.ROTATION_0) {
		rotationIndex = 0;
	    } else if (rotation == Surface.ROTATION_90) {
		rotationIndex = 1;
	    } else if (rotation == Surface.ROTATION_180) {
		rotationIndex = 2;
	    } else if (rotation == Surface.ROTATION_270) {
		rotationIndex = 3;
	    } else {
		rotationIndex = index ^ 1;
	    }
	} catch (final Exception ignored) {
	    // no operation
	}
	return rotationIndex;
    }

    public final int[] getUsableSize() {
	if (usableSize == null) {
	    final int[] displaySize = this.getDisplaySize();
	    final int[] realDisplaySize = this.getRealDisplaySize();
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		final Activity activity = this.activity;
		// In a split or floating window only the app's window counts; otherwise the full real
		// screen, system bars included, is used.
		if (activity.isInMultiWindowMode() || activity.isInPictureInPictureMode()) {
		    usableSize = displaySize;
		} else {
		    usableSize = realDisplaySize;
		}
	    } else {
		usableSize = realDisplaySize;
	    }
	    final boolean isPortrait = this.isPortrait();
	    // Each side is divided by its reference length, 320 for the short side and 480 for the
	    // long one. A portrait size of 1080 x 2400 gives scaleX 3.375 and scaleY 5.0.
	    scaleX = usableSize[0] / (float) (isPortrait ? 320 : 480);
	    scaleY = usableSize[1] / (float) (!isPortrait ? 320 : 480);
	}
	return this.usableSize.clone();
    }

    public final int[] getRealDisplaySize() {
	if (realDisplaySize == null) {
	    try {
		final Display display = getDisplay();
		final int[] hW = new int[2];
		final DisplayMetrics metrics = new DisplayMetrics();
		// Real metrics include the system decoration areas that getSize leaves out.
		display.getRealMetrics(metrics);
		final int height = metrics.heightPixels;
		hW[0] = metrics.widthPixels;
		hW[1] = height;
		realDisplaySize = hW;
	    } catch (final NullPointerException ignored) {
		realDisplaySize = getDisplaySize();
	    }
	}
	return realDisplaySize.clone();
    }

    public final int getStatusBarHeight() {
	final Resources resources = activity.getResources();
	// The platform dimension is used when it exists. Otherwise the fallback is 24 dp on API 23 and
	// up, or 25 dp below, rounded up; a density of 2.75 gives 66 pixels.
	final int result = resources.getIdentifier("status_bar_height", "dimen", "android");
	return result > 0 ? resources.getDimensionPixelSize(result)
		: (int) (Math.ceil((Build.VERSION.SDK_INT >= 23 ? 24 : 25) * resources.getDisplayMetrics().density));
    }

    public final boolean isPortrait() {
	if (portrait == null) {
	    // Orientation is read once and then cached, so a later configuration change is not picked
	    // up here.
	    portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	return portrait;
    }
}
