package text;

/**
 * Something whose size follows a text measured for it. A TextMeasureHelper holds it weakly.
 */
public interface TextSizeListener {
}
