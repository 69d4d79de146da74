package app.board;

public final class ScreenBounds {

    public Boolean portrait;

    public int topInset;
    public int bottomInset;
    public float scaleX;
    public float scaleY;

    public int leftInset;
    public int rightInset;
    public int[] size;

    /**
     * The smaller of the two scale factors. For example, 3.375 and 4.0 give 3.375.
     */
    public final float minDimension() {
	return Math.min(scaleX, scaleY);
    }

}
