/*
 * Abstract base holding a mutable float start and end.
 */
package carousel;

public abstract class Span {
    public float start;
    public float end;
}
