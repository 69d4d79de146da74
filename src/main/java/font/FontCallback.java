package font;

import android.graphics.Typeface;

/**
 * Told once a requested font has loaded or failed to load.
 */
public abstract class FontCallback {

    /**
     * @param isFallbackFont true when the typeface is a stand-in for the requested font
     */
    public abstract void onFontRetrieved(Typeface typeface, boolean isFallbackFont);

    /**
     * @param reason why the font could not be loaded
     */
    public abstract void onFontFailed(int reason);
}
