package carousel;

/**
 * One keyline of a carousel, drawn as a line by KeylineDecoration. Holds no state of its own.
 */
public final class Keyline {
}
