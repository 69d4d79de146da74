/*
 * Stands in for an outlined helper of the support library that the code calls under this name:
 * the small string and float expressions below.
 */
package android.support.v4.media;

public final class d_2 {

    private d_2() {
    }

    /**
     * The three strings joined in order.
     */
    public static String k(final String a, final String b, final String c) {
        return a + b + c;
    }

    /**
     * {@code (a - b) * c + d}: with c = 0.5, the offset that centres a length b in a length a
     * starting at d.
     */
    public static float a(final float a, final float b, final float c, final float d) {
        return (a - b) * c + d;
    }

    /**
     * {@code (a - b) / c + d}: with c = 2, the offset that centres a length b in a length a
     * starting at d.
     */
    public static float x(final float a, final float b, final float c, final float d) {
        return (a - b) / c + d;
    }
}
