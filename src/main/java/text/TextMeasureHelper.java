/*
 * Pairs a re-measure flag with a weak link to its listener, so holding the helper does not keep
 * the listener reachable. A new helper starts out needing a measure.
 */
package text;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Measuring state of a text shown by a TextSizeListener.
 */
public final class TextMeasureHelper {
    /**
     * True when the text has to be measured again, e.g. after its font arrived.
     */
    public boolean sizeDirty = true;

    /**
     * The listener whose size follows the text; cleared once it is collected.
     */
    public final Reference<TextSizeListener> listenerRef;

    public TextMeasureHelper(final TextSizeListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }
}
