/*
 * Concrete Span that adds no fields or behavior of its own.
 */
package carousel;

public final class FixedSpan extends Span {}
