package app.board;

public final class ScreenBounds {

    public Boolean portrait;

    public int columns;
    public int rows;
    public float widthDp;
    public float heightDp;

    public int gap;
    public int padding;
    public int[] size;

    /**
     * Shorter side in dp. For example, 360x640 gives 360.
     */
    public final float minDimension() {
	return Math.min(widthDp, heightDp);
    }

}
