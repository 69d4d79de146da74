/*
 * Stand-in for androidx.core.text.HtmlCompat: hands on to android.text.Html.
 */
package androidx.core.text;

import android.text.Html;
import android.text.Spanned;

public final class HtmlCompat {

    private HtmlCompat() {
    }

    /**
     * @param flags {@link Html}'s FROM_HTML_* flags; 0 is the legacy mode
     */
    public static Spanned fromHtml(final String source, final int flags) {
        return Html.fromHtml(source, flags);
    }
}
